/*
 * Copies a bitmap's pixels once at construction. Each process call then passes those pixels, with
 * the width and height, to one native routine chosen by a numeric filter code. The returned ARGB
 * array is wrapped in a new bitmap. The same array read in the constructor goes to every process
 * call, and an unknown code returns the pixels unchanged.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.filter;

import android.graphics.Bitmap;

public class Filters {
	
	private int filterType = 0;
	private NativeFilters nativeFilters;
	private int width;
	private int height;
	private int[] pixels;

	public Filters(Bitmap img, int type) {
		this.filterType = type;
		this.nativeFilters = new NativeFilters();
		width = img.getWidth();
		height = img.getHeight();
		pixels = new int[width * height];
		// A stride equal to the width packs the rows with no padding, so pixel (x, y) sits at
		// index y*width+x.
		img.getPixels(pixels, 0, width, 0, 0, width, height);
	}

	public Bitmap process(float arg) {
		int[] newPixels;
		switch(filterType){
			case 1315: //马赛克
				// Only this code turns arg into an integer, scaling it by 30 and truncating: arg
				// 0.5 gives 15, and arg 0.02 gives 0.
				newPixels = nativeFilters.ToMosatic(pixels, width, height,(int)(30*arg));
				break;
			case 1332:
				newPixels =nativeFilters.ToRelief(pixels, width, height,arg);
				break;
			case 1331:
				newPixels = nativeFilters.ToCarving(pixels, width, height,arg);
				break;
			case 1330:
				newPixels = nativeFilters.ToSketch(pixels, width, height,arg);
				break;
			case 1329:
				newPixels = nativeFilters.ToNiHong(pixels, width, height,arg);
                break;
			case 1328:
				newPixels = nativeFilters.ToSoftness(pixels, width, height,arg);
                break;
			case 1323: //曝光
				newPixels = nativeFilters.ToOverExposure(pixels, width, height,arg);
                break;
			case 1317:
				newPixels = nativeFilters.ToLOMO(pixels, width, height,arg);
                break;
			case 1322: //铅笔画
				newPixels = nativeFilters.ToSketchPencil(pixels, width, height,arg);
                break;
			case 1316: //怀旧
				newPixels = nativeFilters.ToNostalgic(pixels, width, height,arg);
                break;
			case 1333: //锐化
				newPixels = nativeFilters.ToRuiHua(pixels, width, height,arg);
                break;
			case 1321: //棕褐色调
				newPixels = nativeFilters.ToBrown(pixels, width, height,arg);
                break;
			case 1318: //连环画
				newPixels = nativeFilters.ToComics(pixels, width, height,arg);
                break;
			case 1325://淡雅
				// This call alone passes the extra fixed value 1313 before arg.
				newPixels = nativeFilters.ToWhiteLOG(pixels, width, height, 1313,arg);
                break;
			case 1319: //黑白
				newPixels = nativeFilters.ToBlackWhite(pixels, width, height,arg);
                break;
			case 1320: //负片
				newPixels = nativeFilters.ToNegative(pixels, width, height,arg);
                break;
			case 1314: //灰度
				newPixels = nativeFilters.ToGray(pixels, width, height,arg);
                break;
			default:
				// Unknown codes fall back to the source array, so the result is a new bitmap with
				// the original pixels.
				newPixels = pixels;
		}
		return Bitmap.createBitmap(newPixels, width, height, Bitmap.Config.ARGB_8888);
	}

}

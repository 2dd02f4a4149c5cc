/*
 * Keeps one image cache for the whole process and routes the image helpers through it. The cache
 * is built from the application context on the first request, so later calls with any Context
 * share it, and the no-argument getter supplies the app from AppManager. Bitmap loading and state
 * backgrounds go to that cache, while wrapping a bitmap in a drawable and scaling by width are
 * done here directly.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.peldelia.emp.client.core.component.cache.IImageCacheImpl;
import com.peldelia.emp.client.manager.AppManager;

/**
 * 图片工具，图片缓存为全局唯一的 IImageCacheImpl
 */
public class ImageUtil {

	/**
	 * Created once, under the class lock, by the Context getter and never reset here.
	 */
	private static IImageCacheImpl imageCache;

	public static synchronized IImageCacheImpl getIImageCache(Context context) {
		if (imageCache == null) {
			// Only the application context reaches the cache, never the Context the caller passed,
			// which may be an Activity.
			imageCache = new IImageCacheImpl(context.getApplicationContext());
		}
		return imageCache;
	}

	public static IImageCacheImpl getIImageCache() {
		return getIImageCache(AppManager.getApp());
	}

	/** 本地、assets、http 或 base64:// 图片，路径按 IImageCache 的规则解析，不进缓存 */
	public static Bitmap getBitmapFromSrc(String src) {
		return getIImageCache().getBitmapFromLocal(src, AppManager.getApp(), false);
	}

	/**
	 * 普通、按下、高亮三种状态的背景；后四个参数（四边）不使用
	 */
	public static StateListDrawable getDrawableByState(Context context, String normal, String pressed,
			String highlight, int left, int top, int right, int bottom) {
		return getIImageCache(context).getDrawableByState(context, normal, pressed, highlight);
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		// A null bitmap gives a null drawable instead of an empty BitmapDrawable; the app's
		// resources set its density.
		return bitmap == null ? null : new BitmapDrawable(AppManager.getApp().getResources(), bitmap);
	}

	/** 按新宽度等比缩放 */
	public static Bitmap scaleImg(Bitmap bitmap, int newWidth) {
		// Integer math multiplies before dividing, so a 400x300 bitmap scaled to width 200 gives
		// 300*200/400 = 150.
		int newHeight = bitmap.getHeight() * newWidth / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}

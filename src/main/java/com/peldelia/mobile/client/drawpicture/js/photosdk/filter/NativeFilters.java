/*
 * Applies photo effects to ARGB pixel arrays using three private building blocks: a 3x4 color
 * matrix, a 3x3 convolution with clamped edges, and a strength blend back toward the source. Every
 * filter except the mosaic builds a new effect array, then blend mixes it with the original using
 * arg clamped to 0..1 and keeps the source alpha. No filter writes to the input array; blend
 * overwrites the effect array the filter made. Pixels are row-major at index y*width+x.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.filter;

/**
 * Filters 使用的像素滤镜（纯 Java）。输入输出都是 ARGB 像素数组；arg 为强度 0 到 1，结果按强度与原图混合。
 */
public class NativeFilters {

	/**
	 * Each matrix has three rows, for output r, g and b, of three weights and an offset. GRAY
	 * writes the same weighted sum to all three channels.
	 */
	private static final float[] GRAY = { .30f, .59f, .11f, 0, .30f, .59f, .11f, 0, .30f, .59f, .11f, 0 };
	/**
	 * Maps each channel c to 255 - c.
	 */
	private static final float[] NEGATIVE = { -1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255 };
	private static final float[] BROWN = { .393f, .769f, .189f, 0, .349f, .686f, .168f, 0, .272f, .534f, .131f, 0 };
	private static final float[] NOSTALGIC = { .5f, .4f, .2f, 20, .3f, .5f, .2f, 10, .2f, .3f, .3f, 0 };
	private static final float[] COMICS = { .6f, .6f, .1f, 0, .3f, .6f, .3f, 0, .1f, .3f, .6f, 0 };
	/**
	 * Gives c*1.6+20 per channel, so 200 becomes 340 and clamps to 255.
	 */
	private static final float[] EXPOSURE = { 1.6f, 0, 0, 20, 0, 1.6f, 0, 20, 0, 0, 1.6f, 20 };
	/**
	 * RELIEF and CARVING subtract one diagonal neighbour from the opposite one with opposite
	 * signs; with the 128 offset a flat area lands at mid-gray.
	 */
	private static final float[] RELIEF = { -1, 0, 0, 0, 0, 0, 0, 0, 1 };
	private static final float[] CARVING = { 1, 0, 0, 0, 0, 0, 0, 0, -1 };
	private static final float[] SOFTNESS = { 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f };
	/**
	 * SHARPEN weights sum to 1 and EDGE weights to 0, so flat areas keep their color under SHARPEN
	 * and turn black under EDGE.
	 */
	private static final float[] SHARPEN = { 0, -1, 0, -1, 5, -1, 0, -1, 0 };
	private static final float[] EDGE = { -1, -1, -1, -1, 8, -1, -1, -1, -1 };

	/**
	 * Truncates rather than rounds, so 254.9 gives 254.
	 */
	private static int clamp(float v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}

	/** 按强度 arg 把 result 与原图混合，结果写回 result */
	private static int[] blend(int[] src, int[] result, float arg) {
		// Example: arg 0.25, source red 200 and effect red 40 give 200*0.75 + 40*0.25 = 160.
		float a = arg < 0 ? 0 : arg > 1 ? 1 : arg;
		for (int i = 0; i < src.length; i++) {
			int s = src[i], d = result[i];
			int r = clamp(((s >> 16) & 0xff) * (1 - a) + ((d >> 16) & 0xff) * a);
			int g = clamp(((s >> 8) & 0xff) * (1 - a) + ((d >> 8) & 0xff) * a);
			int b = clamp((s & 0xff) * (1 - a) + (d & 0xff) * a);
			// Alpha comes from the source, so the effect's alpha never survives.
			result[i] = (s & 0xff000000) | (r << 16) | (g << 8) | b;
		}
		return result;
	}

	/** 颜色矩阵（3 行 4 列：r、g、b 系数和偏移） */
	private static int[] matrix(int[] pixels, float[] m) {
		int[] out = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			// Example with NEGATIVE: red 30 gives -30 + 255 = 225.
			out[i] = (c & 0xff000000) | (clamp(m[0] * r + m[1] * g + m[2] * b + m[3]) << 16)
					| (clamp(m[4] * r + m[5] * g + m[6] * b + m[7]) << 8) | clamp(m[8] * r + m[9] * g + m[10] * b + m[11]);
		}
		return out;
	}

	/** 3x3 卷积，结果加 offset；边缘像素取最近的像素 */
	private static int[] convolve(int[] pixels, int width, int height, float[] k, int offset) {
		int[] out = new int[pixels.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float r = offset, g = offset, b = offset;
				for (int j = 0; j < 9; j++) {
					// j%3-1 and j/3-1 step the offsets -1..1 left to right, top to bottom, in
					// kernel order; clamping the coordinates makes border pixels repeat the edge.
					int px = Math.min(width - 1, Math.max(0, x + j % 3 - 1));
					int py = Math.min(height - 1, Math.max(0, y + j / 3 - 1));
					int c = pixels[py * width + px];
					r += k[j] * ((c >> 16) & 0xff);
					g += k[j] * ((c >> 8) & 0xff);
					b += k[j] * (c & 0xff);
				}
				// Alpha comes from the centre pixel of the source.
				out[y * width + x] = (pixels[y * width + x] & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
			}
		}
		return out;
	}

	public int[] ToMosatic(int[] pixels, int width, int height, int size) {
		int[] out = pixels.clone();
		// A size below 1 becomes 1, which returns an unchanged copy.
		size = Math.max(1, size);
		for (int y = 0; y < height; y += size) {
			for (int x = 0; x < width; x += size) {
				// Each size-by-size block takes the color of its top-left pixel; blocks at the
				// right and bottom edges are cut to fit.
				int c = pixels[y * width + x];
				for (int j = y; j < Math.min(height, y + size); j++) {
					for (int i = x; i < Math.min(width, x + size); i++) {
						out[j * width + i] = c;
					}
				}
			}
		}
		return out;
	}

	/** 淡雅：按对数曲线提亮，level 越大越亮 */
	public int[] ToWhiteLOG(int[] pixels, int width, int height, int level, float arg) {
		// beta is at least 2, so every level up to 200 gives the same curve, and level 500 gives
		// 5. The curve keeps 0 at 0 and 255 at 255 and lifts the middle: with beta 2, 128 becomes
		// about 149.
		float beta = Math.max(2, level / 100f);
		int[] out = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int r = (int) (255 * Math.log(((c >> 16) & 0xff) / 255.0 * (beta - 1) + 1) / Math.log(beta));
			int g = (int) (255 * Math.log(((c >> 8) & 0xff) / 255.0 * (beta - 1) + 1) / Math.log(beta));
			int b = (int) (255 * Math.log((c & 0xff) / 255.0 * (beta - 1) + 1) / Math.log(beta));
			out[i] = (c & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
		}
		return blend(pixels, out, arg);
	}

	public int[] ToRelief(int[] pixels, int width, int height, float arg) {
		// Gray first so the relief has no color; the 128 offset centres it.
		return blend(pixels, convolve(matrix(pixels, GRAY), width, height, RELIEF, 128), arg);
	}

	public int[] ToCarving(int[] pixels, int width, int height, float arg) {
		return blend(pixels, convolve(matrix(pixels, GRAY), width, height, CARVING, 128), arg);
	}

	/** 素描：灰度边缘取反 */
	public int[] ToSketch(int[] pixels, int width, int height, float arg) {
		// Gray, then EDGE leaves outlines on black, then NEGATIVE turns that into dark lines on
		// white.
		return blend(pixels, matrix(convolve(matrix(pixels, GRAY), width, height, EDGE, 0), NEGATIVE), arg);
	}

	/** 霓虹：彩色边缘 */
	public int[] ToNiHong(int[] pixels, int width, int height, float arg) {
		return blend(pixels, convolve(pixels, width, height, EDGE, 0), arg);
	}

	public int[] ToSoftness(int[] pixels, int width, int height, float arg) {
		return blend(pixels, convolve(pixels, width, height, SOFTNESS, 0), arg);
	}

	public int[] ToOverExposure(int[] pixels, int width, int height, float arg) {
		return blend(pixels, matrix(pixels, EXPOSURE), arg);
	}

	/** LOMO：四周压暗 */
	public int[] ToLOMO(int[] pixels, int width, int height, float arg) {
		int[] out = new int[pixels.length];
		// Example: in a 200x100 image cx=100, cy=50 and max ≈ 111.8; a corner gets f=0 (black),
		// the centre f=1, and a point halfway to a corner f=0.75.
		float cx = width / 2f, cy = height / 2f, max = (float) Math.hypot(cx, cy);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = pixels[y * width + x];
				float f = 1 - (float) Math.pow(Math.hypot(x - cx, y - cy) / max, 2);
				out[y * width + x] = (c & 0xff000000) | (clamp(((c >> 16) & 0xff) * f) << 16)
						| (clamp(((c >> 8) & 0xff) * f) << 8) | clamp((c & 0xff) * f);
			}
		}
		return blend(pixels, out, arg);
	}

	/** 铅笔画：灰度边缘取反后黑白二值 */
	public int[] ToSketchPencil(int[] pixels, int width, int height, float arg) {
		int[] out = matrix(convolve(matrix(pixels, GRAY), width, height, EDGE, 0), NEGATIVE);
		for (int i = 0; i < out.length; i++) {
			// Blue above 200 after inversion becomes white and all else a fixed dark gray; gray
			// made the channels equal, so blue stands for all three. Alpha is kept in both cases.
			out[i] = (out[i] & 0xff) > 200 ? (out[i] | 0xffffff) : (out[i] & 0xff000000) | 0x404040;
		}
		return blend(pixels, out, arg);
	}

	public int[] ToNostalgic(int[] pixels, int width, int height, float arg) {
		return blend(pixels, matrix(pixels, NOSTALGIC), arg);
	}

	public int[] ToRuiHua(int[] pixels, int width, int height, float arg) {
		return blend(pixels, convolve(pixels, width, height, SHARPEN, 0), arg);
	}

	public int[] ToBrown(int[] pixels, int width, int height, float arg) {
		return blend(pixels, matrix(pixels, BROWN), arg);
	}

	public int[] ToComics(int[] pixels, int width, int height, float arg) {
		return blend(pixels, matrix(pixels, COMICS), arg);
	}

	public int[] ToBlackWhite(int[] pixels, int width, int height, float arg) {
		int[] out = matrix(pixels, GRAY);
		for (int i = 0; i < out.length; i++) {
			// Thresholds the gray value at 128, keeping alpha and setting all channels to 255 or
			// 0.
			out[i] = (out[i] & 0xff) >= 128 ? (out[i] | 0xffffff) : (out[i] & 0xff000000);
		}
		return blend(pixels, out, arg);
	}

	public int[] ToNegative(int[] pixels, int width, int height, float arg) {
		return blend(pixels, matrix(pixels, NEGATIVE), arg);
	}

	public int[] ToGray(int[] pixels, int width, int height, float arg) {
		return blend(pixels, matrix(pixels, GRAY), arg);
	}
}

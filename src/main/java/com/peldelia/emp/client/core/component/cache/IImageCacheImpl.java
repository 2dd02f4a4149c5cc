/*
 * Loads images into Android views and Bitmaps from network URLs, base64 strings, local files or
 * asset paths, using a Volley request queue with a size-limited disk cache and a BitmapCache
 * memory cache shared by every load path. Network images go through Volley's ImageLoader; all
 * other sources are decoded here and stored in the memory cache under their resolved path. The
 * downsampling factor and screen size are static fields, so they are shared by all instances and
 * static helpers. The constructor fills in the screen size, and calculateInSampleSize sets the
 * factor that getImageBitmap then reads.
 */
package com.peldelia.emp.client.core.component.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.config.BitmapCache;
import com.android.volley.config.VolleyCacheConfig;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.peldelia.emp.client.core.component.net.imple.HttpUtil;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

/**
 * description:图片缓存类
 * 
 */

public class IImageCacheImpl implements IImageCache {
	/** 内存中图片缓存 */
	private BitmapCache memoryCache;

	/** 文件中图片缓存的配置 */
	private VolleyCacheConfig fileCacheConfig;

	/*** 请求队列 */
	private RequestQueue requestQueue;

	/** 图片可用最大使用内存(单位字节) */
	private final static int MAX_IMAGE_MEMARY_SIZE = 20 * 1024 * 1024;

	/**
	 * 压缩设置
	 */
	private static int inSampleSize = 1;
	/**
	 * Set from the view's layout params by the two- and three-argument entry points; they are
	 * static, so the last caller's values are kept for every instance.
	 */
	private static int viewWidth = 1, viewHeight = 1;
	/**
	 * Filled in by the constructor and used as divisors in calculateInSampleSize, so a decode that
	 * comes before any instance is built works against a zero screen size.
	 */
	private static int screenWidth = 0, screenHeight = 0;
	
	private String TAG = "IImageCacheImpl";

	/**
	 * Builds the memory cache, records the screen size and starts a Volley queue whose disk cache
	 * size comes from the client config in megabytes.
	 */
	public IImageCacheImpl(Context context) {
		memoryCache = new BitmapCache();
		fileCacheConfig = new VolleyCacheConfig();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		// Fallback of 50 MB, kept when the config value is not an integer; parseInt also throws
		// NumberFormatException on null. A value of "30" gives 30 * 1024 * 1024 = 31,457,280
		// bytes.
		int cache = 50;
		String cacheSize = ConfigManager.getClientConfig().getMaxImageCache();
		
		try {
			cache = Integer.parseInt(cacheSize);
		} catch (NumberFormatException e) {

		}
		fileCacheConfig.setCacheSize(cache * 1024 * 1024);
		HttpStack stack = new HttpClientStack(HttpUtil.getHttpsClient());
		// The queue is built with the HTTPS-capable client stack so network image requests share
		// its connection settings.
		requestQueue = Volley.newRequestQueue(context, fileCacheConfig, stack);
		requestQueue.start();
	}

	/**
	 * The view is tagged with src before loading, so a later check can compare the tag with the
	 * request.
	 */
	@Override
	public void loadImage(NetworkImageView view, String src, int flag,
			boolean isCache) {
		view.setTag(src);
		// 传入的flag不使用,按图片路径重新判断
		flag = 3;
		if (src.length() >= 4) {
			String scheme = src.substring(0, 4);
			if ("http".equals(scheme)) {
				flag = 1;
			}
		}
		if (flag != 0) {

			// 001:判断图片资源类型;
			if (flag == 1) {// 判断是否是网络图片;
				// 网络下载;
				view.setNetImage(true);
				// Clears any earlier image container on the view before the new URL is set.
				view.setmImageContainer(null);
				loadNetImage(src, view, isCache);

			} else if (flag != 2) {
				// 非http的图片,都要读取本地缓存或者构成本地url
				Log.e(TAG,"flag == 3");
				// Local images are decoded synchronously on the calling thread, and a null result
				// is passed straight to setImageBitmap.
				Bitmap bm1 = getBitmapFromLocal(src, view.getContext(),
						isCache);
				view.setNetImage(false);
				
				
				view.setImageBitmap(bm1);
			}
		}
	}

	/** 设置View背景的接口 */
	@Override
	@SuppressLint("NewApi")
	public void setViewsBackGround(View view, String src, boolean isCache) {
		Bitmap bm1;
		if (Tools.isStrEmpty(src)) {
			bm1 = BitmapFactory.decodeResource(view
					.getContext().getResources(), ResourceUtil.getDrawableId(view
					.getContext(), "nofound"));
		}
		// getBitmapFromLocal handles base64, network, file and asset sources, and returns null for
		// an empty src, in which case the background is left unchanged.
		bm1 = getBitmapFromLocal(src, view.getContext(), isCache);
		if (bm1 != null) {
			// 根据Bitmap对象创建BitmapDrawable对象
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(getDrawable(bm1));
			}else{
				view.setBackgroundDrawable(getDrawable(bm1));
			}
			
		}
	}

	/**
	 * Decodes src, then scales it to width by height and rounds its corners when cornerRadius is
	 * positive. For a radius of zero or less, the corner step returns the bitmap as it is.
	 */
	public void setViewsBackGround(View view, String src, boolean isCache,
			int width, int height, int cornerRadius, int borderwidth) {
		Bitmap bm1;
		if (Tools.isStrEmpty(src)) {
			bm1 = BitmapFactory.decodeResource(view
					.getContext().getResources(), ResourceUtil.getDrawableId(view
					.getContext(), "nofound"));
		}
		if (src.startsWith("base64://")) {// 读取base64资源;
			String base64Image = src.substring(9);
			byte[] c = Base64.decode(base64Image, Base64.DEFAULT);
			bm1 = BitmapFactory.decodeByteArray(c, 0, c.length);
		} else {
			bm1 = getBitmapFromLocal(src, view.getContext(), isCache);
		}
		if (bm1 != null) {
			if(cornerRadius<=0){
				bm1 = setBackgroundCorner(bm1, cornerRadius, borderwidth / 2);
			}else{
				bm1 = resizeImage(bm1, width, height,src);
				// Half the border width is passed as the inset, so a border of 4 trims 2 pixels on
				// each side before the rounded rectangle is drawn.
				bm1 = setBackgroundCorner(bm1, cornerRadius, borderwidth / 2);	
			}
			view.setBackgroundDrawable(getDrawable(bm1));	
		}
	}

	/**
	 * Scales bitmapOrg independently on each axis. For example, 200x100 scaled to 100x100 gives
	 * factors 0.5 and 1.0.
	 */
	private Bitmap resizeImage(Bitmap bitmapOrg, int w, int h, String url) {
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;
		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// The cache key joins the url with the source bitmap's width and height, so "a.png" at
		// 100x50 becomes "a.png10050"; the target size w and h is not part of the key.
		Bitmap bm = memoryCache.getBitmap(url+width+height);
		if(bm==null){
			// recreate the new Bitmap
			bm = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
			memoryCache.putBitmap(url+width+height, bm);
		}

		return bm;
	}

	/**
	 * Returns null if the bitmap allocation runs out of memory, and null for a null bm when the
	 * radius is positive.
	 */
	private Bitmap setBackgroundCorner(Bitmap bm, float cornerRadius,
			int borderwidth) {
		Bitmap output = null;
		if (cornerRadius <= 0) {
			return bm;
		} else {
			if (null != bm) {
				try {
					output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(output);
					Paint paint = new Paint();
					final Rect rect = new Rect(borderwidth, borderwidth,
							bm.getWidth() - borderwidth, bm.getHeight()
									- borderwidth);
					final RectF rectF = new RectF(rect);
					paint.setAntiAlias(true);// 设置画笔无锯齿

					cv.drawARGB(0, 0, 0, 0); // 填充整个Canvas

					// 画圆角
					paint.setColor(0xff424242);// 设置画笔颜色
					// The opaque rounded rectangle acts as a mask; with SRC_IN, the bitmap drawn
					// next keeps only the pixels that fall inside it, so everything outside the
					// corners stays transparent.
					cv.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);// 绘制圆角矩形
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交模式,取SRC
					cv.drawBitmap(bm, rect, rect, paint);// 绘制图
				} catch (OutOfMemoryError e) {
					output = null;
					Log.d("iamge", "图片加载异常");
				}

			}
		}
		
		return output;
	}

	public Drawable getDrawable(Bitmap _bitmap) {
		byte[] chunk = _bitmap.getNinePatchChunk();
		Drawable result = null;
		// Bitmaps decoded from nine-patch resources carry a chunk, so they become a stretchable
		// NinePatchDrawable; all others are converted to a plain drawable.
		boolean is9png = NinePatch.isNinePatchChunk(chunk);
		if (is9png) {
			NinePatch ninedraw = new NinePatch(_bitmap, chunk, _bitmap
					.toString());
			result = new NinePatchDrawable(ninedraw);
		} else {
			result = ImageUtil.bitmap2Drawable(_bitmap);
		}
		return result;
	}

	// 根据路径删除图片
	@Override
	public void removeImage(String url, int flag) {

		// Flag 1 removes the entry from the disk cache only, flag 2 from both caches, and any
		// other value from the memory cache only.
		if (flag == 1) {
			requestQueue.getCache().remove(url);
		} else if (flag == 2) {
			requestQueue.getCache().remove(url);
			memoryCache.remove(url);
		} else {
			memoryCache.remove(url);
		}
	}

	@Override
	public void setMemoryCacheSize(int size) {
		memoryCache.setMaxSize(size);
	}

	@Override
	public void setFileCacheSize(int size) {
		fileCacheConfig.setCacheSize(size);
	}

	@Override
	public void clear(int flag, String src) {

		// An empty src empties the selected caches completely, with the same flag meaning as
		// removeImage; otherwise only that key is removed.
		if (Tools.isStrEmpty(src)) {
			if (flag == 1) {
				requestQueue.getCache().clear();
			} else if (flag == 2) {
				requestQueue.getCache().clear();
				memoryCache.clear();
			} else {
				memoryCache.clear();
			}
		} else {
			if (flag == 1) {
				requestQueue.getCache().remove(src);
			} else if (flag == 2) {
				requestQueue.getCache().remove(src);
				memoryCache.remove(src);
			} else {
				memoryCache.remove(src);
			}
		}
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
	
	private void loadNetImage(String src, NetworkImageView view,
			boolean isCache) {

		// A new ImageLoader is built on each call, but it wraps the same queue and memory cache,
		// so cached results are shared across calls.
		ImageLoader imageLoader = new ImageLoader(requestQueue, memoryCache);
		view.setImageUrl(src, imageLoader, isCache);

	}

	@Override
	public Bitmap getImage(String url) {
		return null;
	}

	@Override
	public void loadImage(NetworkImageView view, String src, int flag) {

		// Records the view's layout size in the shared static fields, then delegates with caching
		// on.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;

		loadImage(view, src, flag, true);

	}

	@Override
	public void setViewsBackGround(View view, String src) {

		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;

		setViewsBackGround(view, src, true);

	}

	@Override
	public void setViewsBackGround(View view, String src, int width,
			int height, int cornerRadius, int borderwidth) {

		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;

		setViewsBackGround(view, src, true, width, height, cornerRadius,
				borderwidth);

	}

	@Override
	public void setViewsBackGround(View view, String normal, String pressed,
			String highlight) {

		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;

		// Per-state images are loaded without caching them in memory.
		view.setBackgroundDrawable(getDrawableByState(view.getContext(), normal,
				pressed, highlight));

	}

	public StateListDrawable getDrawableByState(Context context, String normal,
			String pressed, String highlight) {
		Drawable drawableHighlight = null, drawablePressed = null, drawableNormal = null;

		// The normal image is always loaded; a null pressed or highlight path leaves that drawable
		// null.
		drawableNormal = ImageUtil.bitmap2Drawable(getBitmapFromLocal(normal,
				context, false));
		if (pressed != null)
			drawablePressed = ImageUtil.bitmap2Drawable(getBitmapFromLocal(
					pressed, context, false));

		if (highlight != null)
			drawableHighlight = ImageUtil.bitmap2Drawable(getBitmapFromLocal(
					highlight, context, false));

		return getDrawableByState(context, drawableNormal, drawablePressed,
				drawableHighlight);
	}

	public StateListDrawable getDrawableByState(Context context,
			Drawable drawableNormal, Drawable drawablePressed,
			Drawable drawableHighlight) {
		// StateListDrawable uses the first added set that matches the view's state. A view that is
		// enabled, focused and pressed therefore gets the highlight image, and the empty set added
		// last serves as the fallback for every other state.
		StateListDrawable sd = new StateListDrawable();

		int state_enabled = android.R.attr.state_enabled;
		int state_focused = android.R.attr.state_focused;
		// 焦点+enabled =focused
		int[] enabled_focused = { state_enabled, state_focused };
		sd.addState(enabled_focused, drawableHighlight);

		int state_pressed = android.R.attr.state_pressed;
		int[] pressed_enabled = { state_pressed, state_enabled }; // 两个状态
		int[] focused = { state_focused };
		int[] pressed = { state_pressed };
		sd.addState(pressed_enabled, drawablePressed);
		sd.addState(focused, drawableHighlight);
		sd.addState(pressed, drawablePressed);
		sd.addState(new int[] { state_enabled }, drawableNormal);
		// 默认状态
		sd.addState(new int[] {}, drawableNormal);

		return sd;
	}

	@Override
	public Bitmap getBitmapFromLocal(String src, Context context, boolean isCache) {

		Bitmap bm1 = null;
		if (Tools.isStrEmpty(src)) {
			return null;
		}

		if (src.startsWith("base64://")) {// 读取base64资源;
			String base64Image = src.substring(9);
			byte[] c = Base64.decode(base64Image, Base64.DEFAULT);
			bm1 = BitmapFactory.decodeByteArray(c, 0, c.length);
		}else{
			String url;
		// The path is resolved through ResourceManager first; a resolved "http" address is
		// downloaded at half size with no memory caching.
		url = ResourceManager.getResourcePathFormRes(src);
		if (url.startsWith("http")) {
			// 网络下载;
			bm1 = getHttpBitmap(url);
		} else {
			// A path that is not an existing file is rewritten as an asset path, and that
			// rewritten path is the memory cache key.
			if (!FileUtil.isFileExist(url)) {
				url = ResourceManager.convertToAssetPath(url);
				Log.e(TAG, "url:"+url);
			}
			bm1 = memoryCache.getBitmap(url);
			if(bm1==null){
				// 本地path路径;
				try {
					// This must run before getImageBitmap, because it sets the static sample size
					// that the decode reads.
					calculateInSampleSize(url);
					bm1 = getImageBitmap(url);
					if (isCache && memoryCache != null && url != null
							&& bm1 != null) {
						memoryCache.putBitmap(url, bm1);
					}
				} catch (IOException e) {
					// On a read failure, the fallback "nofound" drawable is decoded once and then
					// reused from the cache under the key "wutupian".
					Bitmap bit = memoryCache.getBitmap("wutupian");
					if (bit == null) {
						bm1 = BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "nofound"));
						memoryCache.putBitmap("wutupian", bm1);
					} else {
						bm1 = bit;
					}
				}							
			}

		  }
		}
		return bm1;
	}

	/**
	 * 根据一个网络连接(String)获取bitmap图像
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getHttpBitmap(String url) {
		return getHttpBitmap(url, 2);
	}

	/**
	 * Applies scale as inSampleSize, so 2 halves each dimension. Any exception is printed and
	 * gives null, and the connect timeout is 6000 ms.
	 */
	public static Bitmap getHttpBitmap(String url, int scale) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			URLConnection conn = myFileURL.openConnection();
			conn.setConnectTimeout(6000);// 设置超时时间为6000毫秒
			conn.setDoInput(true);
			conn.setUseCaches(true);
			conn.connect();
			InputStream is = conn.getInputStream();// 获得图片的数据流
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(is, null, options);// 读取图像数据
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 从本地读取bitmap
	public static Bitmap getImageBitmap(String path) throws IOException {

		Bitmap btp;

		// Non-asset paths are read fully into memory with a FileChannel so the bytes can be
		// decoded again at a larger sample size.
		if (!path.startsWith("assets://")) {
			File file = new File(path);
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				FileChannel channel = in.getChannel();
				int filesize = (int) channel.size();
				byte[] testBytes = new byte[filesize];
				ByteBuffer buff = ByteBuffer.allocate(filesize);
				byte[] buffArray = buff.array();
				buff.arrayOffset();
				channel.position(0L);
				channel.read(buff);
				buff.flip();
				buff.get(testBytes);
				btp = Bitmap_process(buffArray);
				// 超过最大内存时增大采样率重新解码；文件不是图片时解码为null，直接返回null
				while (btp != null && btp.getRowBytes() * btp.getHeight() >= MAX_IMAGE_MEMARY_SIZE) {
					inSampleSize++;
					if (!btp.isRecycled())
						btp.recycle();
					btp = Bitmap_process(buffArray);
				}
			} finally {
				in.close();
			}

		} else {

			// Asset paths are decoded at full size without the sample factor, and running out of
			// memory yields null.
			InputStream is = null;
			try {

				is = FileUtil.getFileInputStream(path);

				BitmapFactory.Options options = new BitmapFactory.Options();
				btp = BitmapFactory.decodeStream(is, null, options);

			} catch (OutOfMemoryError e) {
				btp = null;
				Log.d("image", "图片加载异常");
			} finally {
				if (is != null) {
					is.close();
				}
			}

		}
		return btp;
	}

	public static Bitmap Bitmap_process(byte[] buffArray) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 不进行抖动处理
		options.inDither = false;
		// 系统回收的时候允许系统将解码的图片回收
		options.inPurgeable = true;
		// 是否共享一个inputStream
		options.inInputShareable = true;

		// Gives the decoder a 32 KiB scratch buffer instead of letting it allocate one.
		options.inTempStorage = new byte[32 * 1024];

		options.inSampleSize = inSampleSize;
		Bitmap imageBitmap = BitmapFactory.decodeByteArray(buffArray, 0,
				buffArray.length, options);

		return imageBitmap;
	}

	/**
	 * Reads only the image bounds, then takes the larger of the rounded width and height ratios to
	 * the screen.
	 */
	public static void calculateInSampleSize(String url) {
		// 只读取图片的尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, options);
		// 取出图片的宽和高
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		// A 2160x3840 image on a 1080x1920 screen gives ratios of 2 and 2, so the factor is 2. A
		// 500x800 image rounds to 0 and 0, which the next line raises to 1.
		inSampleSize = Math.round((float) imageWidth / screenWidth) > Math
				.round((float) imageHeight / screenHeight) ? Math.round((float) imageWidth
				/ screenWidth) : Math.round((float) imageHeight / screenHeight);
		inSampleSize = inSampleSize == 0 ? 1 : inSampleSize;
	}

	@Override
	public Map<String,Bitmap> getMemoryCache(){
		// Returns the cache's snapshot, or null if no memory cache exists.
		return memoryCache!=null?memoryCache.getSnapshot():null;
	}

}

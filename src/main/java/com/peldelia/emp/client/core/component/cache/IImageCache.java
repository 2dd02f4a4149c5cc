package com.peldelia.emp.client.core.component.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

import java.util.Map;

public interface IImageCache {

	/**
	 * 设置内存中图片缓存的大小
	 * 
	 * @param size
	 *            ，缓存大小
	 */
	void setMemoryCacheSize(int size);

	/**
	 * 设置文件中图片的缓存大小
	 * 
	 * @param size
	 *            ，缓存大小
	 */
	void setFileCacheSize(int size);

	/**
	 * 加载图片
	 * 
	 * @param view
	 *            ，加载网络的view
	 * @param src
	 *            ，图片的路径
	 * @param flag
	 *            ，缓存类型
	 * @param isCache
	 *            ，是否缓存
	 * */
	void loadImage(NetworkImageView view, String src, int flag,
			boolean isCache);
	/**
	 * Flag selects the cache: 1 for the file cache, 2 for both caches, anything else for the
	 * memory cache. An empty src clears the whole cache.
	 */
	void clear(int flag, String src);

	/**
	 * Same as the four-argument form with caching turned on.
	 */
	void loadImage(NetworkImageView view, String src, int flag);

	void setViewsBackGround(View view, String src, boolean isCache);

	void setViewsBackGround(View view, String src);

	/** 设置带圆角的view背景 */
	void setViewsBackGround(View view, String src, int width, int height,
			int cornerRadius, int borderwidth);

	/** 设置按钮状态的背景 */
	void setViewsBackGround(View view, String normal, String pressed,
			String highlight);

	/** 根据图片路径获取Bitmap对象 */
	Bitmap getBitmapFromLocal(String src, Context context, boolean isCache);

	/**
	 * 根据url从内存缓存中获取图片
	 */
	Bitmap getImage(String url);

	/**
	 * 根据图片路径删除缓存(内存or文件or全部)
	 * 
	 * @param url
	 * @param flag
	 */
	void removeImage(String url, int flag);
	
	/**
	 * Returns a view of the memory cache's entries, or null when there is no memory cache.
	 */
	Map<String,Bitmap> getMemoryCache();
}

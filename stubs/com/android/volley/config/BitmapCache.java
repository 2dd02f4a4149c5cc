// Stand-in for the Volley fork's memory image cache (com.android.volley.config.BitmapCache): an LRU
// cache of bitmaps measured in bytes, by default an eighth of the heap, used by the served Volley
// ImageLoader as its ImageCache.
package com.android.volley.config;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.Map;

public class BitmapCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	public void remove(String url) {
		cache.remove(url);
	}

	public void clear() {
		cache.evictAll();
	}

	/** Maximum size in bytes; entries beyond it are evicted at once. */
	public void setMaxSize(int maxSize) {
		cache.resize(maxSize);
	}

	/** A copy of the cache's entries, least recently used first. */
	public Map<String, Bitmap> getSnapshot() {
		return cache.snapshot();
	}
}

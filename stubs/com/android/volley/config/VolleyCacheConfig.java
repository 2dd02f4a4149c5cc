// Stand-in for the Volley fork's disk cache settings (com.android.volley.config.VolleyCacheConfig),
// read by the forked Volley.newRequestQueue when it builds the request queue's DiskBasedCache.
package com.android.volley.config;

public class VolleyCacheConfig {

	private int cacheSize = 5 * 1024 * 1024;

	/** Disk cache size in bytes. */
	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public int getCacheSize() {
		return cacheSize;
	}
}

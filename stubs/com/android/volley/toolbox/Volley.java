// Stand-in for the Volley fork's Volley factory. It replaces the served library's class of the same
// name (this source root comes first on the class path) and holds the fork's overload: a request
// queue over the served DiskBasedCache (in the app's cache dir, sized by the VolleyCacheConfig) and
// BasicNetwork on the given HttpStack. The caller starts the queue.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.config.VolleyCacheConfig;

import java.io.File;

public class Volley {

	public static RequestQueue newRequestQueue(Context context, VolleyCacheConfig config, HttpStack stack) {
		File cacheDir = new File(context.getCacheDir(), "volley");
		return new RequestQueue(new DiskBasedCache(cacheDir, config.getCacheSize()), new BasicNetwork(stack));
	}
}

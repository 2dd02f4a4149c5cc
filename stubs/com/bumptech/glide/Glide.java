// Stand-in for Glide 4's entry (com.bumptech.glide.Glide), the calls the chat adapters make:
// Glide.with(context).load(url).apply(options).into(imageView). The loading is done for real by the
// served Universal Image Loader, which is set up with its defaults on first use if nothing else
// has set it up yet.
package com.bumptech.glide;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Glide {

	public static RequestBuilder with(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return new RequestBuilder();
	}
}

// Stand-in for Glide 4's request builder; see Glide. into() hands the request to the served
// Universal Image Loader: the placeholder shows while loading and on failure, and fitCenter scales
// the image into the view.
package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RequestBuilder {

	private String url;
	private RequestOptions options = new RequestOptions();

	public RequestBuilder load(String url) {
		this.url = url;
		return this;
	}

	public RequestBuilder apply(RequestOptions options) {
		this.options = options;
		return this;
	}

	public void into(ImageView view) {
		if (options.isFitCenter()) {
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		DisplayImageOptions display = new DisplayImageOptions.Builder()
				.showImageOnLoading(options.getPlaceholderId())
				.showImageForEmptyUri(options.getPlaceholderId())
				.showImageOnFail(options.getPlaceholderId())
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, view, display);
	}
}

// Stand-in for the Volley fork's NetworkImageView. It replaces the served library's class of the
// same name (this source root comes first on the class path): the served view's loading through
// ImageLoader, plus the fork's members. setNetImage(false) marks a view that shows a local bitmap,
// which layout and detaching then leave alone; setmImageContainer(null) forgets the last request so
// the next setImageUrl loads again.
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

public class NetworkImageView extends ImageView {

	private String mUrl;
	private ImageLoader mImageLoader;
	private ImageContainer mImageContainer;
	private boolean netImage;

	public NetworkImageView(Context context) {
		super(context);
	}

	public void setNetImage(boolean netImage) {
		this.netImage = netImage;
	}

	public void setmImageContainer(ImageContainer container) {
		mImageContainer = container;
	}

	/**
	 * Loads url through imageLoader. Whether the bitmap is kept is up to the loader's caches
	 * (memory cache and the queue's disk cache), so isCache changes nothing here.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader, boolean isCache) {
		mUrl = url;
		mImageLoader = imageLoader;
		loadImageIfNecessary(false);
	}

	void loadImageIfNecessary(final boolean isInLayoutPass) {
		if (!netImage || mImageLoader == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		boolean wrapWidth = false, wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
			wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
		}
		// Not measured yet: wait for the layout pass, unless the size is wrap_content both ways.
		if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
			return;
		}
		if (TextUtils.isEmpty(mUrl)) {
			if (mImageContainer != null) {
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
			// An empty url clears to null; Volley's view shows its default image, if set.
			setImageBitmap(null);
			return;
		}
		if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
			if (mImageContainer.getRequestUrl().equals(mUrl)) {
				return;
			}
			mImageContainer.cancelRequest();
			setImageBitmap(null);
		}
		mImageContainer = mImageLoader.get(mUrl, new ImageListener() {
			// Errors change nothing here; Volley's view shows its error image, if one is set.
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(final ImageContainer response, boolean isImmediate) {
				// A cached answer during layout is applied after it, as the served view does.
				if (isImmediate && isInLayoutPass) {
					post(new Runnable() {
						@Override
						public void run() {
							onResponse(response, false);
						}
					});
					return;
				}
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				}
			}
		}, wrapWidth ? 0 : width, wrapHeight ? 0 : height, getScaleType());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (netImage && mImageContainer != null) {
			mImageContainer.cancelRequest();
			setImageBitmap(null);
			mImageContainer = null;
		}
		super.onDetachedFromWindow();
	}
}

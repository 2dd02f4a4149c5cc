// Stand-in for Glide 4's request options (placeholder and fitCenter); see com.bumptech.glide.Glide.
package com.bumptech.glide.request;

public class RequestOptions {

	private int placeholderId;
	private boolean fitCenter;

	public RequestOptions placeholder(int resourceId) {
		placeholderId = resourceId;
		return this;
	}

	public RequestOptions fitCenter() {
		fitCenter = true;
		return this;
	}

	public int getPlaceholderId() {
		return placeholderId;
	}

	public boolean isFitCenter() {
		return fitCenter;
	}
}

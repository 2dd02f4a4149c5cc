/*
 * Scales a bitmap to fill a layout's width while keeping its aspect ratio, falling back to the
 * screen width before layout.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.operate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片缩放
 */
public class OperateUtils {

	private Activity activity;

	public OperateUtils(Activity activity) {
		this.activity = activity;
	}

	/** 按布局宽度等比缩放图片；布局还没有宽度时按屏幕宽度 */
	public Bitmap compressionFiller(Bitmap bitmap, View layout) {
		int width = layout.getWidth() > 0 ? layout.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
		// Example: a 1000x500 bitmap into a 720px layout gives height 360; the max keeps very wide
		// images at least 1px tall.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}

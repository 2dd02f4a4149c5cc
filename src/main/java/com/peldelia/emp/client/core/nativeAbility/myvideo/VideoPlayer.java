/*
 * A VideoView that switches between its saved size and filling its parent, depending on the page
 * orientation it is given.
 */
package com.peldelia.emp.client.core.nativeAbility.myvideo;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * 视频播放控件。页面转为横屏时（setOrientation(1)）充满父控件，转回竖屏（0）时恢复原来的大小
 */
public class VideoPlayer extends VideoView {

	private int normalWidth, normalHeight;
	private boolean fullScreen;

	public VideoPlayer(Context context) {
		super(context);
	}

	/** 0 竖屏，1 横屏全屏 */
	public void setOrientation(int orientation) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Returns early when already in the requested mode, so a second full-screen call can't
		// overwrite the saved size with MATCH_PARENT. Any value other than 1 counts as normal.
		if (fullScreen == (orientation == 1)) {
			return;
		}
		fullScreen = orientation == 1;
		if (fullScreen) {
			normalWidth = lp.width;
			normalHeight = lp.height;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			lp.width = normalWidth;
			lp.height = normalHeight;
		}
		setLayoutParams(lp);
	}
}

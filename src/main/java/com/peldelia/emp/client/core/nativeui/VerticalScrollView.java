/*
 * Vertical scroll container with nested scrolling turned on. It offers a bounce switch and a
 * scroll to y that is either animated or immediate.
 */
package com.peldelia.emp.client.core.nativeui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.ScrollView;

/**
 * Panel 在 overflow 为 y 时的纵向滚动容器，可参与嵌套滚动（NestScrollView 的主体）
 */
public class VerticalScrollView extends ScrollView {


	public VerticalScrollView(Context context, String modelId) {
		super(context);
		setNestedScrollingEnabled(true);
	}

	/** 是否允许越界回弹 */
	public void setEnableBounces(boolean enable) {
		// The bounce switch maps to the platform's overscroll mode, always or never.
		setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	/** 在 during 毫秒内滚动到 y（px） */
	public void scrollToY(int y, int during) {
		if (during > 0) {
			ObjectAnimator.ofInt(this, "scrollY", y).setDuration(during).start();
		} else {
			// With a duration of zero or less, the view jumps to y and keeps its current x.
			scrollTo(getScrollX(), y);
		}
	}
}

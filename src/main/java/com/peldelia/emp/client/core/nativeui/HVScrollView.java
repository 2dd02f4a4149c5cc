/*
 * Scrolls in both directions by nesting a horizontal scroll view as the only direct child of this
 * vertical one. Content added through addView(View) goes into the inner view. scrollTo moves the
 * outer view on y and the inner one on x.
 */
package com.peldelia.emp.client.core.nativeui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * Panel 在 overflow 为 xy 时的双向滚动容器：纵向 ScrollView 里套一个横向 HorizontalScrollView，
 * addView 的内容放进里层。
 */
public class HVScrollView extends ScrollView {

	private HorizontalScrollView inner;

	public HVScrollView(Context context) {
		super(context);
		inner = new HorizontalScrollView(context);
		// The inner view must be added through super, because the overridden addView would forward
		// it to itself.
		super.addView(inner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void addView(View child) {
		inner.addView(child);
	}

	@Override
	public void setFillViewport(boolean fillViewport) {
		super.setFillViewport(fillViewport);
		// If the superclass constructor calls this method, inner is still null at that point. The
		// guard covers that call.
		if (inner != null) {
			inner.setFillViewport(fillViewport);
		}
	}

	/** 在 during 毫秒内滚动到 (x, y)（px） */
	public void scrollTo(int x, int y, int during) {
		// With a positive duration, the two axes animate separately over the same time. Otherwise
		// both jump at once.
		if (during > 0) {
			ObjectAnimator.ofInt(this, "scrollY", y).setDuration(during).start();
			ObjectAnimator.ofInt(inner, "scrollX", x).setDuration(during).start();
		} else {
			// Each view keeps its other axis, so the outer view moves only on y and the inner only
			// on x.
			scrollTo(getScrollX(), y);
			inner.scrollTo(x, inner.getScrollY());
		}
	}
}

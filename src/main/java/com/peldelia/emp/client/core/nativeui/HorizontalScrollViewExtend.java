/*
 * Horizontal scroll container that can also act as a swipe-out side menu. Every finger-down
 * notifies the listener. When menuWidth is positive, a lift or cancel snaps the scroll fully open
 * or closed, and openMenu or closeMenu fires only when that state changes.
 */
package com.peldelia.emp.client.core.nativeui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Panel 在 overflow 为 x 时的横向滚动容器。menuWidth 大于 0 时作为侧滑菜单：手指按下时通知 startScrollFunc，
 * 抬起时滑过一半菜单宽度就展开到 menuWidth（openMenu），否则收回到 0（closeMenu）。
 */
public class HorizontalScrollViewExtend extends HorizontalScrollView {

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();

		void startScrollFunc();
	}

	/** 右侧菜单宽度（px），0 表示普通横向滚动 */
	public int menuWidth = 0;
	private OnMenuListener menuListener;
	/**
	 * Last snapped state, used so the open and close callbacks fire only on transitions.
	 */
	private boolean opened = false;

	public HorizontalScrollViewExtend(Context context, String modelId) {
		super(context);
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The listener is called unconditionally on finger-down, so one must be set before the
			// first touch.
			menuListener.startScrollFunc();
		}
		boolean handled = super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		if (menuWidth > 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			// The threshold is half the width in integer division. With menuWidth 200, scrollX 120
			// opens to 200, while scrollX 80 closes to 0.
			boolean open = getScrollX() > menuWidth / 2;
			smoothScrollTo(open ? menuWidth : 0, 0);
			if (open != opened) {
				opened = open;
				if (open) {
					menuListener.openMenu();
				} else {
					menuListener.closeMenu();
				}
			}
		}
		return handled;
	}

	/** 在 during 毫秒内滚动到 px */
	public void scrollToX(int px, int during) {
		// The state is updated without calling the listener. A later drag that ends in the same
		// state stays silent.
		opened = px > 0;
		if (during > 0) {
			ObjectAnimator.ofInt(this, "scrollX", px).setDuration(during).start();
		} else {
			scrollTo(px, getScrollY());
		}
	}
}

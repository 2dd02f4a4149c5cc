/*
 * Attaches an anonymous global-layout listener to an Activity's decor view. The listener tracks
 * the visible window height and reports a jump of more than 200px as keyboard show or hide,
 * passing the size of the change. setListener is the only entry point; the listener reference
 * keeps the instance alive.
 */
package com.peldelia.emp.client.uitl;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘显示/隐藏监听：页面可见高度变化超过 200px 视为软键盘弹出或收起
 */
public class SoftKeyBoardListener {

	public interface OnSoftKeyBoardChangeListener {
		void keyBoardShow(int height);

		void keyBoardHide(int height);
	}

	private final View rootView;
	private int visibleHeight;
	private final OnSoftKeyBoardChangeListener listener;

	private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener l) {
		this.listener = l;
		rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int height = r.height();
				// The first layout only records a baseline. Example: baseline 1800, then 1000,
				// reports keyBoardShow(800) and makes 1000 the new baseline. A change of 200 or
				// less neither reports nor moves the baseline.
				if (visibleHeight == 0) {
					visibleHeight = height;
				} else if (visibleHeight - height > 200) {
					listener.keyBoardShow(visibleHeight - height);
					visibleHeight = height;
				} else if (height - visibleHeight > 200) {
					listener.keyBoardHide(height - visibleHeight);
					visibleHeight = height;
				}
			}
		});
	}

	public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
		new SoftKeyBoardListener(activity, listener);
	}
}

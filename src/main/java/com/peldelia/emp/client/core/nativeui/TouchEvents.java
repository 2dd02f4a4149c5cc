package com.peldelia.emp.client.core.nativeui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.component.EventManager;

import java.util.ArrayList;

/**
 * 面板布局共用的触摸事件和移动：按脚本注册的事件名回调 modelId + 事件名。
 * onTouchStart/onTouchMove/onTouchEnd 带触点坐标（px），抬起时按滑动方向回调 onSwipeLeft/Right/Up/Down。
 */
class TouchEvents {

	private static final int SWIPE_DISTANCE = 100;

	ArrayList<String> events = new ArrayList<String>();
	String modelId;
	private float downX, downY;

	void onTouch(View view, MotionEvent e) {
		// With no registered names nothing can fire, so the event is skipped early.
		if (events.isEmpty()) {
			return;
		}
		// Coordinates are relative to this view, truncated to whole pixels.
		int x = (int) e.getX(), y = (int) e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			fire(view, "onTouchStart", x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			fire(view, "onTouchMove", x, y);
			break;
		case MotionEvent.ACTION_UP:
			fire(view, "onTouchEnd", x, y);
			float dx = e.getX() - downX, dy = e.getY() - downY;
			// The horizontal direction wins only when it is also the larger one. dx=-150, dy=80
			// fires onSwipeLeft, while dx=-150, dy=-160 fires onSwipeUp. Thresholds are raw px.
			if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
				fire(view, dx < 0 ? "onSwipeLeft" : "onSwipeRight");
			} else if (Math.abs(dy) > SWIPE_DISTANCE) {
				fire(view, dy < 0 ? "onSwipeUp" : "onSwipeDown");
			}
			break;
		default:
			break;
		}
	}

	private void fire(View view, String name, Object... args) {
		if (events.contains(name)) {
			// With no arguments, a single "" is passed so the script callback always gets one.
			EventManager.callBack((Activity) view.getContext(), modelId + name, args.length == 0 ? new Object[] { "" } : args);
		}
	}

	static void move(View view, Integer x, Integer y, int during) {
		// The translation is relative to the layout position, so 0 returns the view to where
		// layout put it.
		android.view.ViewPropertyAnimator animator = view.animate().setDuration(during);
		if (x != null) {
			animator.translationX(x);
		}
		if (y != null) {
			animator.translationY(y);
		}
		animator.start();
	}
}

package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的 ViewPager
 */
public class MyViewPager extends ViewPager {

	private boolean enableScroll = true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return enableScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return enableScroll && super.onTouchEvent(ev);
	}
}

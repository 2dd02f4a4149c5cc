/*
 * Vertical LinearLayout that acts as nested-scroll parent for its children. It accepts every
 * nested scroll, and before the child scrolls it raises its own scrollY toward maxScrollY on
 * positive dy, or lowers it toward 0 on negative dy once the target cannot scroll further up. It
 * then forwards the step and the consumed array to its listener. scrollTo clamps every offset into
 * 0..maxScrollY, and computeScroll replays the ScrollerCompat started by fling.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldelia.emp.client.uitl.Tools;

/**
 * 该类继承于LinearLayout，采用scrollto方法滑动，主要目的是在于和父布局发生嵌套关系
 */
@SuppressLint("NewApi")
public class EmpNestedScrollView extends LinearLayout {


	private static final String TAG = "NestedScroll";

	private Context mContext;
	/**
	 * Limit from setMaxScrollY; while it is 0, scrollTo pins the offset at 0.
	 */
	private int maxScrollY;
	private ScrollerCompat mScroller;
	private boolean isNeedScrollUp;
	private boolean isNeedScrollDown;

	NestedScrollListener scrollListener = null;

	public EmpNestedScrollView(Context context) {
		super(context);
		initView(context);
	}

	public EmpNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmpNestedScrollView(Context context, AttributeSet attrs,
									 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		mScroller = ScrollerCompat.create(mContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setOrientation(VERTICAL);
		this.setLayoutParams(layoutParams);
	}

	/**
	 * Claims positive-velocity flings while scrollY is below maxScrollY, so the target does not
	 * fling them; no fling of its own starts here.
	 */
	@Override
	public boolean onNestedPreFling(View target, float velocityX,
			float velocityY) {
		return velocityY > 0 && getScrollY() < getMaxScollY();
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
		// Example with maxScrollY 300 and scrollY 100: dy 50 scrolls this view by 50; dy -30
		// scrolls it back only if the target cannot scroll further up; consumed[1] = dy then keeps
		// the child from also scrolling that step.
		isNeedScrollUp = dy > 0 && getScrollY() < getMaxScollY();
		isNeedScrollDown = dy < 0 && getScrollY() > 0
				&& !ViewCompat.canScrollVertically(target, -1);
		if (isNeedScrollUp || isNeedScrollDown) {
			scrollBy(0, Math.min(dy, getMaxScollY() - getScrollY()));
			consumed[1] = dy;
		}

		if (getScrollListener() != null) {
			getScrollListener().onNestedScroll(dx, dy, consumed);
		}
	}

	@Override
	public boolean onStartNestedScroll(View child, View target,
			int nestedScrollAxes) {
		return true;
	}

	public int getMaxScollY() {
		return maxScrollY;
	}

	public void setMaxScrollY(String maxHeight) {
		maxScrollY = Tools.dip2px(mContext, maxHeight);
	}

	public void fling(int velocityY, int maxY) {
		mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxY);
		postInvalidate();
	}

	/**
	 * scrollBy also lands here; e.g. with maxScrollY 300, y 350 becomes 300 and y -20 becomes 0.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (y != getScrollY()) {
			super.scrollTo(x, y < 0 ? 0 :Math.min(y, getMaxScollY()));
		}
	}

	/**
	 * Runs during drawing; while the scroller is active it applies the next position and
	 * invalidates to get another frame.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	public interface NestedScrollListener {
		void onNestedScroll(int dx, int dy, int[] consumed);
	}

	public NestedScrollListener getScrollListener() {
		return scrollListener;
	}

	public void setScrollListener(NestedScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}

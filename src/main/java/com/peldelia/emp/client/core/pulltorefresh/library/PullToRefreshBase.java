/*
 * Wraps a scrollable child and turns an extra drag at its top or bottom edge into a pull.
 * onInterceptTouchEvent decides when a drag becomes a pull and takes over the gesture.
 * onTouchEvent then sizes the header or footer to half the finger distance. A release at or beyond
 * 60dp enters the refreshing state and calls the listener. While refreshing, no new pull starts
 * until onRefreshComplete resets both layouts. Subclasses build the child and place the header and
 * footer in it.
 */
package com.peldelia.emp.client.core.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.peldelia.emp.client.core.pulltorefresh.library.internal.LoadingLayout;

/**
 * 下拉刷新/上拉加载的容器：包着一个可滚动控件，在它滚到顶（或底）时继续拖动会拉出头部（或尾部）
 * 提示区，拉过 60dp 松开即进入刷新状态并回调 OnRefreshListener，直到 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected LoadingLayout headerLayout;
	protected LoadingLayout footerLayout;
	private T refreshableView;
	/**
	 * mode is the set of edges allowed to pull.
	 */
	private Mode mode = Mode.PULL_FROM_START;
	/**
	 * currentMode records which edge the current or last pull used. It picks the layout to resize.
	 */
	private Mode currentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing = false;
	/**
	 * True from the point a drag is recognised as a pull until the finger lifts or the gesture is
	 * cancelled.
	 */
	private boolean pulling = false;
	private float downY;
	private int touchSlop;
	private int releaseDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// With density 2, releaseDistance is 120 px.
		releaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		// createRefreshableView runs here, inside the superclass constructor. headerLayout and
		// footerLayout are already built by then, but subclass fields are not yet initialised.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 建立被包着的可滚动控件，并把 headerLayout、footerLayout 放进去 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 尾部提示区变高后，让它露出来 */
	protected void onFooterResized() {
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getCurrentMode() {
		return currentMode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.onRefreshListener = listener;
	}

	/** 结束刷新状态，收起提示区 */
	public void onRefreshComplete() {
		refreshing = false;
		headerLayout.reset();
		footerLayout.reset();
	}

	private LoadingLayout currentLayout() {
		return currentMode == Mode.PULL_FROM_START ? headerLayout : footerLayout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing or disabled, touches go straight to the child, so no second pull can
		// start.
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
			float dy = ev.getY() - downY;
			// The drag must go beyond the touch slop, so taps and small jitters still reach the
			// child. canScrollVertically(-1) being false means the child is already at its top.
			if (dy > touchSlop && mode.permitsPullFromStart() && !refreshableView.canScrollVertically(-1)) {
				currentMode = Mode.PULL_FROM_START;
				pulling = true;
			} else if (dy < -touchSlop && mode.permitsPullFromEnd() && !refreshableView.canScrollVertically(1)) {
				currentMode = Mode.PULL_FROM_END;
				pulling = true;
			}
			if (pulling) {
				// The pull is measured from where it was recognised, so the prompt starts at zero
				// height instead of jumping by the slop.
				downY = ev.getY();
			}
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		LoadingLayout layout = currentLayout();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Halving the finger distance gives the pull resistance. A 300 px drag gives height
			// 150, which reaches a 120 px release distance.
			float dy = (ev.getY() - downY) / 2;
			// Moving back past the start clamps the height to 0 instead of going negative.
			int height = (int) Math.max(0, currentMode == Mode.PULL_FROM_START ? dy : -dy);
			layout.setContentHeight(height);
			layout.pull(height >= releaseDistance);
			if (currentMode == Mode.PULL_FROM_END) {
				onFooterResized();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (layout.getContentHeight() >= releaseDistance) {
				refreshing = true;
				// The prompt is held at exactly the release height while refreshing, however far
				// it was pulled.
				layout.setContentHeight(releaseDistance);
				layout.refreshing();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else {
				layout.reset();
			}
			break;
		default:
			break;
		}
		// Once pulling, every event is consumed here and the child does not see it.
		return true;
	}

	/** 头部（includeStart）或尾部（includeEnd）提示区 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		// A true includeStart gives the header; otherwise the footer is returned.
		return includeStart ? headerLayout : footerLayout;
	}

	/** 同时设置头部和尾部提示区 */
	public ILoadingLayout getLoadingLayoutProxy() {
		// Each setter on this proxy is applied to the header and the footer alike.
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				headerLayout.setLastUpdatedLabel(label);
				footerLayout.setLastUpdatedLabel(label);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				headerLayout.setLoadingDrawable(drawable);
				footerLayout.setLoadingDrawable(drawable);
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				headerLayout.setPullLabel(pullLabel);
				footerLayout.setPullLabel(pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				headerLayout.setRefreshingLabel(refreshingLabel);
				footerLayout.setRefreshingLabel(refreshingLabel);
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				headerLayout.setReleaseLabel(releaseLabel);
				footerLayout.setReleaseLabel(releaseLabel);
			}

			@Override
			public void setLabelShowOrHide(boolean show) {
				headerLayout.setLabelShowOrHide(show);
				footerLayout.setLabelShowOrHide(show);
			}

			@Override
			public void setImageShowOrHide(boolean show) {
				headerLayout.setImageShowOrHide(show);
				footerLayout.setImageShowOrHide(show);
			}
		};
	}
}

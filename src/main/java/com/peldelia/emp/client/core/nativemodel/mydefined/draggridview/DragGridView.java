package com.peldelia.emp.client.core.nativemodel.mydefined.draggridview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * 可拖动排序的九宫格：isDrag 为 true 时长按一格开始拖动，格子跟随手指，松开时把起止位置交给
 * OnChanageListener。高度随内容展开，显示全部格子。
 */
public class DragGridView extends GridView {

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	public boolean isDrag = false;
	private OnChanageListener onChangeListener;
	private int dragPosition = INVALID_POSITION;
	private View dragView;
	private float downX, downY;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			int position = pointToPosition((int) downX, (int) downY);
			if (isDrag && position != INVALID_POSITION) {
				dragPosition = position;
				dragView = getChildAt(position - getFirstVisiblePosition());
				dragView.setAlpha(0.6f);
				dragView.setScaleX(1.1f);
				dragView.setScaleY(1.1f);
			}
		}
	};

	public DragGridView(Context context) {
		super(context);
	}

	public void setOnChangeListener(OnChanageListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragView != null) {
				dragView.setTranslationX(ev.getX() - downX);
				dragView.setTranslationY(ev.getY() - downY);
				return true;
			}
			if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				removeCallbacks(startDrag);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			if (dragView != null) {
				dragView.setAlpha(1f);
				dragView.setScaleX(1f);
				dragView.setScaleY(1f);
				dragView.setTranslationX(0);
				dragView.setTranslationY(0);
				dragView = null;
				int to = pointToPosition((int) ev.getX(), (int) ev.getY());
				// 列表自己的按下状态取消掉，松开时不再当作点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
				if (to != INVALID_POSITION && to != dragPosition) {
					onChangeListener.onChange(dragPosition, to);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}

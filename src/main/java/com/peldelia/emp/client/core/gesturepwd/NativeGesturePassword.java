/*
 * Draws a 3×3 dot grid in a square of the view's shorter side, anchored at the top-left, and
 * records the touched dots as digit characters in a shared StringBuilder. Each touch event adds
 * any dot within reach of the finger. ACTION_DOWN clears the previous pattern, and ACTION_UP
 * reports the finished pattern through onComplete. onDraw reads the same builder, so the grid, the
 * lines between chosen dots and the line to the finger always match the recorded pattern.
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 手势密码：3×3的点阵，点按从左上到右下编号1-9。手指抬起时触发onComplete(经过的点，如"14789")，
 * 图案保留到下次按下或clear()；lineColor为连线和选中点的颜色
 */
public class NativeGesturePassword extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private PatternView patternView;

	public NativeGesturePassword(BaseActivity context) {
		super(context);
		this.setType("emp-gesturePassword");
	}

	@Override
	public void creatUi() {
		patternView = new PatternView(context);
		setNativeWidget(patternView);
	}

	@Override
	public void render() {
		super.render();
		String color = getFinalProperty("lineColor");
		if (!Tools.isStrEmpty(color)) {
			patternView.color = Color.parseColor(color);
		}
	}

	public void clear() {
		// Clearing fires no event; the view is only redrawn.
		patternView.pattern.setLength(0);
		patternView.invalidate();
	}

	@Override
	public String getValue() {
		return patternView.pattern.toString();
	}

	private class PatternView extends View {
		final StringBuilder pattern = new StringBuilder();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int color = Color.parseColor("#3399FF");
		float fingerX, fingerY;
		boolean tracking;

		PatternView(Context context) {
			super(context);
		}

		/**
		 * The cell side is a third of the shorter side, so the grid stays square on a non-square
		 * view.
		 */
		private float cell() {
			return Math.min(getWidth(), getHeight()) / 3f;
		}

		/**
		 * Nodes 0–8 go row by row. For example, with a cell of 100, node 5 ('6') is in column 2,
		 * row 1, centred at (250, 150).
		 */
		private float cx(int node) {
			return (node % 3 + 0.5f) * cell();
		}

		private float cy(int node) {
			return (node / 3 + 0.5f) * cell();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Dot radius is 0.3 cell, and the ring stroke is one sixth of that.
			float r = cell() * 0.3f;
			paint.setStrokeWidth(r / 6);
			for (int n = 0; n < 9; n++) {
				boolean on = pattern.indexOf(String.valueOf(n + 1)) >= 0;
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(on ? color : Color.LTGRAY);
				canvas.drawCircle(cx(n), cy(n), r, paint);
				if (on) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(cx(n), cy(n), r / 3, paint);
				}
			}
			paint.setColor(color);
			for (int i = 1; i < pattern.length(); i++) {
				// Pattern characters '1'–'9' map back to node indexes 0–8 by subtracting '1'.
				int a = pattern.charAt(i - 1) - '1', b = pattern.charAt(i) - '1';
				canvas.drawLine(cx(a), cy(a), cx(b), cy(b), paint);
			}
			if (tracking && pattern.length() > 0) {
				int last = pattern.charAt(pattern.length() - 1) - '1';
				canvas.drawLine(cx(last), cy(last), fingerX, fingerY, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			fingerX = e.getX();
			fingerY = e.getY();
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				// A new touch always starts a new pattern, which replaces the one kept since the
				// last gesture.
				pattern.setLength(0);
				tracking = true;
				// This stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			for (int n = 0; n < 9; n++) {
				String node = String.valueOf(n + 1);
				// The hit radius is 0.35 cell, less than half the one-cell spacing, so one event
				// adds at most one dot. Each dot can appear only once, and a dot the finger skips
				// over is not added.
				if (Math.hypot(fingerX - cx(n), fingerY - cy(n)) < cell() * 0.35f && pattern.indexOf(node) < 0) {
					pattern.append(node);
				}
			}
			if (e.getAction() == MotionEvent.ACTION_UP && tracking) {
				tracking = false;
				// A tap that touched no dot reports nothing.
				if (pattern.length() > 0) {
					EventManager.callBack(context, getModelId() + "onComplete", EventManager.getArgs(pattern.toString()));
				}
			}
			invalidate();
			return true;
		}
	}
}

/*
 * Shows an editable bitmap and stamps a brush image onto it from touch input. ScrawlTools supplies
 * the mutable board through setBoard and the tinted tip through setBrush; until both are set,
 * touches are refused. Strokes are drawn into the board itself, so that bitmap holds the result.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 画板：显示底图，手指移动时沿轨迹把笔尖图片一个个印到底图上
 */
public class DrawingBoardView extends View {

	private Bitmap board;
	private Canvas canvas;
	private Bitmap brush;
	private float lastX, lastY;

	public DrawingBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setBoard(Bitmap board) {
		this.board = board;
		// The Canvas draws straight into board, so the bitmap must be mutable.
		this.canvas = new Canvas(board);
		invalidate();
	}

	void setBrush(Bitmap brush) {
		this.brush = brush;
	}

	@Override
	protected void onDraw(Canvas c) {
		if (board != null) {
			c.drawBitmap(board, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (board == null || brush == null) {
			// Returning false also declines the rest of the gesture, so a brush set mid-gesture
			// takes effect from the next touch.
			return false;
		}
		float x = event.getX(), y = event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			stamp(x, y);
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// 两点之间按笔尖宽度的四分之一为间隔连续盖印，线条不断开
			float step = Math.max(1, brush.getWidth() / 4f);
			float startX = lastX, startY = lastY;
			// Example: a 40px-wide tip gives step 10; a 35px move gives n=3 stamps at one third,
			// two thirds and the end point.
			int n = (int) (Math.hypot(x - startX, y - startY) / step);
			for (int i = 1; i <= n; i++) {
				stamp(startX + (x - startX) * i / n, startY + (y - startY) * i / n);
			}
			// A move shorter than one step draws nothing and leaves lastX and lastY alone, so
			// short moves add up until they span a step.
			if (n == 0) {
				return true;
			}
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	private void stamp(float x, float y) {
		canvas.drawBitmap(brush, x - brush.getWidth() / 2f, y - brush.getHeight() / 2f, null);
	}
}

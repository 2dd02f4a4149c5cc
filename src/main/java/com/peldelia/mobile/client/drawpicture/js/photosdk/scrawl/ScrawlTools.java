/*
 * Copies the source into a mutable ARGB_8888 board so the original stays untouched, hands it to
 * the view, and returns that same board after drawing.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * 涂鸦工具：把底图复制一份交给画板，设置画笔，取出画好的图
 */
public class ScrawlTools {

	private DrawingBoardView drawView;
	private Bitmap board;

	public ScrawlTools(Context context, DrawingBoardView drawView, Bitmap bitmap) {
		this.drawView = drawView;
		this.board = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		drawView.setBoard(board);
	}

	/** 笔尖为 brush 的形状（按其透明度），颜色为 color */
	public void creatDrawPainter(DrawAttribute.DrawStatus status, Bitmap brush, int color) {
		Bitmap tip = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_IN keeps the brush's alpha but replaces its color, so a brush image of any color
		// becomes a solid tip of the same shape.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(tip).drawBitmap(brush, 0, 0, paint);
		drawView.setBrush(tip);
	}

	public Bitmap getBitmap() {
		return board;
	}
}

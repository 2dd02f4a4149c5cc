/*
 * Records finger strokes into one Path and draws it with one shared Paint. Because of this, a
 * width or color change restyles the whole signature, not only later strokes. save renders the
 * view, including its background, into a bitmap of the view's current size and writes it as a new
 * PNG. The file name is timestamped, so saves never overwrite each other.
 */
package com.peldelia.emp.client.core.handwritten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.mobile.client.drawpicture.js.photosdk.utils.FileUtils;

import java.io.File;

/**
 * 手写签名板：手指书写，lineWidth为笔宽（dp，默认3），lineColor为笔色（默认黑色）；
 * clear()清空，save()把签名（连同背景）存为png并返回路径
 */
public class NativeSignature extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private SignView signView;

	public NativeSignature(BaseActivity context) {
		super(context);
		this.setType("emp-signature");
	}

	@Override
	public void creatUi() {
		signView = new SignView(context);
		setNativeWidget(signView);
	}

	@Override
	public void render() {
		super.render();
		setLineWidth(getFinalProperty("lineWidth"));
		setLineColor(getFinalProperty("lineColor"));
	}

	public void setLineWidth(String width) {
		// When width is empty, "3" is passed instead.
		signView.paint.setStrokeWidth(Tools.dip2px(context, Tools.isStrEmpty(width) ? "3" : width));
	}

	public void setLineColor(String color) {
		if (!Tools.isStrEmpty(color)) {
			// With an empty color, the previous or default black color is kept.
			signView.paint.setColor(Color.parseColor(color));
		}
	}

	public void clear() {
		signView.path.reset();
		signView.invalidate();
	}

	/** 保存到应用的图片目录，失败时返回null */
	public String save() {
		// The bitmap matches the laid-out size, so the view must have been measured. A zero width
		// or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(signView.getWidth(), signView.getHeight(), Bitmap.Config.ARGB_8888);
		// View.draw paints the background as well as onDraw, which is why the saved image includes
		// it.
		signView.draw(new Canvas(bitmap));
		String path = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"signature-" + System.currentTimeMillis() + ".png").getAbsolutePath();
		return FileUtils.writeImage(bitmap, path, 100) ? path : null;
	}

	private static class SignView extends View {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * One path holds every stroke since the last clear.
		 */
		final Path path = new Path();

		SignView(Context context) {
			super(context);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setColor(Color.BLACK);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				// Each new touch starts a separate subpath, so strokes are not joined to each
				// other.
				path.moveTo(e.getX(), e.getY());
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
				// ACTION_UP adds no point, so the stroke ends at the last move position.
				path.lineTo(e.getX(), e.getY());
			}
			invalidate();
			return true;
		}
	}
}

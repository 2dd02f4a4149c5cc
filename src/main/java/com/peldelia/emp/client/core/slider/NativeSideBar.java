/*
 * Works as a vertical letter-index widget. A custom View draws 27 labels in equal slots and maps
 * each touch's y position to a slot. When the slot changes during a press, setValue stores the
 * letter, redraws, fires the script's onChange with the old and new letter, and scrolls the
 * NativeListView named by listId to that letter. creatUi must run before render or setValue,
 * because both use letterView.
 */
package com.peldelia.emp.client.core.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 字母索引条：竖排A-Z和#，手指按到字母时触发onChange(上次的字母,字母)，
 * 并让listId指定的NativeListView（enableSideBar为true）跳到该字母；color为字母颜色
 */
public class NativeSideBar extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	/**
	 * The order of these 27 labels sets both the drawing order and the hit-testing order, because
	 * slot i holds LETTERS[i].
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	/**
	 * Current selection. It stays null until the first touch or the first setValue call.
	 */
	private String letter;
	private LetterView letterView;

	public NativeSideBar(BaseActivity context) {
		super(context);
		this.setType("emp-sideBar");
	}

	@Override
	public void creatUi() {
		letterView = new LetterView(context);
		setNativeWidget(letterView);
	}

	@Override
	public void render() {
		super.render();
		// The color is only overridden when the property is non-empty. Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		if (!Tools.isStrEmpty(getFinalProperty("color"))) {
			letterView.paint.setColor(Color.parseColor(getFinalProperty("color")));
		}
	}

	@Override
	public String getValue() {
		return letter;
	}

	/** 选中字母：回调脚本并让绑定的列表跳过去 */
	@Override
	public void setValue(String value) {
		// The previous letter is captured before it is overwritten, so the onChange callback
		// receives both values.
		String old = letter;
		letter = value;
		letterView.invalidate();
		EventManager.callBack(context, getModelId() + "onChange", old, value);
		IModel list = context.getObjectByKey(getFinalProperty("listId"));
		// Other model types, or a list with its side bar disabled, get no scrolling; the callback
		// has already fired by then.
		if (list instanceof NativeListView && ((NativeListView) list).getEnableSideBar()) {
			((NativeListView) list).setSelection(value);
		}
	}

	private class LetterView extends View {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boolean pressed;
		String touched;

		LetterView(Context context) {
			super(context);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.parseColor("#666666"));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float h = getHeight() / (float) LETTERS.length();
			// Text size is 80% of the smaller of the slot height and the view width, so labels fit
			// in narrow and short strips alike.
			paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
			// The base color is saved because the highlight temporarily changes the shared paint.
			// It is restored after the loop, otherwise the highlight color would stick.
			int color = paint.getColor();
			for (int i = 0; i < LETTERS.length(); i++) {
				String s = LETTERS.substring(i, i + 1);
				paint.setColor(pressed && s.equals(letter) ? Color.parseColor("#3399FF") : color);
				// Places the baseline at 0.8 of each slot's height, so the glyph sits inside slot
				// i.
				canvas.drawText(s, getWidth() / 2f, h * (i + 0.8f), paint);
			}
			paint.setColor(color);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				// Clearing the letter on DOWN lets a new press on the same letter fire setValue
				// again.
				touched = null;
			}
			// pressed is true for DOWN and MOVE, and false once the gesture ends with UP or
			// CANCEL.
			pressed = e.getAction() != MotionEvent.ACTION_UP && e.getAction() != MotionEvent.ACTION_CANCEL;
			// Example: height 540 and y 100 give 100/540*27 = 5, which is "F". Dragging above or
			// below the view gives an index outside 0..26, and the check below ignores it.
			int i = (int) (e.getY() / getHeight() * LETTERS.length());
			// 一次按下的过程中，字母变了才选中
			if (pressed && i >= 0 && i < LETTERS.length() && !LETTERS.substring(i, i + 1).equals(touched)) {
				touched = LETTERS.substring(i, i + 1);
				setValue(touched);
			}
			invalidate();
			// The event is always consumed, so the view keeps receiving MOVE and UP events for the
			// whole gesture.
			return true;
		}
	}
}

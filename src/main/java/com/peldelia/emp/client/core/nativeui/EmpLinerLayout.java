/*
 * Linear layout for a panel, with the same touch reporting and move animations as the absolute
 * variant. All touches pass through the TouchEvents helper first, and moves animate the view's
 * translation.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;

import java.util.ArrayList;

/**
 * Panel 的线性布局：回调面板注册的触摸事件，可移动
 */
public class EmpLinerLayout extends LinearLayout implements IMoveable {

	private final TouchEvents touchEvents = new TouchEvents();

	public EmpLinerLayout(Context context, NativePanel panel) {
		super(context);
	}

	/** 列表对象由面板在 render 末尾填写，这里保存同一个对象 */
	public void addEvents(ArrayList<String> events) {
		// The reference is stored as is, so names the panel adds afterwards are seen on the next
		// touch.
		touchEvents.events = events;
	}

	public void setModelId(String modelId) {
		touchEvents.modelId = modelId;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Reporting the touch does not consume it. Children still get it through the superclass
		// dispatch.
		touchEvents.onTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void moveTo(int x, int y, int during) {
		TouchEvents.move(this, x, y, during);
	}

	@Override
	public void moveToX(int x, int during) {
		TouchEvents.move(this, x, null, during);
	}

	@Override
	public void moveToY(int y, int during) {
		TouchEvents.move(this, null, y, during);
	}
}

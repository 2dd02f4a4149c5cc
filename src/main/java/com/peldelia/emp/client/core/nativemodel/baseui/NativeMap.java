package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/**
 * 地图：没有地图服务，只是一块占位区域，显示中心点的经纬度（latitude、longitude属性）
 */
public class NativeMap extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;

	public NativeMap(BaseActivity context) {
		super(context);
		this.setType("emp-map");
	}

	@Override
	public void creatUi() {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.parseColor("#E8F0E0"));
		// The text is built once at creation; a missing coordinate shows as "null". Later property
		// changes do not update it.
		view.setText(getProperty("latitude") + ", " + getProperty("longitude"));
		setNativeWidget(view);
	}
}

/*
 * Progress bar model. The bar style is chosen from barType when the widget is created, so
 * setProgressBarType has to come before render. render then applies max and value, and getValue
 * reads the bar's current progress.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.widget.ProgressBar;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 进度条：构造信息barType为"horizontal"或"bar"时是横向进度条，否则（包括null）是转圈；value为进度，max默认100
 */
public class NativeProgress extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private ProgressBar progressBar;
	private String barType;

	public NativeProgress(BaseActivity context) {
		super(context);
		this.setType("emp-progress");
	}

	/** ModelFactory在属性之前调用，type可能为null */
	public void setProgressBarType(String type) {
		this.barType = type;
	}

	@Override
	public void creatUi() {
		boolean horizontal = "horizontal".equals(barType) || "bar".equals(barType);
		progressBar = horizontal ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
				: new ProgressBar(context);
		setNativeWidget(progressBar);
	}

	@Override
	public void render() {
		super.render();
		// max is set before value because the bar clamps progress to its max; otherwise value 150
		// with max 200 would be cut to the default 100.
		setMax(getFinalProperty("max"));
		setValue(getProperty("value"));
	}

	public void setMax(String max) {
		if (!Tools.isStrEmpty(max)) {
			progressBar.setMax(Integer.parseInt(max));
		}
	}

	@Override
	public String getValue() {
		return String.valueOf(progressBar.getProgress());
	}

	@Override
	public void setValue(String value) {
		if (!Tools.isStrEmpty(value)) {
			// The value is parsed as a float and then truncated, so "42.7" shows 42.
			progressBar.setProgress((int) Float.parseFloat(value));
		}
	}
}

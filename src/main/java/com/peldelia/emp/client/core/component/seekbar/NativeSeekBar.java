/*
 * Wraps an Android SeekBar as a page widget that reads and writes its value as a decimal string.
 * The onChange event fires once per drag, and only if the drag changed the value.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.widget.SeekBar;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 滑动条：max默认100，value为当前值；拖动结束时触发onChange(旧值,新值)
 */
public class NativeSeekBar extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private SeekBar seekBar;

	public NativeSeekBar(BaseActivity context) {
		super(context);
		this.setType("emp-seekBar");
	}

	@Override
	public void creatUi() {
		seekBar = new SeekBar(context);
		setNativeWidget(seekBar);
	}

	@Override
	public void render() {
		super.render();
		// The max is applied before the value because SeekBar clamps progress to the current max.
		// With max 200 and value 150, the reverse order would clamp the value to the default max
		// of 100.
		setMax(getFinalProperty("max"));
		setValue(getProperty("value"));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private int old;

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// The value at touch start is kept so the end of the drag can compare against it.
				old = bar.getProgress();
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Setting the value in code never fires onChange; only a drag that ends on a new
				// value does.
				if (bar.getProgress() != old) {
					EventManager.callBack(context, getModelId() + "onChange", old, bar.getProgress());
				}
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}
		});
	}

	public void setMax(String max) {
		if (!Tools.isStrEmpty(max)) {
			// A value that is not a number throws NumberFormatException; an empty value leaves the
			// bar unchanged.
			seekBar.setMax(Integer.parseInt(max));
		}
	}

	@Override
	public String getValue() {
		return String.valueOf(seekBar.getProgress());
	}

	@Override
	public void setValue(String value) {
		if (!Tools.isStrEmpty(value)) {
			seekBar.setProgress(Integer.parseInt(value));
		}
	}
}

/*
 * Wraps an inline DatePicker as a page widget whose value is a year-month-day string. The listener
 * is attached after the initial value is set, and it remembers the last reported date. onChange
 * fires only when the date really differs from that remembered value.
 */
package com.peldelia.emp.client.core.datepicker;

import android.widget.DatePicker;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.Locale;

/**
 * 日期选择面板：页面内的DatePicker，value为"yyyy-MM-dd"（默认今天），改变时触发onChange(旧值,新值)
 */
public class NativeDateView extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private DatePicker datePicker;

	public NativeDateView(BaseActivity context) {
		super(context);
		this.setType("emp-dateView");
	}

	@Override
	public void creatUi() {
		datePicker = new DatePicker(context);
		setNativeWidget(datePicker);
	}

	@Override
	public void render() {
		super.render();
		// 先按value定日期（此时没有监听），再用同一日期init挂上监听
		setValue(getProperty("value"));
		datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				new DatePicker.OnDateChangedListener() {
					// This initial value is read when the listener is built, after setValue, so it
					// already holds the page's starting date.
					private String old = getValue();

					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						// updateDate经日历视图会再通知一次同一日期
						String date = getValue();
						// Repeated notices for the same date are dropped by comparing against the
						// last reported string.
						if (!date.equals(old)) {
							EventManager.callBack(context, getModelId() + "onChange", old, date);
							old = date;
						}
					}
				});
	}

	@Override
	public String getValue() {
		// DatePicker months count from 0, so one is added when reading. For example, month index 2
		// is written as "03".
		return String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
				datePicker.getDayOfMonth());
	}

	@Override
	public void setValue(String value) {
		if (!Tools.isStrEmpty(value)) {
			String[] ymd = value.split("-");
			// The month part is reduced by one for DatePicker, so "03" becomes index 2. A value
			// with fewer than three dash-separated parts, or a non-numeric part, throws an
			// exception.
			datePicker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		}
	}
}

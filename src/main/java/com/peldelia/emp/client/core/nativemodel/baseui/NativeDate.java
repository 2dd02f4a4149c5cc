/*
 * A date field shown as label text. A click opens a DatePickerDialog that starts at the current
 * value, or at today when there is none. Picking a date stores it as yyyy-MM-dd and reports
 * onChange to the script, with the value captured when the dialog opened as the old value.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.Tools;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择：显示为文字（NativeLabel的属性），点击弹出DatePickerDialog，value为"yyyy-MM-dd"，选定后触发onChange(旧值,新值)
 */
public class NativeDate extends NativeLabel {

	private static final long serialVersionUID = 1L;

	public NativeDate(BaseActivity context) {
		super(context);
		this.setType("emp-date");
	}

	@Override
	public void creatUi() {
		super.creatUi();
		getNativeWidget().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	/** 弹出日期对话框，初始为当前值，没有值时为今天 */
	public void showDialog() {
		Calendar c = Calendar.getInstance();
		final String old = getValue();
		if (!Tools.isStrEmpty(old)) {
			String[] ymd = old.split("-");
			// The stored value must be three dash-separated numbers. The month is 1-based in the
			// string but 0-based in Calendar, so "03" becomes 2.
			c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// month + 1 turns the picker's 0-based month back into 1-based form, and zero
				// padding keeps the pattern, so month 0 and day 5 give "-01-05". onChange fires
				// even when the same date is picked again.
				String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
				setValue(date);
				EventManager.callBack(context, getModelId() + "onChange", old, date);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}

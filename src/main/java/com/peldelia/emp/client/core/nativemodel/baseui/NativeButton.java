/*
 * A text button: it is set up like the label model but centres its text horizontally and builds an
 * Android Button in place of the label's widget.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.view.Gravity;
import android.widget.Button;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 按钮：与NativeLabel相同的文字属性，原生控件是Button（setDisabled对Button只改可点击状态），点击事件走onClick
 */
public class NativeButton extends NativeLabel {

	private static final long serialVersionUID = 1L;

	public NativeButton(BaseActivity context) {
		super(context);
		this.setType("emp-button");
		this.default_hAlign = Gravity.CENTER_HORIZONTAL;
	}

	@Override
	public void creatUi() {
		Button button = new Button(context);
		// setAllCaps(false) keeps the text as written instead of upper-casing it.
		button.setAllCaps(false);
		setNativeWidget(button);
	}
}

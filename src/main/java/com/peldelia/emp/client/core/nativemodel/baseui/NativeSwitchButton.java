package com.peldelia.emp.client.core.nativemodel.baseui;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 开关：与NativeCheckBox相同（text、value "true"/"false"、onChange），原生控件是Switch
 */
public class NativeSwitchButton extends NativeCheckBox {

	private static final long serialVersionUID = 1L;

	public NativeSwitchButton(BaseActivity context) {
		super(context);
		this.setType("emp-switchButton");
	}

	@Override
	protected CompoundButton createButton() {
		return new Switch(context);
	}
}

/*
 * Check box model whose value is the widget's checked state. render applies the text and the
 * value, then attaches a listener that reports each change to the script as onChange with the old
 * and new strings. Subclasses can change the button type through createButton.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/**
 * 复选框：text为文字，value为"true"/"false"（是否选中），变化时触发onChange(旧值,新值)
 */
public class NativeCheckBox extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	protected CompoundButton button;

	public NativeCheckBox(BaseActivity context) {
		super(context);
		this.setType("emp-checkBox");
	}

	/** 子类换成别的CompoundButton */
	protected CompoundButton createButton() {
		return new CheckBox(context);
	}

	@Override
	public void creatUi() {
		button = createButton();
		setNativeWidget(button);
	}

	@Override
	public void render() {
		super.render();
		setText(getProperty("text"));
		setValue(getProperty("value"));
		// The listener is attached after the first setValue, so loading the initial value doesn't
		// fire onChange.
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				// A two-state toggle has only one possible old value, the negation of the new one:
				// checking gives ("false", "true").
				EventManager.callBack(context, getModelId() + "onChange", String.valueOf(!isChecked), String.valueOf(isChecked));
			}
		});
	}

	public void setText(String text) {
		if (text != null) {
			button.setText(text);
		}
	}

	@Override
	public String getValue() {
		return String.valueOf(button.isChecked());
	}

	@Override
	public void setValue(String value) {
		if (value != null) {
			// Any non-null value other than "true" unchecks the box; null leaves it as it is.
			button.setChecked("true".equals(value));
		}
	}
}

/*
 * Radio group model that builds one RadioButton per item and keeps the selected item's value in
 * the value field. setItems must run before setValue, because setValue looks the value up among
 * the items. The change listener maps the checked id back to its item and reports onChange only
 * when the value actually differs.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 单选组：items同NativeSpinner（字符串或{text,value}），layout为HBox时横排，value为选中项的value，变化时触发onChange(旧值,新值)
 */
public class NativeRadioGroup extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private RadioGroup group;
	private JSONArray items = new JSONArray();

	public NativeRadioGroup(BaseActivity context) {
		super(context);
		this.setType("emp-radioGroup");
	}

	@Override
	public void creatUi() {
		group = new RadioGroup(context);
		setNativeWidget(group);
	}

	@Override
	public void render() {
		super.render();
		// Any layout other than HBox, including none at all, gives a vertical group.
		group.setOrientation("HBox".equals(getFinalProperty("layout")) ? RadioGroup.HORIZONTAL : RadioGroup.VERTICAL);
		setItems(getProperty("items"));
		setValue(getProperty("value"));
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup g, int checkedId) {
				// check()先取消旧选项，此时也会回调旧选项的id，只处理选中的那个
				RadioButton checked = (RadioButton) g.findViewById(checkedId);
				if (checked == null || !checked.isChecked()) {
					return;
				}
				String old = value;
				// The id minus one is the item index, so id 2 maps to items[1].
				value = NativeSpinner.itemValue(items.get(checkedId - 1));
				// setValue stores the new value before calling check, so a change made from code
				// sees the old value equal to the new one and fires nothing.
				if (!value.equals(old)) {
					EventManager.callBack(context, getModelId() + "onChange", old, value);
				}
			}
		});
	}

	/** 每个选项的RadioButton id为序号+1 */
	public void setItems(String json) {
		if (Tools.isStrEmpty(json)) {
			return;
		}
		items = JSONArray.parseArray(json);
		group.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			RadioButton button = new RadioButton(context);
			// Ids start at 1, matching the id minus one lookup in the change listener.
			button.setId(i + 1);
			button.setText(NativeSpinner.itemText(items.get(i)));
			group.addView(button);
		}
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		// A null value, or one that matches no item, changes nothing; the first matching item
		// wins.
		for (int i = 0; value != null && i < items.size(); i++) {
			if (value.equals(NativeSpinner.itemValue(items.get(i)))) {
				this.value = value;
				group.check(i + 1);
				return;
			}
		}
	}
}

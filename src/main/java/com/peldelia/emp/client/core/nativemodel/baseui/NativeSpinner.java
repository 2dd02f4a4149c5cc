package com.peldelia.emp.client.core.nativemodel.baseui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：items为字符串数组或{text,value}对象数组，value为选中项的value，选中变化时触发onChange(旧值,新值)
 */
public class NativeSpinner extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private Spinner spinner;
	private JSONArray items = new JSONArray();

	public NativeSpinner(BaseActivity context) {
		super(context);
		this.setType("emp-spinner");
	}

	/** 选项显示的文字 */
	static String itemText(Object item) {
		return item instanceof JSONObject ? ((JSONObject) item).getString("text") : String.valueOf(item);
	}

	/** 选项的值，没有value时用文字 */
	static String itemValue(Object item) {
		if (item instanceof JSONObject && ((JSONObject) item).containsKey("value")) {
			return ((JSONObject) item).getString("value");
		}
		return itemText(item);
	}

	@Override
	public void creatUi() {
		spinner = new Spinner(context);
		setNativeWidget(spinner);
	}

	@Override
	public void render() {
		super.render();
		setItems(getProperty("items"));
		setValue(getProperty("value"));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String old = value;
				value = itemValue(items.get(position));
				if (!value.equals(old)) {
					EventManager.callBack(context, getModelId() + "onChange", old, value);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setItems(String json) {
		if (Tools.isStrEmpty(json)) {
			return;
		}
		items = JSONArray.parseArray(json);
		List<String> texts = new ArrayList<String>();
		for (Object item : items) {
			texts.add(itemText(item));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, texts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		value = items.isEmpty() ? null : itemValue(items.get(0));
	}

	@Override
	public String getValue() {
		return value;
	}

	/** 按值选中，没有该值时不变 */
	@Override
	public void setValue(String value) {
		for (int i = 0; value != null && i < items.size(); i++) {
			if (value.equals(itemValue(items.get(i)))) {
				this.value = value;
				spinner.setSelection(i);
				return;
			}
		}
	}
}

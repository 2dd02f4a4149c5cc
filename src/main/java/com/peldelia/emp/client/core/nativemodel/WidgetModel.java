/*
 * Holds a widget's data for the native model layer: an id, type, tag, owning BaseActivity and a
 * fastjson properties object. The property getters read only top-level keys and turn any thrown
 * error, including an unset properties object, into null, so callers must check results for null.
 * setProperties has to be called before setProperty, which writes into that same object.
 */
package com.peldelia.emp.client.core.nativemodel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;

public class WidgetModel implements IModel {

	private static final long	serialVersionUID		= -7249603785316006616L;

	protected JSONObject		properties				= null;
	protected JSONObject		defaultProperties		= null;

	protected String			modelId					= null;
	protected String			type					= null;
	protected String			tag						= null;
	protected BaseActivity		context					= null;

	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

	@Override
	public String getModelId() {
		return modelId;
	}

	@Override
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	@Override
	public JSONObject getProperties() {
		return properties;
	}

	@Override
	public void setProperties(JSONObject properties) {
		this.properties = properties;
	}

	/**
	 * 获取指定属性的值，只提供获取一级属性的方法
	 * @param key
	 * @return
	 */
	public String getProperty(String key) {
		String result = null;
		// Any Throwable, such as a NullPointerException when properties is unset, gives null, and
		// a missing key gives null as well.
		try {
			result = properties.getString(key);
		} catch (Throwable e) {
			return null;
		}
		return result;
	}
	
	/**
	 * 获取指定属性的JSONObject对象
	 * @param key
	 * @return
	 */
	public JSONObject getPropertyJSONObject(String key) {
		JSONObject result = null;
		// If the value cannot be converted, the empty catch leaves result at null.
		try {
			result = properties.getJSONObject(key);
		} catch (Throwable e) {
		}
		return result;
	}
	
	/**
	 * 获取指定属性的JSONArray对象
	 * @param key
	 * @return
	 */
	public JSONArray getPropertyJSONArray(String key) {
		JSONArray result = null;
		try {
			result = properties.getJSONArray(key);
		} catch (Throwable e) {
		}
		return result;
	}

	/**
	 * 设置指定属性的值，只提供一级属性的赋值
	 * @param key
	 * @param obj
	 */
	public void setProperty(String key, Object obj) {
		// Only a JSONException is rethrown as a RuntimeException; any other exception propagates
		// unchanged.
		try {
			properties.put(key, obj);
		} catch (JSONException e) {
			throw new RuntimeException("Model's properties is null");
		}
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void setTag(String tag) {
		this.tag = tag;
	}

}

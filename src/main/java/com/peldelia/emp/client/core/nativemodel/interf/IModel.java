package com.peldelia.emp.client.core.nativemodel.interf;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 所有原生对象模型的接口：编号、属性、类型和标签
 */
public interface IModel extends Serializable {

	String getModelId();

	void setModelId(String modelId);

	JSONObject getProperties();

	void setProperties(JSONObject properties);

	String getType();

	void setType(String type);

	String getTag();

	void setTag(String tag);
}

/*
 * Builds an ordered list of form name/value pairs through a static factory. Repeated names are
 * kept as separate entries.
 */
package com.peldelia.emp.client.core.component.net;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 表单提交的键值对参数
 */
public class PostParams {
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	public static PostParams create() {
		return new PostParams();
	}

	public void addParams(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * This returns the internal list itself, so changes the caller makes are seen by this object.
	 */
	public ArrayList<NameValuePair> getParams() {
		return params;
	}
}

/*
 * Every call returns a new RhinoJavascriptEngine, whatever type is passed.
 */
package com.peldelia.emp.client.core.javascriptEngine;

/**
 * 脚本引擎工厂。类型 2 为 Rhino（解释模式），也是 App 使用的唯一类型。
 */
public class JavascriptEngineFactory {

	private JavascriptEngineFactory() {
	}

	public static IJavascriptEngine getInstance(int type) {
		return new RhinoJavascriptEngine();
	}
}

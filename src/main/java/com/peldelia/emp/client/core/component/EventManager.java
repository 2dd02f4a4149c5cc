/*
 * Builds a JavaScript call string on the calling thread and posts it to the page's UI thread for
 * evaluation. Both callBack overloads end in the string form, while the varargs form and getArgs
 * only serialize values with fastjson.
 */
package com.peldelia.emp.client.core.component;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;

/**
 * 向页面脚本发事件：在页面的引擎上执行 Emp.callBack("key", [参数...])，
 * 由脚本运行 Emp.events[key] 登记的函数。在 UI 线程执行；页面或其引擎已不在时什么也不做。
 */
public class EventManager {

	private EventManager() {
	}

	/**
	 * @param args 现成的 JS 参数数组（如 "[1,\"a\"]"），"" 表示无参数
	 */
	public static void callBack(Activity ctx, String key, String args) {
		// Contexts that are not a BaseActivity are ignored.
		if (!(ctx instanceof BaseActivity)) {
			return;
		}
		final BaseActivity act = (BaseActivity) ctx;
		// The key is JSON-encoded so that quotes stay inside a string literal. For example, key
		// "a" with empty args gives Emp.callBack("a",[]);
		final String script = "Emp.callBack(" + JSON.toJSONString(key) + ","
				+ (args == null || args.length() == 0 ? "[]" : args) + ");";
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IJavascriptEngine engine = act.getJavascriptEngine();
				// 页面销毁后引擎已回到引擎池，可能已绑定到别的页面
				if (engine == null || act.isDestroyed()) {
					return;
				}
				engine.evaluate(script);
			}
		});
	}

	/**
	 * 每个参数以 JSON 写出，组成参数数组
	 */
	public static void callBack(Activity ctx, String key, Object... args) {
		// A single String argument resolves to the other overload and is used as a raw array. Wrap
		// lone strings with getArgs, or pass several values.
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(JSON.toJSONString(args[i]));
		}
		callBack(ctx, key, sb.append(']').toString());
	}

	/**
	 * 一个值的参数数组，如 getArgs("a") 为 ["a"]，getArgs(jsonObject) 为 [{...}]
	 */
	public static String getArgs(Object arg) {
		return "[" + JSON.toJSONString(arg) + "]";
	}
}

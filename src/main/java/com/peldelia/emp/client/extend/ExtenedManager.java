/*
 * Holds two static registries, script strings and name-to-class mappings. loadExtendWidget leaves
 * both empty. Both are plain mutable collections shared by all callers, with no locking.
 */
package com.peldelia.emp.client.extend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扩展控件登记处：extendWidgetJavascript 中的脚本在每个引擎加载系统库后执行，
 * extendWidgetModel 按名字登记扩展的控件模型类（ModelFactory）与桥接类（EmpBridgeManager）。
 */
public class ExtenedManager {

	public static List<String> extendWidgetJavascript = new ArrayList<String>();

	public static Map<String, Class<?>> extendWidgetModel = new HashMap<String, Class<?>>();

	/**
	 * 登记扩展控件。本客户端没有随包的扩展控件，登记表保持为空。
	 */
	public static void loadExtendWidget() {
	}
}

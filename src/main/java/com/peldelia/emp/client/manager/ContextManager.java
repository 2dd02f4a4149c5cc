/*
 * Keeps one AppContext per appId, created on first request and returned again for later requests
 * with the same id. Each AppContext is a string-to-string map. Both maps are plain HashMaps with
 * no locking.
 */
package com.peldelia.emp.client.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 各应用的上下文键值（EmpBridge.get/setContextValue），只在内存中，进程结束即失效。
 */
public class ContextManager {

	private static final Map<String, AppContext> contexts = new HashMap<String, AppContext>();

	public static AppContext getAppContext(String appId) {
		AppContext context = contexts.get(appId);
		// Creating the context on demand means callers never receive null, even for an unknown
		// appId.
		if (context == null) {
			context = new AppContext();
			contexts.put(appId, context);
		}
		return context;
	}

	public static class AppContext {
		private final Map<String, String> values = new HashMap<String, String>();

		public String get(String key) {
			return values.get(key);
		}

		public void set(String key, String value) {
			values.put(key, value);
		}
	}
}

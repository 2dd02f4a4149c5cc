/*
 * Posts script debug data to the configured debug server and returns its reply parsed as JSON.
 */
package com.peldelia.emp.client.uitl.debug;

import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.manager.ConfigManager;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * JS 调试：把页面脚本的调试数据以 data=... 提交到调试服务器 http://&lt;debugServerUrl&gt;/debug，
 * 返回服务器的 JSON 应答
 */
public class DebugManager {

	public JSONObject debug(String postData) throws Exception {
		HttpClient client = HttpClientFactory.getHttpClient();
		client.setRequestURL("http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/debug");
		// The body is form-style data=<URL-encoded payload>. An empty reply becomes an empty JSON
		// object, while a reply that is not JSON makes the JSONObject constructor throw.
		client.send("data=" + URLEncoder.encode(postData, "UTF-8"), "UTF-8");
		String ret = client.getOutputStream().toString("UTF-8");
		return new JSONObject(ret.length() == 0 ? "{}" : ret);
	}
}

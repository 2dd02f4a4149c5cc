/*
 * Static builders for the JSON result that bridge methods return to scripts. Success carries
 * "success" true and an optional "data" string. Failure carries "success" false and "errMsg".
 */
package com.peldelia.emp.client.core.result;

import com.alibaba.fastjson.JSONObject;

/**
 * 桥接方法返回给脚本的结果，toString() 为 JSON：
 * 成功 {"success":true,"data":...}，失败 {"success":false,"errMsg":...}
 */
public class ResultUtil {

	private ResultUtil() {
	}

	public static JSONObject getSuccessResult() {
		JSONObject result = new JSONObject();
		result.put("success", true);
		return result;
	}

	public static JSONObject getSuccessResult(String data) {
		// The data variant adds "data" to the plain success object. A null data argument is still
		// put under that key.
		JSONObject result = getSuccessResult();
		result.put("data", data);
		return result;
	}

	public static JSONObject getFailureResult(String errMsg) {
		JSONObject result = new JSONObject();
		result.put("success", false);
		result.put("errMsg", errMsg);
		return result;
	}
}

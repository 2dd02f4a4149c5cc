package com.peldelia.emp.client.core;

/**
 * 微信 access_token 接口的应答，由 Gson 解析；errcode 为 null 表示成功
 */
public class WXToken {
	private String access_token;
	private String openid;
	/**
	 * Declared as Object so Gson accepts any JSON type here; a number arrives as a Double.
	 */
	private Object errcode;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public Object getErrcode() {
		return errcode;
	}
}

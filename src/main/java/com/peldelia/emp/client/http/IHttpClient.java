package com.peldelia.emp.client.http;

import java.io.ByteArrayOutputStream;

/**
 * 简单的 POST 请求：设定地址和超时，发送请求体，从 getOutputStream 取应答
 */
public interface IHttpClient {

	/**
	 * send uses whatever URL was set last.
	 */
	void setRequestURL(String url);

	/** 超时秒数 */
	void setTimeout(int seconds);

	/** 以表单方式 POST；失败时应答为空 */
	void send(String body, String charset);

	/** 上次请求的应答内容 */
	ByteArrayOutputStream getOutputStream();
}

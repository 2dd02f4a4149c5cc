/*
 * Wraps one HTTP response's status code, body bytes and charset, and decodes the body to text on
 * demand.
 */
package com.peldelia.emp.client.core.component.net.imple;

import java.io.UnsupportedEncodingException;

/**
 * 一次 HTTP 请求的结果：状态码、返回数据和编码
 */
public class NetResult {
	private int code;
	private byte[] bytes;
	private String charset;

	public NetResult(int code, byte[] bytes, String charset) {
		this.code = code;
		this.bytes = bytes;
		// With no charset reported, UTF-8 is used to decode the body.
		this.charset = charset == null ? "UTF-8" : charset;
	}

	public int getCode() {
		return code;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getCharset() {
		return charset;
	}

	public String getStringData() {
		return getStringDataBycharset(charset);
	}

	public String getStringDataBycharset(String charset) {
		try {
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name falls back to the platform default charset instead of
			// throwing.
			return new String(bytes);
		}
	}

	/** 通道请求是否成功返回 */
	public boolean isCompleted() {
		// Only 200 counts as completed; 206 or any redirect code reads as not completed.
		return code == 200;
	}

	public String getDataString(String charset) {
		return getStringDataBycharset(charset);
	}
}

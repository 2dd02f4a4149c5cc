/*
 * Passes outgoing text through unchanged, and turns received bytes into a string by decoding them
 * as UTF-8.
 */
package com.peldelia.emp.client.core.security;

import java.nio.charset.Charset;

/**
 * 安全通道的编解码。未配置通道密钥（ChannelConfig.isUseChannel 为 false），数据按原文 UTF-8 传送
 */
public class SecurityMananger {

	public static String encode(String text) {
		return text;
	}

	public static String decode(byte[] data) {
		return new String(data, Charset.forName("UTF-8"));
	}
}

/*
 * Reports whether to use the secure channel; it always returns false.
 */
package com.peldelia.emp.client.core.security;

/**
 * 安全通道开关。客户端配置中没有通道密钥，所以不走安全通道
 */
public class ChannelConfig {

	public static boolean isUseChannel() {
		return false;
	}
}

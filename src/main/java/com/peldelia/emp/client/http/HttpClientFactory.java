/*
 * Hands out HttpClient instances, so callers never share a URL or response buffer.
 */
package com.peldelia.emp.client.http;

public class HttpClientFactory {

	/** 每次返回新的客户端 */
	public static HttpClient getHttpClient() {
		return new HttpClient();
	}
}

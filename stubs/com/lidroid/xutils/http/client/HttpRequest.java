// Stand-in for xUtils 2's request type; only the GET method is used (see com.lidroid.xutils.HttpUtils).
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET
	}
}

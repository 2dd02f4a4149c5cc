/*
 * Reads the JVM's http.proxyHost and http.proxyPort system properties into a value object. Each
 * getter returns null when its property is unset.
 */
package com.peldelia.emp.client.core.component.net;

import android.app.Activity;

/**
 * 当前网络接入点的代理设置
 */
public class ConnApn {
	private String proxy;
	private String port;

	public static ConnApn getCurrentApn(Activity activity) {
		ConnApn apn = new ConnApn();
		apn.proxy = System.getProperty("http.proxyHost");
		apn.port = System.getProperty("http.proxyPort");
		return apn;
	}

	public String getProxy() {
		return proxy;
	}

	public String getPort() {
		return port;
	}
}

/*
 * Copies every cookie in an HttpClient CookieStore into the WebView CookieManager under one URL,
 * then flushes it to storage.
 */
package com.peldelia.emp.client.core.component.net;

import android.content.Context;
import android.webkit.CookieManager;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * 把 HttpClient 的 cookie 同步到 WebView
 */
public class ConnCookie {

	public static void syncToWebview(Context context, CookieStore cookieStore, String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Cookie cookie : cookieStore.getCookies()) {
			// Each cookie becomes a Set-Cookie style string. For example, name=v with domain d and
			// path / gives "name=v; domain=d; path=/". Expiry and secure flags are not carried
			// over.
			String value = cookie.getName() + "=" + cookie.getValue();
			if (cookie.getDomain() != null) {
				value += "; domain=" + cookie.getDomain();
			}
			if (cookie.getPath() != null) {
				value += "; path=" + cookie.getPath();
			}
			cookieManager.setCookie(url, value);
		}
		cookieManager.flush();
	}
}

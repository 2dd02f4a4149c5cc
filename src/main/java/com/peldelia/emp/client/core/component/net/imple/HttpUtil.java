/*
 * Lazily builds and caches two process-wide Apache HttpClient instances: a plain one and one whose
 * https scheme uses the factory from SSLSocketFactoryCompat. The getters are synchronized on the
 * class, so concurrent first calls build each client once, and later calls return the same object.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.util.Log;

import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.net.SSLSocketFactoryCompat;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/** 远程联接的服务 */
public class HttpUtil {

	/**
	 * Once built these are never reset, so settings changed on a returned client carry over to all
	 * later users.
	 */
	private static HttpClient httpClient = null;
	private static HttpClient httpsClient = null;

	private static final String PROTOCOL_HTTPS = "https";
	private static final String LOG_TAG = "HttpUtil Https";

	// default private constructor
	private HttpUtil() {
		// to prevent instantiation from outside of the class
		throw new IllegalStateException("Utility class");
	}

	/**
	 * A plain DefaultHttpClient is shared across threads; its params are changed per request by
	 * ConnHttp. Like the https client it needs the thread-safe connection manager.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme(PROTOCOL_HTTPS, SSLSocketFactory.getSocketFactory(), 443));
			// No HttpParams are passed here; ConnHttp.execute sets the connect and socket timeouts
			// on this client before each request.
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(new BasicHttpParams(), schReg), null);
		}
		return httpClient;
	}

	/**
	 * Uses HTTP/1.1, a UTF-8 content charset and Expect: 100-continue; http on port 80 uses the
	 * plain socket factory and https on 443 uses getSSLSocketFactory.
	 */
	public static synchronized HttpClient getHttpsClient() {
		if (httpsClient == null) {
			SSLSocketFactory sf = getSSLSocketFactory();
			final HttpParams httpParams = new BasicHttpParams();
			// 设置HTTP版本
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			HttpProtocolParams.setUseExpectContinue(httpParams, true);
			// 设置连接超时和 Socket 超时
			ConnManagerParams.setTimeout(httpParams, 10000);
			// These 10000 ms timeouts sit in the client's own params, which ConnHttp.execute
			// overwrites per request. The ConnManagerParams pool-wait timeout set just above keeps
			// its 10000 ms.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme(PROTOCOL_HTTPS, sf, 443));
			ClientConnectionManager conManager = new ThreadSafeClientConnManager(httpParams, schReg);
			httpsClient = new DefaultHttpClient(conManager, httpParams);
		}
		return httpsClient;
	}

	/**
	 * If building the custom factory fails it is logged and the default SSLSocketFactory is
	 * returned. A KeyStoreException goes to AppException.raise instead, with the same fallback if
	 * that returns.
	 */
	public static synchronized SSLSocketFactory getSSLSocketFactory() {
		try {
			return SSLSocketFactoryCompat.getSSLSocketFactory();
		} catch (KeyManagementException e) {
			Log.e(LOG_TAG, e.getMessage());
		} catch (UnrecoverableKeyException e) {
			Log.e(LOG_TAG, "a problem occurred while using " + "from the stream");
		} catch (KeyStoreException e) {
			AppException.raise("https something wrong while creating SSLSocketfactory");
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, e.getMessage());
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, "needn't verify the client certificate");
		} catch (IOException e) {
			Log.e(LOG_TAG, "a problem occurred while using " + "from the stream");
		}
		// 自定义工厂创建失败时使用默认工厂
		return SSLSocketFactory.getSocketFactory();
	}
}

/*
 * Implements IHttpClient with a stored URL, a timeout in seconds and one reusable response buffer.
 * send clears the buffer, posts the form-encoded body through HttpUtil's shared client and copies
 * the response body into the buffer. Callers read getOutputStream after send. Any failure is only
 * logged, leaving the buffer empty or partly filled.
 */
package com.peldelia.emp.client.http;

import com.peldelia.emp.client.core.component.net.imple.HttpUtil;
import com.peldelia.emp.client.debug.Log;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;

/**
 * IHttpClient 的实现，用 HttpUtil 的线程安全共享客户端（同时注册了 http 与 https）发送请求
 */
public class HttpClient implements IHttpClient {

	private String url;
	/**
	 * Default of 30 seconds, converted to milliseconds for both the connect and read timeouts.
	 */
	private int timeout = 30;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Override
	public void setRequestURL(String url) {
		this.url = url;
	}

	@Override
	public void setTimeout(int seconds) {
		this.timeout = seconds;
	}

	public void send(String body) {
		send(body, "UTF-8");
	}

	@Override
	public void send(String body, String charset) {
		// Resetting first keeps one response's bytes from mixing with the next, since the same
		// buffer is reused for every call.
		out.reset();
		try {
			HttpPost post = new HttpPost(url);
			// The timeouts are set on this request's own params, so they do not change the shared
			// client. Example: 30 becomes 30000 ms.
			HttpConnectionParams.setConnectionTimeout(post.getParams(), timeout * 1000);
			HttpConnectionParams.setSoTimeout(post.getParams(), timeout * 1000);
			post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			post.setEntity(new StringEntity(body, charset));
			HttpResponse response = HttpUtil.getHttpsClient().execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The body is copied for any status code; the status itself is not exposed.
				entity.writeTo(out);
			}
		} catch (Exception e) {
			Log.e("HttpClient", "请求失败：" + url + " " + e.getMessage());
		}
	}

	@Override
	public ByteArrayOutputStream getOutputStream() {
		return out;
	}
}

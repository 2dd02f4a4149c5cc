/*
 * Abstract base for an HTTP request. It holds the target url, key-value params, optional raw post
 * data or XML packing settings, extra headers and a redirect flag, while subclasses implement
 * execute to send the request and return the response bytes. getFullUrl turns url into an absolute
 * address by resolving relative paths against httpUrl, so setHttpUrl must be called before a
 * relative url can be resolved.
 */
package com.peldelia.emp.client.core.component.net;

import android.content.Context;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.uitl.Log4j;

import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicNameValuePair;

public abstract class Conn {

	public String charset;
	public byte[] bytesData;
	public int statusCode;

	protected String url;
	protected String httpUrl = "";
	protected Context context;
	protected String userAgent;
	protected List<NameValuePair> params; // 键值对参数
	protected boolean postXml = false; // 为true则直接把参数打包成post xml文档
	protected String rootElement = "xml"; // 指定xml的跟元素
	protected String xmlPrefix = "";
	protected JSONArray files; // 上传的文件，关联的控件名name
	protected String postData = null; // 直接post数据
	protected JSONArray heads = new JSONArray(); // 键值对数组加入http head
	boolean enableRedirect = true; // 是否允许重定向，默认值为true

	/**
	 * Sets a fixed mobile browser user agent; params stays null here, so setParams must be called
	 * before addParam or showParams.
	 */
	public Conn(Context context) {
		this.context = context;
		this.userAgent = "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; HTC_DesireS_S510e Build/GRI40) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	}

	/**
	 * Leaves context and userAgent null.
	 */
	public Conn(String url, List<NameValuePair> params) {
		this.url = url;
		this.params = params;
	}

	public Context getContext() {
		return this.context;
	}

	public abstract byte[] execute();

	/**
	 * Returns null; no cookie store is kept at this level.
	 */
	public CookieStore getCookieStore() {
		return null;

	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<NameValuePair> getParams() {
		return this.params;
	}

	public void setParams(List<NameValuePair> value) {
		this.params = value;
	}

	public void addParam(String name, String value) {
		this.params.add(new BasicNameValuePair(name, value));
	}

	public String getOriUrl() {
		return url;
	}

	public String getFullUrl() {
		String result = "";
		// 把相对url变成绝对url
		Log4j.debug("request URL: " + url);
		try {
			// file:, http and https urls are returned unchanged.
			if (url.startsWith("file:") || URLUtil.isHttpUrl(url)
					|| URLUtil.isHttpsUrl(url)) {
				result = url;
			} else {
				URL contextUrl = null;
				if (!this.httpUrl.equals("")) {
					contextUrl = new URL(this.httpUrl);
				}
				String newUrl = URLDecoder.decode(url);
				result = new URL(contextUrl, newUrl).toString();
			}
		} catch (Exception ex) {
			Log4j.debug(ex);
		}

		return result;
	}

	public void setHttpUrl(String value) {
		this.httpUrl = value;
	}

	// Test
	protected void showParams() {
		Log4j.debug("url: " + this.url);
		for (int i = 0; i < this.params.size(); i++) {
			NameValuePair nvp = this.params.get(i);
			Log4j.debug(nvp.getName() + ": " + nvp.getValue());
		}
	}

	/**
	 * Replaces heads as well, so headers set earlier by setPostData are dropped.
	 */
	public void setPostXml(boolean postXml, String rootElement,
			JSONArray heads, String xmlPrefix) {
		this.postXml = postXml;
		this.rootElement = rootElement;
		this.heads = heads;
		this.xmlPrefix = xmlPrefix;
	}

	// 直接post的数据，不是键值对映射参数
	public void setPostData(JSONArray heads, String postData) {
		this.postData = postData;
		this.heads = heads;
	}

	// 设置是否允许重定向
	public void setEnableRedirect(boolean b) {
		this.enableRedirect = b;
	}

	public boolean getEnableRedirect() {
		return this.enableRedirect;
	}
}

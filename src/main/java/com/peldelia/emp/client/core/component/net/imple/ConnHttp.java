/*
 * Sends one HTTP request built from the url, params, files, heads and body settings inherited from
 * Conn, and returns the response body as bytes. execute picks a client, builds the request through
 * getHttpUriRequest and sends it. The request carries an HttpContext bound to the per-site cookie
 * store from CookieStoreManager. getByteData then reads the response, syncs new cookies to the
 * WebView, and on a 301 or 302 either returns the target address or runs execute again against it.
 * Caught failures are logged and passed to AppException.raise.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.app.Activity;
import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.net.Conn;
import com.peldelia.emp.client.core.component.net.ConnApn;
import com.peldelia.emp.client.core.component.net.ConnCookie;
import com.peldelia.emp.client.core.component.net.ConnUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Stream;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.Transcode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求底层实现
 */
public class ConnHttp extends Conn {
	/**
	 * Holds the latest POST built by getHttpUriRequest; each posting branch assigns a new HttpPost
	 * here before filling it, and a GET leaves it unchanged.
	 */
	HttpPost httpPost;// 采用post提交方式
	/**
	 * execute applies this as both the connect and the socket timeout on whichever client it uses,
	 * including the shared HttpUtil clients, so it replaces the 10000 ms values in the https
	 * client's params for every later request too.
	 */
	public static int REQUEST_TIMEOUT = 30 * 1000;// 30秒超时
	String port;
	String server;
	/**
	 * Reset to false at the start of each execute and set to true by getByteData when a response
	 * carries Set-Cookie.
	 */
	boolean isCookieModify;// cookie是否有被修改
	/**
	 * Passed to every client.execute call; getByteData rebinds its cookie store to the new address
	 * before following a redirect.
	 */
	HttpContext httpContext;
	HttpHost targetHost;
	HttpHost proxy = null;

	/**
	 * Starts with an empty parameter list and an empty file array, so getHttpUriRequest skips its
	 * params-or-files branch until something is added.
	 */
	public ConnHttp(Context context, String url) {
		super(context);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		this.url = url;
		this.params = params;
		files = new JSONArray();
		httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, CookieStoreManager.getCookieStore(url));
	}

	/**
	 * Uses the caller's list and array as given; a null files array counts as no files in
	 * hasFiles.
	 */
	public ConnHttp(Context context, String url, ArrayList<NameValuePair> params, JSONArray files) {
		super(context);
		this.url = url;
		this.params = params;
		this.files = files;
		httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, CookieStoreManager.getCookieStore(url));
	}

	/**
	 * An https URL uses the shared HttpUtil.getHttpsClient, postXml over http uses the shared
	 * HttpUtil.getHttpClient, and anything else gets a new AndroidHttpClient that is closed in the
	 * finally block; the shared clients stay open for reuse. After other caught exceptions nothing
	 * is assigned, so null is returned if AppException.raise does not throw.
	 */
	@Override
	public byte[] execute() {
		super.showParams();
		byte[] strPage = null;
		String fullUrl = super.getFullUrl();
		isCookieModify = false;// 是否有保存cookie
		HttpClient client = null;
		try {
			if (fullUrl.startsWith("https:")) {// Https
				client = HttpUtil.getHttpsClient();
			} else {
				if (postXml) {
					client = HttpUtil.getHttpClient();
				} else {
					client = AndroidHttpClient.newInstance(userAgent, context);
				}
			}
			HttpResponse httpResponse;
			try {
				HttpUriRequest httpUriRequest = getHttpUriRequest(fullUrl, params, files);
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, REQUEST_TIMEOUT);
				// setHeader replaces any User-Agent already on the request, including one added
				// from heads inside getHttpUriRequest.
				httpUriRequest.setHeader("User-Agent", "Mozilla/5.0 (Android; U; Android; en-US; rv:0.9.4)");
				// Only when both server and port are non-empty does the request go to targetHost;
				// otherwise the host in the URL is used.
				boolean sign = Tools.isStrEmpty(server) || Tools.isStrEmpty(port);
				if (sign) {// No proxy
					httpResponse = client.execute(httpUriRequest, httpContext);
				} else {
					httpResponse = client.execute(targetHost, httpUriRequest, httpContext);
				}
				// Read from the entity's Content-Type before the body is consumed; missing values
				// become UTF-8.
				charset = ConnHttp.getContentCharSet(httpResponse.getEntity());
				Log4j.debug("==========编码格式" + charset);
				strPage = getByteData(httpResponse, fullUrl);
			} finally {
				if (client instanceof AndroidHttpClient) {
					((AndroidHttpClient) client).close();
				}
			}
		} catch (final NoSuchMethodException e) {
			// Turns NoSuchMethodException into a fixed HTML message returned as the body instead
			// of raising.
			strPage = "<h2>对不起,手机不支持!<br/>(请升级到Android2.2以上版本)</h2>".getBytes();
		} catch (final SSLPeerUnverifiedException e) {
			Log4j.debug(e.getLocalizedMessage());
			AppException.raise("https " + e.getMessage());
		} catch (final SSLHandshakeException e) {
			Log4j.debug(e.getLocalizedMessage());
			AppException.raise("https " + e.getMessage());
		} catch (final Exception e) {
			Log4j.debug(e);
			AppException.raise(e);
		}
		Log4j.debug("返回值:" + strPage);
		return strPage;
	}

	/**
	 * A 200 or any non-redirect status returns the full body and records statusCode. A 301 or 302
	 * returns the Location text when redirects are disabled, or the bytes of a new execute against
	 * it.
	 */
	private byte[] getByteData(HttpResponse httpResponse, String fullUrl) throws IllegalStateException, IOException {
		byte[] strPage;
		// Cookies are synced before the status check, so this happens on redirects and error
		// responses as well.
		if (null != httpResponse.getFirstHeader("Set-Cookie")) {
			isCookieModify = true;
			ConnCookie.syncToWebview(context, CookieStoreManager.getCookieStore(fullUrl), fullUrl);
		}

		statusCode = httpResponse.getStatusLine().getStatusCode();

		if (statusCode == HttpStatus.SC_OK) {
			setHttpUrl(fullUrl);
			HttpEntity entity = httpResponse.getEntity();
			InputStream is = entity.getContent();
			strPage = Stream.inputStream2Bytes(is);
		} else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_MOVED_PERMANENTLY) {
			setHttpUrl(fullUrl);
			String strNewUrl = httpResponse.getFirstHeader("Location").getValue();
			strNewUrl = Transcode.Utf8ToUnicode(strNewUrl);
			Log4j.debug("redirect url: " + strNewUrl);
			if (!getEnableRedirect()) {
				strPage = strNewUrl.getBytes();
			} else {
				// 跳转页使用其url对应的cookiestore
				httpContext.setAttribute(ClientContext.COOKIE_STORE, CookieStoreManager.getCookieStore(strNewUrl));
				// The nested execute rebuilds the full URL, resets isCookieModify and may follow
				// further redirects, one more call deep per hop.
				super.setUrl(strNewUrl);
				strPage = this.execute();
			}
		} else {
			// Error bodies come back as bytes too; callers tell them from a 200 only through
			// statusCode.
			strPage = Stream.inputStream2Bytes(httpResponse.getEntity().getContent());
			Log4j.debug("Error Response: " + statusCode);
		}
		return strPage;
	}

	// 根据url及参数构造HttpServer的请求
	private HttpUriRequest getHttpUriRequest(String strUri, List<NameValuePair> params, JSONArray files)
			throws Exception {
		// Branch order sets the body: a non-null postData wins; otherwise params or files give a
		// POST; with neither, postXml still posts XML, and otherwise a GET is built unless the URL
		// has a "|". The request is returned unsent.
		HttpUriRequest httpUriRequest = null;
		if (postData != null) {
			httpPost = new HttpPost(strUri);
			// A heads entry named exactly "Content-Type" (case-sensitive) suppresses the default
			// JSON type, so a caller sending "text/plain" gets only that header.
			boolean bIsContentType = true;
			if (heads.size() > 0) {
				for (int i = 0; i < heads.size(); i++) {
					if ("Content-Type".equals(heads.getJSONObject(i).getString("name"))) {
						bIsContentType = false;
					}
					httpPost.addHeader(heads.getJSONObject(i).getString("name"), heads.getJSONObject(i).getString(
							"value"));
				}
			}
			StringEntity entity = new StringEntity(postData, "UTF-8");
			httpPost.setEntity(entity);
			if (bIsContentType) {
				httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
			}
			httpUriRequest = httpPost;
		} else if (params.size() > 0 || hasFiles()) {// 有参数,或文件
			this.httpPost = new HttpPost(strUri);
			if (!hasFiles()) {
				// On URLs ending ".ext" or ".biz.mobile", a first parameter named "eos-ext" holds
				// a JSON body that is sent as is, and the other params are dropped. Any other
				// first name form-encodes all params.
				if (strUri.endsWith(".ext") || strUri.endsWith(".biz.mobile")) {
					if ("eos-ext".equals(params.get(0).getName())) {
						StringEntity stringEntity = new StringEntity(params.get(0).getValue(), "UTF-8");
						httpPost.setEntity(stringEntity);
						httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
					} else {
						httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					}
				} else {
					if (postXml) {
						// A non-empty xmlPrefix is put in front verbatim; no Content-Type is set
						// here, so only heads can supply one.
						String xmlResult = JsonUtil.listNameValuePairToXml(params, rootElement);
						if (!Tools.isStrEmpty(xmlPrefix))
							xmlResult = xmlPrefix + "" + xmlResult;
						StringEntity stringEntity = new StringEntity(xmlResult, "UTF-8");
						httpPost.setEntity(stringEntity);
					} else {
						httpPost.addHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
						httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					}
				}

			} else {
				if (strUri.endsWith(".ext") || strUri.endsWith(".biz.mobile")) {
					// 上传二进制文件
					MultipartEntity mEntity = new MultipartEntity();
					// With files on these URLs the first parameter's value must parse as a JSON
					// object. Each key becomes a UTF-8 text part, so {"a":"1","b":"2"} gives parts
					// a and b.
					JSONObject jsonObject = JSON.parseObject(params.get(0).getValue());
					Set<String> keys = jsonObject.keySet();
					for (int i = 0; i < keys.size(); i++) {
						String key = (String) keys.toArray()[i];
						String value = jsonObject.getString(key);
						StringBody par = new StringBody(value, Charset.forName("UTF-8"));
						mEntity.addPart(key, par);
					}

					// Each files entry has "value" as a local file path and "name" as the form
					// field for that file part.
					for (int i = 0; i < files.size(); i++) {
						Log4j.debug("zxf", files.getJSONObject(i).toJSONString());
						File f = new File(files.getJSONObject(i).getString("value"));
						FileBody fileBody = new FileBody(f);
						mEntity.addPart(files.getJSONObject(i).getString("name"), fileBody);
					}
					httpPost.setEntity(mEntity);
				} else {
					MultipartEntity mEntity = new MultipartEntity();
					for (NameValuePair p : this.params) {
						StringBody par = new StringBody(p.getValue(), Charset.forName("UTF-8"));
						mEntity.addPart(p.getName(), par);
					}

					for (int i = 0; i < files.size(); i++) {
						Log4j.debug("zxf", files.getJSONObject(i).toJSONString());
						File f = new File(files.getJSONObject(i).getString("value"));
						FileBody fileBody = new FileBody(f);
						mEntity.addPart(files.getJSONObject(i).getString("name"), fileBody);
					}
					httpPost.setEntity(mEntity);
				}
			}

			// Headers from heads are added after the body is chosen; this branch adds no
			// Content-Type for multipart bodies.
			if (heads != null && heads.size() > 0) {
				for (int i = 0; i < heads.size(); i++) {
					httpPost.addHeader(heads.getJSONObject(i).getString("name"), heads.getJSONObject(i).getString(
							"value"));
				}
			}
			httpUriRequest = httpPost;
		} else {
			// With no params and no files, postXml still sends a POST whose XML is built from the
			// empty list.
			if (postXml) {
				this.httpPost = new HttpPost(strUri);
				String xmlResult = JsonUtil.listNameValuePairToXml(params, rootElement);
				if (!Tools.isStrEmpty(xmlPrefix))
					xmlResult = xmlPrefix + "" + xmlResult;
				StringEntity stringEntity = new StringEntity(xmlResult, "UTF-8");
				httpPost.setEntity(stringEntity);
				if (heads.size() > 0) {
					for (int i = 0; i < heads.size(); i++) {
						httpPost.addHeader(heads.getJSONObject(i).getString("name"), heads.getJSONObject(i).getString(
								"value"));
					}
				}
				httpUriRequest = httpPost;
			} else {
				// A "|" anywhere in the URL turns the GET into a form POST of the query string.
				// split("\\?") expects a "?", or ss[1] throws.
				if (strUri.indexOf('|') >= 0) {// 检查是否为post
					Log4j.debug("(get -> post): " + strUri);
					String[] ss = strUri.split("\\?");
					httpPost = new HttpPost(ss[0]);
					httpPost.addHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
					if (heads.size() > 0) {
						for (int i = 0; i < heads.size(); i++) {
							httpPost.addHeader(heads.getJSONObject(i).getString("name"), heads.getJSONObject(i)
									.getString("value"));
						}
					}
					List<NameValuePair> nps = ConnUtil.getParamsFromQuery(ss[1]);
					httpPost.setEntity(new UrlEncodedFormEntity(nps, HTTP.UTF_8));
					httpUriRequest = httpPost;
				} else {
					HttpGet httpGet = new HttpGet(strUri);
					httpUriRequest = httpGet;
					if (heads.size() > 0) {
						for (int i = 0; i < heads.size(); i++) {
							httpGet.addHeader(heads.getJSONObject(i).getString("name"), heads.getJSONObject(i)
									.getString("value"));
						}
					}
				}
			}
		}
		return httpUriRequest;
	}

	@SuppressWarnings("deprecation")
	private void CheckAndoridProxy(AndroidHttpClient client) {
		// 判断手机设置中，是否通过CMNET,CMWAP,CMNET等接入网络
		String scheme = "";
		targetHost = new HttpHost(scheme, 443, "Https");
		ConnApn ap = ConnApn.getCurrentApn((Activity) context);
		server = ap.getProxy();
		port = ap.getPort();
		boolean sign = Tools.isStrEmpty(server) || Tools.isStrEmpty(port);
		if (!sign) {
			proxy = new HttpHost(server, Integer.parseInt(port));
		}
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	}

	/** 取HTTP响应默认字符集 */
	public static String getContentCharSet(final HttpEntity entity) {
		// For "text/html; charset=GBK" this gives "GBK"; for plain "text/html" it gives null,
		// which falls back to UTF-8.
		String charset = EntityUtils.getContentCharSet(entity);
		if (Tools.isStrEmpty(charset)) {
			// 默认utf-8编码
			charset = HTTP.UTF_8;
		}
		return charset;
	}

	/**
	 * Null and empty arrays both count as no files.
	 */
	public boolean hasFiles() {
		if (files == null || files.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 从URL构造一个key(协议加主机名)
	 */

	private String getUrlKey(String strUrl) {
		URL url = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		String host = url.getHost();
		int pos = strUrl.indexOf("//");
		if (pos >= 0) {
			return strUrl.substring(0, pos) + "//" + host;
		} else {
			return host;
		}
	}
}

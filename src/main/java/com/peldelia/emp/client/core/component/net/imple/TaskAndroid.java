/*
 * Runs one ConnHttp request off the main thread and hands the result to the NetCallBack on the
 * main thread. XML, raw post data and redirect options are stored by the setters. They are copied
 * onto the ConnHttp when the task runs, so they must be set before execute. Any failure during the
 * request yields a null result instead of an exception.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.uitl.Log4j;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 在线程池中执行 ConnHttp 请求，结束后在主线程回调 NetCallBack。
 * 参数依次为 url、键值对参数、上传文件
 */
public class TaskAndroid extends AsyncTask<Object, Void, NetResult> {
	private Context ctx;
	private NetCallBack callBack;
	private boolean postXml;
	private String rootElement;
	private JSONArray xmlHeads;
	private String xmlPrefix;
	private JSONArray heads;
	private String postData;
	private boolean enableRedirect = true;

	public TaskAndroid(Context ctx, NetCallBack callBack) {
		this.ctx = ctx;
		this.callBack = callBack;
	}

	public void setPostXml(boolean postXml, String rootElement, JSONArray heads, String xmlPrefix) {
		this.postXml = postXml;
		this.rootElement = rootElement;
		this.xmlHeads = heads;
		this.xmlPrefix = xmlPrefix;
	}

	public void setPostData(JSONArray heads, String postData) {
		this.heads = heads;
		this.postData = postData;
	}

	public void setEnableRedirect(boolean enableRedirect) {
		this.enableRedirect = enableRedirect;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected NetResult doInBackground(Object... args) {
		try {
			// The execute arguments must be, in order, a String URL, an ArrayList of NameValuePair
			// and a JSONArray of files. A wrong type throws ClassCastException, which ends up as a
			// null result.
			ConnHttp conn = new ConnHttp(ctx, (String) args[0], (ArrayList<NameValuePair>) args[1], (JSONArray) args[2]);
			conn.setPostXml(postXml, rootElement, xmlHeads, xmlPrefix);
			conn.setPostData(heads, postData);
			conn.setEnableRedirect(enableRedirect);
			byte[] data = conn.execute();
			// The status code and charset are read from the connection after execute has filled
			// them.
			return new NetResult(conn.statusCode, data, conn.charset);
		} catch (Throwable e) {
			Log4j.debug(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(NetResult result) {
		callBack.callBack(result);
	}
}

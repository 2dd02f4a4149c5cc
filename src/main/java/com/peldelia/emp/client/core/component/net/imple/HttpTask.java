/*
 * Collects a URL, parameters, files and posting options, then hands them to a TaskAndroid that
 * runs on a shared thread pool and reports to the given NetCallBack. Setters must be called before
 * request, which copies the current values into a new TaskAndroid on every call. Both constructors
 * call AppException.raise when the context or URL is null.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.exception.AppException;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 封装android的AsyncTask请求
 */
public class HttpTask {
	/**
	 * A cached pool puts no cap on concurrent tasks and reuses idle threads across all HttpTask
	 * instances.
	 */
	private static ExecutorService FULL_TASK_EXECUTOR = Executors
			.newCachedThreadPool();
	String url;
	Context ctx;
	ArrayList<NameValuePair> params;
	TaskAndroid taskAndroid;
	JSONArray heads;
	JSONArray files;
	boolean postXml = false;
	private String rootElement = "xml";
	private String xmlPrefix = "";
	private String postData = null;
	boolean enableRedirect = true; 	//允许页面重定向
	
	public HttpTask(Context ctx, String url) {
		if (ctx == null || url == null)
			AppException.raise("创建TaskTrade ctx或url不能为空！");
		this.url = url;
		this.ctx = ctx;
		this.params = new ArrayList<NameValuePair>();
	}

	public HttpTask(Context ctx, String url, ArrayList<NameValuePair> params) {
		if (ctx == null || url == null)
			AppException.raise("创建TaskTrade ctx或url不能为空！");
		this.url = url;
		this.ctx = ctx;
		this.params = params;
	}
	
	/**
	 * setPostData also sets heads; the last call wins, and request passes that one array to both
	 * TaskAndroid setters.
	 */
	public void setPostXml(boolean postXml,String rootElement,JSONArray heads,String xmlPrefix) {
		this.postXml = postXml;
		this.rootElement = rootElement;
		this.heads = heads;
		this.xmlPrefix = xmlPrefix;
	}
	
	
	public void setPostData(JSONArray heads,String postData){
		this.postData=postData;
		this.heads = heads;
	}

	public void setEnableRedirect(boolean b){
		enableRedirect = b;
	}
	
	public void request(NetCallBack callBack) {
		taskAndroid = new TaskAndroid(ctx, callBack);
		taskAndroid.setPostXml(postXml,rootElement,heads,xmlPrefix);
		taskAndroid.setPostData(heads,postData);
		taskAndroid.setEnableRedirect(enableRedirect);
		// The varargs go in the order url, params, files; files stays null unless setFiles was
		// called.
		taskAndroid.executeOnExecutor(FULL_TASK_EXECUTOR, url, params,files);
	}

	public void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}

	public void addParam(String key, String value) {

		this.params.add(new BasicNameValuePair(key, value));
	}

	public JSONArray getFiles() {
		return files;
	}

	public void setFiles(JSONArray files) {
		this.files = files;
	}
}

/*
 * Builds and sends one HTTP request per submit call from settings that script code pushes in
 * through string setters: name/value parameters, headers, upload files, a raw body, XML options,
 * redirect, timeout and the secured flag. submit resolves the action URL and picks how parameters
 * are packed from the action's suffix and the secured and channel settings. It then hands
 * everything to an HttpTask. The asynchronous callback decodes or converts the reply, keeps it in
 * responseText and raises onSuccess or onFailure events named after the model id. Setters must run
 * before submit, since submit reads the fields when it runs.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.net.imple.ConnHttp;
import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.core.security.ChannelConfig;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

public class NativeAjax extends BaseOtherNative {

	private static final long serialVersionUID = 1L;
	private Activity context;
	
	private String action;
	
	private HttpTask task ;
	
	/**
	 * Parameters added by addParam and addParams; they are kept across submits, and submit works
	 * on a copy so per-call keys never land here.
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	
	/**
	 * Filled lazily by getFiles, either from the "files" property or as a new empty array, and
	 * then appended to by addFile.
	 */
	private JSONArray filesUrls =null;
	
	private  boolean secured = false;
	private  boolean postxml = false;
	private  String rootElement="xml";
	private  String xmlPrefix = "" ;
	private String postData=null;
	
	private JSONArray heads = new JSONArray();
	
	/**
	 * Last reply body after decoding or XML conversion; it stays null until the first callback
	 * arrives.
	 */
	private String responseText;
	//是否可重定向
	boolean enableRedirect=true;

	public NativeAjax(Activity context){
		this.context=context;
		this.setSecured("false");
	}
	
	public void setSecured(String secured){
		// parseBoolean returns true only for "true" in any letter case, so null or any other text
		// sets false; setPostXml works the same way.
		boolean b=Boolean.parseBoolean(secured);
		this.secured=b;
	}
	public void setPostXml(String postxml){
		boolean b=Boolean.parseBoolean(postxml);
		this.postxml=b;
	}
	public void setPostXmlRoot(String rootElement){
		// Empty input keeps the previous root element, which starts as "xml".
		if(!Tools.isStrEmpty(rootElement)){
			this.rootElement=rootElement;
		}
	}
	public void setPostXmlPrefix(String xmlPrefix){
		if(!Tools.isStrEmpty(xmlPrefix)){
		this.xmlPrefix=xmlPrefix;
		}
	}
	public void setPostData(String postData){
		if(!Tools.isStrEmpty(postData)){
			this.postData = postData;		
		}
	}
	/**
	 * 设置请求超时时间
	 * @param time
	 */
	public void setTimeout(String time){
		if(!Tools.isStrEmpty(time)){
			// The value is in seconds and is written to a static field of ConnHttp, not to this
			// object: "30" becomes 30000 ms, and non-numeric text throws NumberFormatException.
			int timeout = Integer.parseInt(time);
					ConnHttp.REQUEST_TIMEOUT = timeout*1000;
		}
	}
	
	/**
	 * 是否可重定向
	 * @param b
	 */
	public void setEnableRedirect(String b) {
		if(!Tools.isStrEmpty(b)){
			enableRedirect = Boolean.valueOf(b);
		}
	}
	
	/**
	 * 添加参数
	 * @param param
	 * json字符串形式,例：{"name":"name","value":"admin"}
	 */
	public void addParam(String param) {
		try {
			// A malformed string is printed and dropped; a missing "value" key yields a pair with
			// a null value.
			JSONObject json = JSONObject.parseObject(param);
			String name = json.getString("name");
			String value = json.getString("value");
			params.add(new BasicNameValuePair(name, value));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加请求参数
	 * @param params
	 * json格式的数组 例：[{"name":"name","value":"admin"},{"name":"pwd","value":"456"}]
	 */
	public void addParams(String params){
		
		Log4j.debug("ajax请求参数："+params);
		if(params==null || "".equals(params)){
			return ;
		}else{
			JSONArray jsArray=null;
			
			try {
				jsArray = JSONArray.parseArray(params);
				
				for(int i=0;i<jsArray.size();i++){
					
					// Each element is turned back into text and parsed again so it can be read as
					// a JSONObject.
					JSONObject json = JSONObject.parseObject(jsArray.get(i).toString());
					String name = json.getString("name");
					String value = json.getString("value");
					this.params.add(new BasicNameValuePair(name, value));
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}

	}
	/**
	 * 添加请求的头信息
	 * @param param
	 * json字符串形式,例：{"name":"name","value":"admin"}
	 */
	public void addHeader(String param) {
		if(!Tools.isStrEmpty(param)){
			JSONObject json = JSONObject.parseObject(param);
			// The object is stored as is and later passed to both setPostData and setPostXml on
			// the task.
			heads.add(json);
		}
	}
	/**
	 * 添加请求上传文件
	 * @param param
	 * 请求参数
	 * json字符串形式,例：{"name":"file","value":"/sdcard/DownFile/xxx.jpg"}
	 */
	public void addFile(String param) {
		if(!Tools.isStrEmpty(param)){
			JSONObject json = JSONObject.parseObject(param);
			String value = json.getString("value");
			// The given path is resolved against the install root and written back into the same
			// object before it joins the file list.
			String fileUrl = ResourceManager.getResourcePathFromInstallRoot(value);
			json.put("value", fileUrl);
			getFiles().add(json);
		}
	}
	
	/**
	 * 添加请求文件
	 * @param fileUrls
	 * json格式的数组，每项同addFile的参数 例：[{"name":"file","value":"/sdcard/xxx.png"}]
	 */
	public void addFiles(String  fileUrls){
		if(!Tools.isStrEmpty(fileUrls)){
			JSONArray jsonArray = null;
			try{
				// Parse errors are swallowed, leaving jsonArray null, so bad input adds nothing.
				jsonArray = JSONArray.parseArray(fileUrls);
			}catch(Throwable e){	
			}
			if(jsonArray!=null){
				for(int i=0;i<jsonArray.size();i++){
					addFile(jsonArray.get(i).toString());
				}
			}
		}
		
	}
	
	/**
	 * 将属性files设置在this.filesUrls里
	 * @return
	 */
	private JSONArray getFiles(){
		if(this.filesUrls!=null){
			return filesUrls;
		}else{
			JSONArray files=null;
			try {
				files = getPropertyJSONArray("files");
			} catch (Throwable e) {
			}
			// 没有 files 属性时为 null，addFile 需要一个空数组
			if (files == null) {
				files = new JSONArray();
			}
			this.filesUrls=files;
			return filesUrls;
		}
	}
	
	/**
	 * 设置请求路径
	 * @param action
	 */
	public void setAction(String action) {
		this.action=action;		
	}

	/**
	 * 提交请求
	 * @param param
	 * json字符串形式
	 */
	public void submit(String param) {	
		final String _action = ResourceManager.getRemoteSrc(action);
		ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
		// 本次提交的参数：addParam 添加的参数加上 param，不留到下次提交
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(this.params);

		if(Log.isDebug()){
			android.util.Log.d("ajax", "action:"+_action);
		}
		
		task = new HttpTask(context, _action);
		// The flag is set on the field, so the response callback below also decodes; an action
		// ending in ".biz.mobile" therefore always takes the encrypted "data" path in
		// encode(String).
		if(action.endsWith(".mobile")){
			secured=true;
		}
		// An empty object sends no parameters at all, not even ones from addParam.
		if(!"{}".equals(param)){
			if(action.endsWith(".ext") || action.endsWith(".biz.mobile")){
				// This branch sends only the raw param string: {"a":1} becomes data=<encrypted
				// text> when secured, or eos-ext={"a":1} otherwise, and addParam values are not
				// included.
				_params = encode(param);
				task.setParams(_params);
			}else{
					JSONObject json = JSONObject.parseObject(param);
				
					Iterator<String> keys = json.keySet().iterator();
				
					while(keys.hasNext()){
						String key =keys.next();
						params.add(new BasicNameValuePair(key, json.getString(key)));
					}

					// Without the secure channel, secured only affects how the reply is read,
					// while parameters go out in plain form.
					if(secured){
						if(ChannelConfig.isUseChannel()){
							if(Log.isDebug()){
								android.util.Log.i("ajax", "走安全通道 yes");
							}
							_params = encode(params);
							task.setParams(_params);
						}
						else{
							task.setParams(params);
							if(Log.isDebug()){
								android.util.Log.d("ajax", "不 走安全通道 no");
							}
						}
					}else{

						task.setParams(params);
					}
			}
		}
		
		task.setPostData(heads,postData);
		task.setPostXml(postxml, rootElement,heads,xmlPrefix);
		task.setFiles(getFiles());
		task.setEnableRedirect(enableRedirect);
		task.request(new NetCallBack(){
			@Override
			public void callBack(NetResult result) {
				String args;
				if(result == null){
					// A null result is reported as a timeout with code "403".
					EventManager.callBack(context,getModelId() + "onFailure", "403","The request timed out");
				}else{
					Log4j.debug("ajax请求返回状态码："+result.getCode());
					if("CHANNELTIMEOUT".equals(result.getStringData())){
						EventManager.callBack(context,getModelId() + "onFailure", EventManager.getArgs(""));
					}else{
						String ret;
						if(secured){
							ret = decode(result.getBytes());
						}else{
							ret = result.getStringData();
							// The reply is read again with the charset reported by the result,
							// replacing the first read.
							ret = result.getStringDataBycharset(result.getCharset());
							if(postxml){
								android.util.Log.i("[xml2json-转换前]", ret);
								// "<xml" is tried first, so for <?xml version="1.0"?><xml>... the
								// header is dropped and conversion starts at <xml>. The header
								// position is used only when no "<xml" appears, and a reply with
								// neither tag stays as text.
								int nestTagPosition = ret.indexOf("<xml");
								int headerTagePosition = ret.indexOf("<?xml");
								if(nestTagPosition>-1 || headerTagePosition>-1){
									if(nestTagPosition>-1){
										ret = ret.substring(nestTagPosition);
									}else{
										ret = ret.substring(headerTagePosition);
									}
									ret=JsonUtil.xml2JSON(ret);
								}
							 	
							}	
						}
						if(Log.isDebug()){
							android.util.Log.d("ajax", "responseText:"+ret);
						}
						responseText=ret;
						// Any status other than 200 goes to onFailure with the code and the body,
						// even after a successful decode.
						if(result.getCode()==200){
							args = EventManager.getArgs(ret);
							EventManager.callBack(context, getModelId()+"onSuccess",args);
						}else{
							EventManager.callBack(context, getModelId() + "onFailure", result.getCode(),ret);
						}
					}
				}
				
			}
			
		});
	
	}

	/**
	 * Returns the same value as getResult.
	 */
	public String getResponseText(){
		return responseText;
	}
	
	/**
	 * 获取请求返回数据
	 * @return 返回数据
	 */
	public String getResult() {
		return responseText;
	}
	
	/**
	 * With the channel on, every pair is joined as name=value& and encrypted into a single "data"
	 * pair: [name=admin, pwd=456] becomes "name=admin&pwd=456&" before encoding. With the channel
	 * off, the list is returned unchanged.
	 */
	private ArrayList<NameValuePair> encode(ArrayList<NameValuePair> params){
		if(ChannelConfig.isUseChannel()){
			ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
			StringBuffer sb = new StringBuffer();
			for(NameValuePair p : params){
				sb.append(p.getName()).append("=").append(p.getValue()).append("&");
			}
			String enc = SecurityMananger.encode(sb.toString());
			ret.add(new BasicNameValuePair("data", enc));
			params = ret;
		}
		return params;
	}
	
	private ArrayList<NameValuePair> encode(String params){
		ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
		if(secured){
			String enc = SecurityMananger.encode(params);
			ret.add(new BasicNameValuePair("data", enc));
		}else{
			ret.add(new BasicNameValuePair("eos-ext", params));
		}
		return ret;
	}
	
	private String decode(byte[] message){
		return SecurityMananger.decode(message);
	}
	
	public String getCookies(){
		JSONObject json = new JSONObject();
		// The cookie store is looked up by the resolved action URL, so setAction must have been
		// called first; cookies sharing a name overwrite each other in the JSON, and the last one
		// wins.
		CookieStore cookieStore = CookieStoreManager.getCookieStore(ResourceManager.getRemoteSrc(action));
		List<Cookie> cookies = cookieStore.getCookies();
		for(Cookie cookie : cookies){
			String name = cookie.getName();
			String value = cookie.getValue();
			json.put(name, value);
		}
		return json.toJSONString();
	}
}

/*
 * Pulls changed app files from the debug publishing server and tells the menu page to reload
 * afterwards. updateAllFiles sends every stored app's id and last debug time, while
 * waitingUpdateFile asks only for the pending modified files of one app. Both post through
 * httpSend, download each returned path with Downloader.updateFile, and save the reply's new
 * timestamp through updateConfigTime only when every file of that app downloaded. A failed server
 * request throws out to the caller, whereas a failed file download is only logged so the remaining
 * files still run.
 */
package com.peldelia.emp.client.debug;

import android.net.http.AndroidHttpClient;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreConnectionPNames;

/**
 * <pre>
 * 类描述：   
 *      从发布运行该系统的服务端获取更新文件信息，然后遍历更新文件列表
 *      并下载更新文件
 * </pre>
 */
public class DeployInfo {

	/**
	 * The funcId key and its two values select which file list a request asks for; KEY_TIMESTAMP
	 * is also read back from each response entry.
	 */
	public static final String KEY_FUNCTION = "funcId";
	public static final String KEY_TIMESTAMP = "lastUpdateTime";
	public static final String FUNCTION_ALL = "getUpdateFileList";
	public static final String FUNCTION_ONLY_MODIFY = "getModifyFileList";
	
	private DeployInfo() {
		// do nothing
	}
	
	/**
	 * 描述：updateAllFiles
	 * 函数接口：<br>
	 * 	<li>funcId：getUpdateFileList</li>
	 * 	<li>postData：[{ appId:"", lastUpdateTime:"1111111" }]</li>
	 * 
	 * @throws IOException 
	 * @throws SocketException 
	 * @throws ClientProtocolException 
	 */
	public static void updateAllFiles() throws ClientProtocolException, SocketException, IOException {
		// Returns before any request when no app config is stored, so nothing is posted until some
		// app has been downloaded.
		HashMap<String, AppConfig> appMap = ConfigManager.getAppConfigs();
		if ( appMap == null || appMap.isEmpty() ) {
			// 当前还没有下载过任何应用文件
			return;
		}
		
		// 构建服务端请求数据
		// -->构建所有需要请求的数据包列表
		JSONArray apps = new JSONArray();
		// Builds one {appId, lastUpdateTime} entry per stored app, using the debug time saved
		// after that app's last complete update.
		Iterator<Map.Entry<String, AppConfig>> iter = appMap.entrySet().iterator();
		while ( iter.hasNext() ) {
			Map.Entry<String, AppConfig> entry = iter.next();
			AppConfig config = entry.getValue();
			JSONObject postData = new JSONObject();
			postData.put("appId", config.getAppId());
			postData.put(KEY_TIMESTAMP, config.getDebugTime());
			apps.add(postData);
		}
		
		JSONObject pkg = new JSONObject();
		pkg.put(KEY_FUNCTION, FUNCTION_ALL);
		pkg.put("postData", apps);
		// A non-2xx status, a missing entity or an I/O error throws out of this method; only an
		// empty response body yields null here.
		pkg = DeployInfo.httpSend(pkg);
		if ( pkg == null ) {
			// 发布服务端无待更新文件，或者发布服务端发生异常
			return;
		}
		
		// 构建下载请求列表，即服务端返回需要更新的文件列表
		apps = pkg.getJSONArray("updateFiles");
		if ( apps == null || apps.isEmpty() ) {
			// 当前发布服务器端没有须更新的文件列表；直接返回
			return;
		}

		// Each response entry carries appId, updateFilesPath and lastUpdateTime; an entry with no
		// paths is skipped and its timestamp is left as it was.
		for (int i=0; i<apps.size(); i++) {
			JSONObject app = apps.getJSONObject(i);
			String appId = app.getString("appId");
			JSONArray files = app.getJSONArray("updateFilesPath");
			if ( files == null || files.isEmpty() ) {
				// 该应用没有须更新的文件；跳过
				continue;
			}
			
			// Counts successful downloads for the check below; for example 3 paths with one
			// failure leave updated at 2, the check fails and the stored time is kept.
			int updated = 0;
			for (int j=0; j<files.size(); j++) {
				try {
					Downloader.updateFile(appId, files.getString(j));
					updated++;
				} catch (ClientProtocolException e) {
					Log.e("Download", "文件下载失败：".concat(files.getString(j)));
					Log.w("DebugServices", "下载请求URL不对. " + e.getMessage());
				} catch (SocketException e) {
					Log.e("Download", "文件下载失败：".concat(files.getString(j)));
					Log.e("DebugServices", "Socket连接异常，请检查网络及防火墙设置. " + e.getMessage());
				} catch (IOException e) {
					Log.e("Download", "文件下载失败：".concat(files.getString(j)));
					Log.e("DebugServices", "I/O操作超时或者异常关闭. " + e.getMessage());
				}
			}
			
			// 有文件下载失败时不更新时间戳，下次仍请求这些文件
			if (updated == files.size()) {
				updateConfigTime(appId, app.getString(KEY_TIMESTAMP));
			}
		}

		// 当前页面为菜单页面时通知重新加载
		App app = AppManager.getApp();
		// Runs after all apps are processed, even when some downloads failed; only a top page
		// whose URL contains the menu script path gets message 1.
		if(app.getTop().getPageUrl().contains("/portal/src/_emp__menu.js")){
			Handler handler = AppManager.getHandel();
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 描述：waitingUpdateFile
	 * 函数接口：<br>
	 * 	<li>funcId：getModifyFileList</li>
	 * 
	 * @throws IOException 
	 * @throws SocketException 
	 * @throws ClientProtocolException 
	 */
	public static void waitingUpdateFile() throws ClientProtocolException, SocketException, IOException {
		// Posts only the funcId with no app list; the reply describes a single app through appId,
		// modifyFilesPath and lastUpdateTime.
		JSONObject pkg = new JSONObject();
		pkg.put(KEY_FUNCTION, FUNCTION_ONLY_MODIFY);
		pkg = httpSend(pkg);
		if ( pkg == null ) {
			// 发布服务端无待更新文件，或者发布服务端发生异常
			return;
		}
		
		// 服务端返回需要更新的单个应用的文件
		String appId = pkg.getString("appId");
		JSONArray files = pkg.getJSONArray("modifyFilesPath");
		if ( files == null || files.isEmpty() ) {
			// 当前发布服务器端没有须更新的文件列表；直接返回
			return;
		}
		
		// Uses the same all-or-nothing rule as updateAllFiles: the timestamp is written only when
		// every path downloaded.
		int updated = 0;
		for (int j=0; j<files.size(); j++) {
			try {
				Downloader.updateFile(appId, files.getString(j));
				updated++;
			} catch (ClientProtocolException e) {
				Log.e("Download", "文件下载失败：".concat(files.getString(j)));
				Log.w("DebugServices", "下载请求URL不对. " + e.getMessage());
			} catch (SocketException e) {
				Log.e("Download", "文件下载失败：".concat(files.getString(j)));
				Log.e("DebugServices", "Socket连接异常，请检查网络及防火墙设置. " + e.getMessage());
			} catch (IOException e) {
				Log.e("Download", "文件下载失败：".concat(files.getString(j)));
				Log.e("DebugServices", "I/O操作超时或者异常关闭. " + e.getMessage());
			}
		}
		
		// 有文件下载失败时不更新时间戳，下次全量更新仍请求这些文件
		if (updated == files.size()) {
			updateConfigTime(appId, pkg.getString(KEY_TIMESTAMP));
		}
		
		// 当前页面为菜单页面时通知重新加载
		App app = AppManager.getApp();
		if(app.getTop().getPageUrl().contains("/portal/src/_emp__menu.js")){
			Handler handler = AppManager.getHandel();
			handler.sendEmptyMessage(1);		
			}
	}
	
	

	/**
	 * Posts the package as a form-style body "data=<one-line JSON>" in UTF-8 to the debug server
	 * URL and returns the parsed reply. Each call makes its own client with a 5 s connect and 7 s
	 * read timeout, and the outer finally shuts it down on every path. An empty body returns null,
	 * which both callers treat as nothing to update.
	 */
	private static JSONObject httpSend(JSONObject pkg) throws ClientProtocolException, SocketException, IOException {
		InputStream contentIn = null;
		byte[] buff = new byte[2048];
		StringBuilder strBuilder = new StringBuilder();
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("DemoClient");
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 7000);
		HttpPost postMethod = new HttpPost(DebugServices.getDebugServerUrl());
		String data = "data=" + JsonUtil.toOneLineString(pkg);
		HttpEntity entiy = new StringEntity(data, "UTF-8");
		postMethod.setEntity(entiy);
		try {
			HttpResponse response = httpClient.execute(postMethod);
			int resultCode = response.getStatusLine().getStatusCode();
			// Any status outside 200–299, such as 304 or 404, becomes an IOException that carries
			// the status line.
			if ( resultCode < 200 || resultCode >= 300 ) {
				throw new IOException("更新请求异常：" + response.getStatusLine().toString());
			}
			
			HttpEntity resultEntity = response.getEntity();
			if ( resultEntity == null ) {
				throw new IOException("更新请求未收到任何响应数据");
			}
			
			try {
				contentIn = resultEntity.getContent();
				int length;
				// Reads until the end of the stream; the inner finally closes the stream before
				// the outer finally shuts the client down.
				while( ( length=contentIn.read(buff) ) != -1 ) {
					strBuilder.append(new String(buff, 0, length, Charset.forName("UTF-8")));
				}
			} catch (IllegalStateException e) {
				// An IllegalStateException from getContent is rewrapped, so callers only ever see
				// IOException types.
				throw new IOException("I/O异常关闭", e);
			} catch (IOException e) {
				throw e;
			} finally {
				if ( contentIn != null ) {
					contentIn.close();
				}
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
			httpClient.close();
		}
		
		return strBuilder.length() > 0 ? JSONObject.parseObject(strBuilder.toString()) : null;
	}

	/**
	 * Falls back to reloadAppConfig when getAppConfig returns null, then sets the debug time and
	 * saves the config.
	 */
	private static void updateConfigTime(String appId, String time) {
		AppConfig config = ConfigManager.getAppConfig(appId);
		if ( config == null ) {
			config = ConfigManager.reloadAppConfig(appId);
		}
		config.setDebugTime(time);
		ConfigManager.saveAppConfig(config);
	}
	
	
}

package com.peldelia.emp.client.application.update;

import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.nativemodel.other.NativeInit;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.MD5Util;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.VersionStringComparator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP更新管理类
 *
 */
public class AppUpdateManager {
	/**
	 * Shared by both HTTP requests below; because it is public and mutable, changing it affects
	 * every later call.
	 */
	public static int updateAppTimeout = 10; //超时时间

	/**
	 * 获取更新平台客户端内容,返回服务器将要返回的字符串内容
	 */
	public static String getUpdateClient() {
		// Stays null when the request fails, so callers must treat null as "no answer".
		String rtn = null; //返回值
		try {
			JSONObject datagram = new JSONObject();
			datagram.put("type", "android");
			PostParams params = PostParams.create();
			params.addParams("data", JsonUtil.toOneLineString(datagram));//配置数据
			String postData = JsonUtil.toOneLineString(datagram);
			postData = "data=" + postData;

			// 发送Http请求
			IHttpClient httpClient = HttpClientFactory.getHttpClient();
			httpClient.setRequestURL(ConfigManager.getClientConfig().getAppUrl()
					+ "/mobile/clientUpdate");
			httpClient.setTimeout(updateAppTimeout);
			// The body sent is "data=" followed by the one-line JSON, for example
			// data={"type":"android"}; the PostParams object built above is not what gets sent.
			httpClient.send(postData, "UTF8");

			// The response is read from the client's output buffer and decoded as UTF-8.
			rtn = httpClient.getOutputStream().toString("utf-8");
			Log.d("httpClient", "recived:"+rtn);
		} catch (JSONException e) {

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * 获取更新应用列表信息,返回服务器将要返回的字符串内容
	 *
	 */
	public static String getUpdateAppList() {
		// Returns null on a JSON build error (swallowed silently) and on any other Throwable
		// (stack trace printed).
		String rtn = null; //返回值
		try {
			try {
				HashMap<String, AppConfig> apps = ConfigManager.getAppConfigs();
				// Each locally configured app becomes one entry carrying its version, patch
				// version and both update times, so the server can compare it against its own
				// catalogue.
				Iterator<AppConfig> itr = apps.values().iterator();
				JSONObject jsonObject = null;
				JSONArray array = new JSONArray();
				while (itr.hasNext()) {
					jsonObject = new JSONObject();
					AppConfig app = itr.next();
					jsonObject.put("appId", app.getAppId());
					jsonObject.put("version", app.getAppVersion());
					jsonObject.put("patch", app.getPatchVersion());
					jsonObject.put("updateTime", app.getUpdateTime());
					jsonObject.put("patchUpdateTime", app.getPatchUpdateTime());
					array.put(jsonObject);
				}
				JSONObject datagram = new JSONObject();
				datagram.put("funcId", "getUpdateAppList");
				datagram.put("clientApps", array);
				PostParams params = PostParams.create();
				params.addParams("data", JsonUtil.toOneLineString(datagram));//配置数据
				String postData = JsonUtil.toOneLineString(datagram);
				postData = "data=" + postData;
				IHttpClient httpClient = HttpClientFactory.getHttpClient();
				httpClient.setRequestURL(ConfigManager.getClientConfig().getAppUrl()
						+ "/mobile/appList");
				httpClient.setTimeout(updateAppTimeout);
				httpClient.send(postData, "UTF8");
				// The raw response text is returned unparsed; hasUpdatableApp and doUpdate expect
				// a JSON object with a "clientApps" array.
				rtn = httpClient.getOutputStream().toString("utf-8");
				Log.d("httpClient", "recived:"+rtn);
			} catch (JSONException e) {

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rtn;
	}
	
	/**
	 * 下载文件
	 */
	public static void downFile(String settingURL, File file) throws IOException {
		// Blocks the calling thread until the whole URL is copied into the file; the file's
		// previous contents are replaced.
		FileUtils.copyURLToFile(new URL(settingURL), file);
	}
	
	/**
	 * 判断是否有可更新应用,如果有则返回可更新的信息,如果没有返回null
	 * @return
	 */
	public static JSONArray hasUpdatableApp() {
		String appListStr = getUpdateAppList(); //获取可更新应用
		JSONArray appList = null;
		// A null or empty response skips parsing and returns null, the same result as "nothing to
		// update".
		if (appListStr != null && !"".equals(appListStr)) {
			appList = new JSONArray();
			try {
				JSONArray jsonArray = new JSONObject(appListStr).getJSONArray(
						"clientApps");
				HashMap<String, AppConfig> apps = ConfigManager.getAppConfigs();
				// Nested loop: each server entry is kept once for every local config with an equal
				// appId; entries for apps not installed locally are dropped.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Iterator<AppConfig> itr = apps.values().iterator();
					while (itr.hasNext()) {
						AppConfig app = itr.next();
						// get throws JSONException when a server entry has no appId, and that
						// aborts the whole method with null rather than skipping the entry.
						if (jsonObject.get("appId").equals(app.getAppId())) {
							appList.put(jsonObject);
						}
					}
				}
			} catch (JSONException e) {
				Log.d("updateApp", "更新应用发生错误");
				return null;
			}
			// Returning null instead of an empty array lets callers test only for null.
			if (appList.length() == 0) {
				appList = null;
			}
		} 
		return appList;
	}

	/**
	 * 执行更新应用,更新当次请求获取可更新应用列表
	 *
	 */
	public static void doUpdate(NativeInit init) {
		String appListStr = AppUpdateManager.getUpdateAppList(); //获取可更新应用
		// 解析对应的文件内容
		if (appListStr != null && !"".equals(appListStr)) {
			JSONArray appList = new JSONArray();
			try {
				JSONArray jsonArray = new JSONObject(appListStr).getJSONArray(
						"clientApps");
				HashMap<String, AppConfig> apps = ConfigManager.getAppConfigs();
				JSONObject jsonObject = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					Iterator<AppConfig> itr = apps.values().iterator();
					while (itr.hasNext()) {
						AppConfig app = itr.next();
						if (jsonObject.get("appId").equals(app.getAppId())) {
							appList.put(jsonObject);
						}
					}
				}
			} catch (JSONException e) {
				Log.e("updateApp", "更新应用发生错误");
				// A malformed response stops the whole update; nothing is installed.
				return;
			}
			int length = appList.length();
			for (int i = 0; i < length; i++) {
				JSONObject appInfo;
				try {
					appInfo = appList.getJSONObject(i);
				} catch (JSONException e) {
					Log.e("updateApp", "解析应用更新列表发生错误");
					continue;
				}
				// The catch below covers one app only, so a failure in one app's version or patch
				// step is logged and the loop moves on to the next app.
				try {
					// 检查版本号
					if (canUpdate(appInfo)) {
						// 更新应用
						updateAppVersion(appInfo,init);

						// 更新补丁
						updateAppPatch(appInfo,init);
					} else {
						continue;
					}
				} catch (Throwable e) {
					try {
						Log.e("updateApp", "更新应用失败，应用ID:"
								+ appInfo.getString("appId"));
					} catch (JSONException e1) {
					}
				}
			}
		}
	}

	private static boolean validateMD5(final JSONObject appInfo, final String md5Key, final String url, final String fileName,final String callBackId,BaseActivity context) {
		//验证MD5值（整包用zipPackageMD5，补丁用patchMD5）
		String MD5Value = appInfo.optString(md5Key);
		if(!Tools.isStrEmpty(MD5Value)){
			File file = new File(fileName);
			String value = MD5Util.getMD5(file);
			if(!MD5Value.equals(value)){
				EventManager.callBack(context,callBackId,"[]");
				return false;
			}
		} else if (!url.toLowerCase(Locale.US).startsWith("https://")) {
			// 非https下载又没有MD5值的包无法校验，不安装
			EventManager.callBack(context,callBackId,"[]");
			return false;
		}
		return true;
	}
	
	/**
	 * 执行应用更新
	 * @param appInfo
	 * @param init 
	 * @throws Throwable
	 */
	public static void updateAppVersion(final JSONObject appInfo,
			final NativeInit init) throws Throwable {
		// getString throws if versionUrl is absent; doUpdate's per-app catch absorbs that.
		String versionUrl = appInfo.getString("versionUrl");
		
		if (!Tools.isStrEmpty(versionUrl)) {
			String dir = ResourceManager.getUpdateDir();
			FileUtil.creatDir(dir);
			// Parts are joined with no separator: dir "/upd/", appId "crm" and version "2.0" give
			// "/upd/crm2.0".
			final String fileName = dir + appInfo.getString("appId")+appInfo.getString("version");
			if (versionUrl.startsWith("http://")) {
				try {
					Log.d("updateApp", "保存应用文件:" + fileName);	
					AppUpdateManager.downFile(versionUrl, new File(fileName));
					Log.d("updateApp", "保存应用文件成功");	
					// The failure callback id is the model id plus "onFailure"; the success id
					// below uses "onSuccess".
					if(!AppUpdateManager.validateMD5(appInfo,"zipPackageMD5",versionUrl,fileName,init.getModelId()+ "onFailure",init.getContext())){
						return ;
					}
					AppInstallManager.installApp(appInfo.getString("appId"),fileName);
					EventManager.callBack(init.getContext(),init.getModelId()+ "onSuccess","");
				} catch (Throwable e) {
					// Download, validation and install errors on this path are only logged; no
					// failure callback is sent.
					Log.e("updateApp", "下载文件" + versionUrl + "发生错误",e);
				}
			} else {
				DownFile downFile = new DownFile(init.getContext(), versionUrl, fileName,
						new DownFileProcess() {
	
							@Override
							public void onSuccess(File t) {
								Log.d("updateApp", "保存应用文件成功");	
								try {
									// In the DownFile path validation runs inside the callback,
									// after the file is written.
									if(!AppUpdateManager.validateMD5(appInfo,"zipPackageMD5",versionUrl,fileName,init.getModelId()+ "onFailure",init.getContext())){
										return ;
									}
									AppInstallManager.installApp(appInfo.getString("appId"),fileName);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Reached after a successful install and also when installApp
								// threw JSONException; only a failed MD5 check returns early. The
								// argument is the downloaded file's name.
								EventManager.callBack(init.getContext(),init.getModelId()+ "onSuccess",EventManager.getArgs(t.getName()));
							}
	
							@Override
							public void onFailure(int errorNo, String strMsg) {
								// A download failure is only logged here; the JS side gets no
								// callback.
								Log.d("updateApp", "下载文件" + versionUrl + "发生错误"+strMsg);	
							}
	
							@Override
							public void loading(int totalSize, int currentSize) {
								Log4j.debug("正在下载：" + totalSize + " " + currentSize);
							}
	
						});
				downFile.start();
			}
		}
	}

	/**
	 * 执行应用补丁更新
	 * @param appInfo
	 * @param init 
	 * @throws Throwable
	 */
	public static void updateAppPatch(final JSONObject appInfo,final NativeInit init) throws Throwable {
		String patchUrl = appInfo.getString("patchUrl");
		String appId = appInfo.getString("appId");
		// An empty patchUrl means the server offers no patch, and nothing happens.
		if (!Tools.isStrEmpty(patchUrl)) {
			String dir = ResourceManager.getUpdateDir(); 
			FileUtil.creatDir(dir);
			
			// The patch version is appended to appId, so the file name is distinct from the
			// full-package name whenever the version and patch strings differ.
			final String fileName = dir + appId+ appInfo.getString("patch");
			if (patchUrl.startsWith("http://")) {
				try {
					Log.d("updateApp", "保存补丁文件:" + fileName);
					AppUpdateManager.downFile(patchUrl,
							new File(fileName));
					Log.d("updateApp", "保存补丁文件成功");
					// Patches are checked against "patchMD5" rather than "zipPackageMD5";
					// otherwise the flow is the same as in updateAppVersion.
					if(!AppUpdateManager.validateMD5(appInfo,"patchMD5",patchUrl,fileName,init.getModelId()+ "onFailure",init.getContext())){
						return ;
					}
					AppInstallManager.installAppPatch(appInfo.getString("appId"),fileName);
					EventManager.callBack(init.getContext(),init.getModelId()+ "onSuccess","");
				} catch (Throwable e) {
					Log.e("updateApp", "下载文件" + patchUrl + "发生错误",e);
				}
			} else {
				DownFile downFile = new DownFile(init.getContext(), patchUrl, fileName,
						new DownFileProcess() {
	
							@Override
							public void onSuccess(File t) {
								Log.d("updateApp", "保存应用文件成功");	
								try {
									if(!AppUpdateManager.validateMD5(appInfo,"patchMD5",patchUrl,fileName,init.getModelId()+ "onFailure",init.getContext())){
										return ;
									}
									AppInstallManager.installAppPatch(appInfo.getString("appId"),fileName);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// As in updateAppVersion, onSuccess fires even if installAppPatch
								// threw JSONException.
								EventManager.callBack(init.getContext(),init.getModelId()+ "onSuccess",EventManager.getArgs(t.getName()));
							}
	
							@Override
							public void onFailure(int errorNo, String strMsg) {
								Log.d("updateApp", "下载文件" + patchUrl + "发生错误"+strMsg);	
							}
	
							@Override
							public void loading(int totalSize, int currentSize) {
								Log4j.debug("正在下载：" + totalSize + " " + currentSize);
							}
	
						});
				downFile.start();
			}		
		}
	}

	/**
	 * 检查客户端版本是否满足应用要求的最低版本
	 * @param appInfo
	 * @return
	 * @throws JSONException
	 */
	private static boolean canUpdate(JSONObject appInfo) throws JSONException {
		// Throws JSONException when the entry has no clientLowestVersion; doUpdate's per-app catch
		// then skips that app.
		String needClientVersion = appInfo.getString("clientLowestVersion");
		ClientConfig config = ConfigManager.getClientConfig();
		// A missing client config or an empty current version counts as compatible, and the method
		// returns true.
		if (config != null) {
			String currentClientVersion = config.getClientversion();
			if (!Tools.isStrEmpty(currentClientVersion)) {
				VersionStringComparator comparator = new VersionStringComparator();
				// Update is refused only when the comparator returns exactly 1 for the required
				// version against the current one; every other result allows it.
				if (comparator.compare(needClientVersion, currentClientVersion) == 1) {
					return false;
				}
			}
		}
		return true;
	}
}

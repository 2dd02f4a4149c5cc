package com.peldelia.emp.client.manager;

import android.os.Environment;

import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

/**
 * 资源路径工具类
 */
public class ResourceManager {
	
	/**
	 * All of these stay null until init runs, and string concatenation would then build paths
	 * starting with "null". The setters replace one directory only and do not recompute the ones
	 * derived from it.
	 */
	private static String instRootpath = null;
	private static String instAppDir = null;
	private static String configDir = null;
	private static String docDir = null;
	private static String cacheDir = null;
	private static String logDir = null;
	private static String updateDir = null;
	private static String databaseDir = null;
	private static String downLoadDir = null;
	private static String sdcarDir = null;
	private static String certsDir = null;

	public static final String PUSH_SERVICE_NAME = "com.peldelia.emp.client.core.component.msg.PushService";

	public static final String WATCHDOG_SERVICE_NAME = "com.peldelia.emp.client.core.component.msg.service.WatchDogService";
	/**
	 * 页面未找到时显示的页面脚本
	 */
	public static final String PAGE_NOT_FOUND_SCRIPT = "Emp.page.setId('_body_689170428');var _nav_2023446650=new Emp.Nav({'id':'_nav_2023446650','title':'页面未找到','enableLeft':'true'});Emp.page.add(_nav_2023446650);var _div_687602849=new Emp.Panel({'layout':'VBox','hAlign':'center','width':'360','id':'_div_687602849','vAlign':'middle','height':'640'});_div_687602849.addEvent('onClick',goBack);var _input_1921460207=new Emp.Label({'id':'_input_1921460207','value':'该页面未找到，请检查'});_div_687602849.add(_input_1921460207);var _input_1142751812=new Emp.Label({'id':'_input_1142751812','value':'点击空白处返回上一页'});_div_687602849.add(_input_1142751812);Emp.page.add(_div_687602849);function goBack(){$M.page.goBack()}Emp.page.render();";
	/**
	 * 协议前缀
	 */
	public static final String FILEPrefix = "file://";
	/**
	 * 协议前缀
	 */

	public static final String SDPrefix = "sd://";
	/**
	 * 协议前缀
	 */

	public static final String ASSETSPrefix = "assets://";
	
	/**
	 *  WebView 访问 assets 的路径前缀
	 */
	public static final String WebviewASSETSPrefix = "file:/android_asset/";
	
	/**
	 * 转换源
	 * @param appid
	 * @param skinId
	 * @param dpiMode
	 * @param resourceUrl
	 * @return
	 */
	public static String getResourceAbsPathFormRes(String appid, String skinId,
			String dpiMode, String resourceUrl) {
		if(Tools.isStrEmpty(resourceUrl)){
			return "";
		}
		// Paths already under the data root or external storage are returned unchanged.
		if(resourceUrl.startsWith(FileUtil.dataRoot) || resourceUrl.contains(Environment.getExternalStorageDirectory().toString())){
			
		}else if (resourceUrl.startsWith(SDPrefix) ){
			resourceUrl = resourceUrl.replace(SDPrefix, sdcarDir);
		}else if(resourceUrl.startsWith(FILEPrefix)){
			resourceUrl =  instRootpath + resourceUrl.replace(FILEPrefix, "");
		}else if(resourceUrl.startsWith("/") && !resourceUrl.startsWith("/storage/")){
			
			// Uses the current app id, not the appid argument. Example: "/img/a.png" with skinId
			// "blue" becomes instAppDir + currentId + "/res/skins/blue/img/a.png". The "/storage/"
			// exclusion stops absolute device paths from being treated as skin resources.
			resourceUrl = instAppDir + AppManager.getCurrentAppId() + File.separator+ "res/skins/"+skinId+ resourceUrl;
		}
		return resourceUrl;
	}
	
	/**
	 * 获取应用根目录下的资源路径
	 * @param resourceUrl
	 * @return
	 */
	public static String getResourcePathFromInstallRoot(String resourceUrl){
		if(Tools.isStrEmpty(resourceUrl)){
			return "";
		}
		if (resourceUrl.startsWith(SDPrefix) ){
			resourceUrl = resourceUrl.replace(SDPrefix, sdcarDir);
		}else if(resourceUrl.startsWith(FILEPrefix)){
			resourceUrl =  instRootpath + resourceUrl.replace(FILEPrefix, "");
		}else if(resourceUrl.startsWith("/")){
			// A leading "/" is resolved against the current app's adapted skin through
			// getResourcePathFormRes.
			resourceUrl = getResourcePathFormRes(resourceUrl);
		}else if(!resourceUrl.startsWith(FileUtil.dataRoot) && resourceUrl.contains(Environment.getExternalStorageDirectory().toString())){
			
		}else{
			// 安装目录下的相对路径，如 download/a.doc
			resourceUrl = instRootpath + resourceUrl;
		}
		return resourceUrl;
	}
	
	/**
	 * 根据当前应用的皮肤转换res资源
	 * @param resourceUrl
	 * @return
	 */
	public static String getResourcePathFormRes(String resourceUrl){
		// Looks up the current app's skin and dpi mode and then delegates to
		// getResourceAbsPathFormRes.
		String appId = AppManager.getCurrentAppId();
		return getResourceAbsPathFormRes(appId, AppManager.getAdapteSkin(appId), AppManager.getAdapteDpi(appId), resourceUrl);
	}

	/**
	 * 转换指定应用res/skins/default资源
	 * @param resourceUrl
	 * @return
	 */
	public static String getResourcePathFormRes(String appId, String resourceUrl){
		// resourceUrl should start with a separator, because it is appended directly after
		// "default".
		return instAppDir + appId + File.separator+ "res/skins/"+"default"+ resourceUrl;
	}

	/**
	 * 转换指定应用res/values资源
	 * @param resourceUrl
	 * @return
	 */
	public static String getValuesPathFormRes(String appId, String resourceUrl){
		return instAppDir + appId + File.separator+ "res/values/"+ resourceUrl;
	}

	/**
	 * 转换指定应用res/i18n资源
	 * @param resourceUrl
	 * @return
	 */
	public static String getI18nPathFormRes(String appId, String resourceUrl){
		return instAppDir +appId + File.separator + "res/i18n/"+ resourceUrl;
	}
	
	
	
	/**
	 * Requires a non-empty resourceUrl, since charAt(0) is read before anything else. Only a
	 * leading "/" is rooted at that app's src folder.
	 */
	public static String getResourcePathFromSrc(String appid, String resourceUrl){
		if(resourceUrl.charAt(0) == '/'){
			return instAppDir+ appid +"/src"+ resourceUrl;
		}else{
			return resourceUrl;
		}
	}
	
	/**
	 * 转换src资源
	 * @param resourceUrl
	 * @return
	 */
	public static String getResourcePathFromSrc(String resourceUrl){
		
		if(!Tools.isStrEmpty(resourceUrl)&& resourceUrl.startsWith(SDPrefix)){
			resourceUrl = resourceUrl.replace(SDPrefix, sdcarDir);
		}else if(!Tools.isStrEmpty(resourceUrl)&& resourceUrl.startsWith(FILEPrefix)){
			resourceUrl = "file:" + instAppDir+ AppManager.getCurrentAppId() +"/src"+ resourceUrl.replace("file:/", "");
		}else if(!Tools.isStrEmpty(resourceUrl)&& resourceUrl.startsWith(SDPrefix)){
			resourceUrl = resourceUrl.replace(SDPrefix, sdcarDir);
		}else{
			// Reached with empty input too, where charAt(0) throws.
			if(resourceUrl.charAt(0) == '/'){
				resourceUrl = instAppDir+ AppManager.getCurrentAppId() +"/src"+ resourceUrl;
			}
		}
		return resourceUrl;
	}
	
	/**
	 * 转换src资源（用于webview）
	 * @param resourceUrl
	 * @return
	 */
	public static String getResourcePathFromSrcForWebview(String resourceUrl){
		
		if(!Tools.isStrEmpty(resourceUrl)&& resourceUrl.startsWith("local://")){
			resourceUrl = "file:" + instAppDir+ AppManager.getCurrentAppId() +"/src/"+ resourceUrl.replace("local://", "");
		}else if(!Tools.isStrEmpty(resourceUrl)&& resourceUrl.startsWith(SDPrefix)){
			resourceUrl = resourceUrl.replace(SDPrefix, sdcarDir);
		}else{
			if(resourceUrl.charAt(0) == '/'){
				resourceUrl = instAppDir+ AppManager.getCurrentAppId() +"/src"+ resourceUrl;
			}
		}
		return resourceUrl;
	}
	
	public static String convertToAssetPath(String path){
		return ASSETSPrefix+path.replace(getInstAppDir(), "systemTemplate/apps/");
	}
	
	public static String convertWebviewHtmlToAssetPath(String path){
		// Expects the "file:"-prefixed form that getResourcePathFromSrcForWebview produces, and
		// rewrites it into the WebView asset URL form.
		return WebviewASSETSPrefix+path.replace("file:"+getInstAppDir(), "systemTemplate/apps/");
	}
	
	public static String getRemoteSrc(String remoteUrl){
		// Only site-relative URLs get the configured app URL prepended. Null and absolute URLs
		// pass through unchanged.
		if(remoteUrl != null && remoteUrl.startsWith("/")){
			return ConfigManager.getClientConfig().getAppUrl()+remoteUrl;
		}else{
			return remoteUrl;
		}
	}
	
	public static String convertHtmlFileName(String file){
		// When there is no "/", index is -1, so the prefix is empty and the whole string is
		// treated as the file name.
		int index = file.lastIndexOf("/");
		String newFile;
		// In JS debug mode with a connected debug server, "dir/p.html" maps to
		// "dir/_emp__debug__p.js" if that file exists. Otherwise it falls through to
		// "dir/_emp__p.js". replaceAll changes every "html" in the name, not only the extension.
		if(GlobalManager.isDebugMode && GlobalManager.isJSDebugEnable){
			if(!GlobalManager.isConnectJSDebugServer){
				newFile = file.substring(0,index+1)+"_emp__"
						+ file.substring(index+1).replaceAll("html", "js");
				return newFile;
			}
			newFile = file.substring(0,index+1)+"_emp__"+"debug__"
	                + file.substring(index+1).replaceAll("html", "js");
			File resfile = new File(newFile);
			if(resfile.exists()){
				return newFile;
			}
		}
		newFile = file.substring(0,index+1)+"_emp__"
                + file.substring(index+1).replaceAll("html", "js");
		return newFile;
	}
	
	private String convertToInitDir(){
		return null;
	}

	public static String getInstallRootPath() {
		return instRootpath;
	}

	public static void init(String clientId) {
		// Example: clientId "c1" gives FileUtil.dataRoot + "c1/empInstallRoot/". Every directory
		// below ends with a separator, so callers append names directly.
		instRootpath = FileUtil.dataRoot + clientId + File.separator + "empInstallRoot" + File.separator;
		instAppDir = instRootpath + "apps"+File.separator;
		configDir = instRootpath + "config"+File.separator;
		logDir = instRootpath + "log"+File.separator;
		cacheDir = instRootpath + "temp/cache"+File.separator;
		docDir = instRootpath + "doc"+File.separator;
		updateDir = instRootpath + "update"+File.separator;
		databaseDir = instRootpath + "database"+File.separator;
		// Without an SD card, an SDCARD folder inside the install root stands in for it.
		// downLoadDir follows whichever one was chosen.
		sdcarDir =FileUtil.hasSdCard? FileUtil.SDCardRoot: instRootpath+"SDCARD"+File.separator;
		downLoadDir = sdcarDir + "emp"+File.separator+"downLoad"+File.separator;
		certsDir = instRootpath + "certs" + File.separator;
	}

	public static String getInstAppDir() {
		return instAppDir;
	}

	public static void setInstAppDir(String instAppDir) {
		ResourceManager.instAppDir = instAppDir;
	}

	public static String getConfigDir() {
		return configDir;
	}

	public static void setConfigDir(String configDir) {
		ResourceManager.configDir = configDir;
	}

	public static String getDocDir() {
		return docDir;
	}

	public static void setDocDir(String docDir) {
		ResourceManager.docDir = docDir;
	}

	public static String getCacheDir() {
		return cacheDir;
	}

	public static void setCacheDir(String cacheDir) {
		ResourceManager.cacheDir = cacheDir;
	}

	public static String getLogDir() {
		return logDir;
	}

	public static void setLogDir(String logDir) {
		ResourceManager.logDir = logDir;
	}

	public static String getUpdateDir() {
		return updateDir;
	}

	public static void setUpdateDir(String updateDir) {
		ResourceManager.updateDir = updateDir;
	}

	public static String getDatabaseDir() {
		return databaseDir;
	}

	public static void setDatabaseDir(String databaseDir) {
		ResourceManager.databaseDir = databaseDir;
	}

	public static String getDownLoadDir() {
		return downLoadDir;
	}

	public static void setDownLoadDir(String downLoadDir) {
		ResourceManager.downLoadDir = downLoadDir;
	}

	public static String getSdcarDir() {
		return sdcarDir;
	}

	public static String getCertsDir() {
		return certsDir;
	}

	public static void setCertsDir(String certsDir) {
		ResourceManager.certsDir = certsDir;
	}
	
	
}

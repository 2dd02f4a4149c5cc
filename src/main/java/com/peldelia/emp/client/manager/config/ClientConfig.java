/*
 * Holds the client's startup settings as plain strings, one private field per setting, with
 * getters and setters that store and return values unchanged. Every field is a String, so
 * ConfigUtil.parse can fill any of them: it finds a field by the XML tag's exact name and assigns
 * the tag text through reflection. ConfigUtil.writeXml writes each declared field back out as a
 * tag of the same name. Only two pieces of logic derive anything: getAppUrl joins the application
 * server address, port and project name into a base URL, and hasVerifyServer and getVerifyMode
 * turn the verifyServer text into a boolean.
 */
package com.peldelia.emp.client.manager.config;

import com.peldelia.emp.client.uitl.Tools;

public class ClientConfig{
	
	/**
	 * Every field starts null except verifyServer, so a getter returns null for any setting that
	 * was never set or had no tag in a parsed file. Renaming a field also renames the XML tag that
	 * ConfigUtil reads it from and writes it to, so an existing stored file would stop filling it.
	 */
	private String	clientversion		= null;							// 客户端版本号
	private String	buildversion		= null;
	private String	orientation			= null;							// 客户端屏幕显示方向
	private String	theme				= null;							// 客户端ui主题色
	private String	maxImageCache		= null;							// 客户端图片缓存大小
	private String  maxImageCacheTime   = null;                         // 客户端图片缓存回收时间
	private String	notifyToken			= null;							// 个推 notifyToken
	private String	pageEffectIn		= null;							// 客户端页面切换动效进入
	private String	pageEffectOut		= null;							// 客户端页面切换动效退出
	private String	appServerAddress	= null;							// 应用服务器地址
	private String	appServerPort		= null;							// 应用服务器端口
	private String	appServerName		= null;							// 应用服务器项目名称
	private String	appServerSecurityPort		= null;					// 应用服务器https端口
	private String	appServerSecurityMode		= null;					// 应用服务器是否启用https
	private String	messageServerAddress	= null;						// 消息服务器地址
	private String	messageServerPort		= null;						// 消息服务器端口
	private String	debugServerUrl			= null;						// 调试服务器地址
	private String	debugMode			= null;							// 调试模式
	private String	entryPage			= null;							// 启动入口页面
	private String	entryAppId			= null;							// 启动入口应用Id
	private String entryImage     = null;
	private String verifyServer                 = "false";                     // 是否使用证书验证模式与服务器进行通信，默认不使用
	private String clientCertificateFile        = null;                        // 与服务器通信时，客户的证书文件名，如client.p12
	private String clientAuthPassword           = null;                        // 访问客户证书文件的密码
	private String seqId                        = null;
	private String pageSize                     = null;
	private String showStatusBar				= null;						   // 是否显示状态栏
	private String immersiveStatusBar                         				   // 是否显示沉浸式状态栏
	                                            = null;      
	private String jsDebugEnable                = null;                        // 是否打开js调试
	private String logLevel						= null;						// 日志级别
	private String UMSAgentServerAddress		= null;
	private String UMSAppKey					= null;							// APPKey

	/**
	 * 广告页面图片存储目录
	 * **/
	public String getEntryImage() {
		return entryImage;
	}

	public void setEntryImage(String entryImage) {
		this.entryImage = entryImage;
	}
	
	/**
	 *获取是否显示沉浸式状态栏
	 * @return
	 */
	public String getImmersiveStatusBar() {
		return immersiveStatusBar;
	}
	
	/**
	 *设置是否显示沉浸式状态栏
	 */
	public void setImmersiveStatusBar(String immersiveStatusBar) {
		this.immersiveStatusBar = immersiveStatusBar;
	}
	
	public String getBuildversion() {
		return buildversion;
	}

	public void setBuildversion(String buildversion) {
		this.buildversion = buildversion;
	}

	/**
	 * 获取是否显示状态栏
	 * @return
	 */
	public String getShowStatusBar() {
		return showStatusBar;
	}

	/**
	 * 设置是否显示状态栏
	 */
	public void setShowStatusBar(String showStatusBar) {
		this.showStatusBar = showStatusBar;
	}

	/**
	 * 获取日志级别
	 * @return
	 */
	public String getLogLevel() {
		return logLevel;
	}

	/**
	 * 设置日志级别
	 */
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	/**
	 * 设置U-Mobile服务器地址
	 */
	public void setUMSAgentServerAddress(String UMSAgentServerAddress) {
		this.UMSAgentServerAddress = UMSAgentServerAddress;
	}
	
	/**
	 * 获取U-Mobile服务器地址
	 * @return
	 */
	public String getUMSAgentServerAddress() {
		return UMSAgentServerAddress;
	}
	
	public String getUMSAppKey() {
		return UMSAppKey;
	}

	/**
	 * The parameter is spelled uMSAppKey, so the unqualified UMSAppKey on the left is the field
	 * itself.
	 */
	public void setUMSAppKey(String uMSAppKey) {
		UMSAppKey = uMSAppKey;
	}

	/**
	 * It is declared among the methods but is still a private instance field, so
	 * ConfigUtil.setFieldValue can fill it from a tag of the same name and writeXml writes it out
	 * like the others.
	 */
	private String WXSecret = null;
	public void setWXSecret(String WXSecret) {
		this.WXSecret = WXSecret;		
	}
	public String getWXSecret(){
		return WXSecret;
	}

	public String getClientversion(){
		return clientversion;
	}

	public void setClientversion(String clientversion){
		this.clientversion = clientversion;
	}

	public String getTheme(){
		return theme;
	}

	public void setTheme(String theme){
		this.theme = theme;
	}

	public String getMaxImageCache(){
		return maxImageCache;
	}

	public void setMaxImageCache(String maxImageCache){
		this.maxImageCache = maxImageCache;
	}

	public String getNotifyToken(){
		return notifyToken;
	}

	public void setNotifyToken(String notifyToken){
		this.notifyToken = notifyToken;
	}

	public String getPageEffectIn(){
		return pageEffectIn;
	}

	public void setPageEffectIn(String pageEffectIn){
		this.pageEffectIn = pageEffectIn;
	}

	public String getPageEffectOut(){
		return pageEffectOut;
	}

	public void setPageEffectOut(String pageEffectOut){
		this.pageEffectOut = pageEffectOut;
	}

	public String getAppServerAddress(){
		return appServerAddress;
	}

	public void setAppServerAddress(String appServerAddress){
		this.appServerAddress = appServerAddress;
	}

	public String getAppServerPort(){
		return appServerPort;
	}

	public void setAppServerPort(String appServerPort){
		this.appServerPort = appServerPort;
	}

	public String getAppServerSecurityPort() {
		return appServerSecurityPort;
	}

	public void setAppServerSecurityPort(String appServerSecurityPort) {
		this.appServerSecurityPort = appServerSecurityPort;
	}

	public String getAppServerSecurityMode() {
		return appServerSecurityMode;
	}

	public void setAppServerSecurityMode(String appServerSecurityMode) {
		this.appServerSecurityMode = appServerSecurityMode;
	}

	public String getMessageServerAddress(){
		return messageServerAddress;
	}

	public void setMessageServerAddress(String messageServerAddress){
		this.messageServerAddress = messageServerAddress;
	}

	public String getMessageServerPort(){
		return messageServerPort;
	}

	public void setMessageServerPort(String messageServerPort){
		this.messageServerPort = messageServerPort;
	}
	
	public String getAppServerName(){
		return appServerName;
	}

	public void setAppServerName(String appServerName){
		this.appServerName = appServerName;
	}

	public String getEntryPage(){
		return entryPage;
	}

	public void setEntryPage(String entryPage){
		this.entryPage = entryPage;
	}

	public String getEntryAppId(){
		return entryAppId;
	}

	public void setEntryAppId(String entryAppId){
		this.entryAppId = entryAppId;
	}

	public String getSeqId(){
		return seqId;
	}

	public void setSeqId(String seqId){
		this.seqId = seqId;
	}

	public String getPageSize(){
		return pageSize;
	}

	public void setPageSize(String pageSize){
		this.pageSize = pageSize;
	}
	
	public String getJsDebugEnable() {
		return jsDebugEnable;
	}

	public void setJsDebugEnable(String jsDebugEnable){
		this.jsDebugEnable = jsDebugEnable;
	}
	/**
	 * 获取图片缓存回收时间
	 * @return
	 */
	public String getMaxImageCacheTime(){
		return maxImageCacheTime;
	}
   /**
	* 设置图片缓存回收时间
	* */
	public void setMaxImageCacheTime(String maxImageCacheTime){
		this.maxImageCacheTime = maxImageCacheTime;
	}
	
	/**
	 * 获取应用的地址
	 * @return
	 */
	public String getAppUrl(){
		String protocal = "http://";
		String server = getAppServerAddress();
		String appName = getAppServerName();
		String url = protocal + server;

		String port = getAppServerPort();
		if(server.startsWith("http")){
			url = server;
		}
		url += Tools.isStrEmpty(port) ? "" : ":" + port;
		url += Tools.isStrEmpty(appName) ? "" : "/" + appName;
		return url;
	}
	
	public String getDebugMode() {
		return debugMode;
	}

	public void setDebugMode(String debugMode) {
		this.debugMode = debugMode;
	}

	public String getDebugServerUrl() {
		return debugServerUrl;
	}

	public void setDebugServerUrl(String debugServerUrl) {
		this.debugServerUrl = debugServerUrl;
	}

	
	public String getOrientation(){
		return orientation;
	}

	public void setOrientation(String orientation){
		this.orientation = orientation;
	}

	/**
	 * Always returns "true" or "false", whatever text verifyServer holds.
	 */
	public String getVerifyMode(){
		return String.valueOf(hasVerifyServer());
	}
	
	public boolean hasVerifyServer() {
		// Boolean.valueOf(String) yields true only for "true" in any letter case; null, "yes" or
		// "1" all give false.
		return Boolean.valueOf(verifyServer);
	}

	public void setVerifyServer(String verifyServer) {
		// The value is stored unchecked. For example, setVerifyServer("TRUE") makes
		// hasVerifyServer true and getVerifyMode "true", while setVerifyServer("on") makes
		// hasVerifyServer false and getVerifyMode "false".
		this.verifyServer = verifyServer;
	}

	public String getClientCertificateFile() {
		return clientCertificateFile;
	}

	public void setClientCertificateFile(String clientCertificateFile) {
		this.clientCertificateFile = clientCertificateFile;
	}

	public String getClientAuthPassword() {
		return clientAuthPassword;
	}

	public void setClientAuthPassword(String clientAuthPassword) {
		this.clientAuthPassword = clientAuthPassword;
	}

}

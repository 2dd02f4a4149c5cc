/*
 * Holds per-app configuration fields, all starting as null. appId, the versions and the icon have
 * getters only. The three timestamps also have setters, for recording full installs, patch
 * installs and hot-deploy updates.
 */
package com.peldelia.emp.client.manager.config;

/**
 * 应用配置 apps/<appId>/config/appConfig.xml。与 ClientConfig 一样由 ConfigUtil 按字段名读写，
 * 所以 XML 元素名须与字段名相同，且不能有静态字段。
 */
public class AppConfig {

	/**
	 * Serves as the key in ConfigManager's map; configs where it is null are skipped there.
	 */
	private String appId = null;
	private String appVersion = null;
	private String patchVersion = null;
	private String updateTime = null;			// 整包安装时间
	private String patchUpdateTime = null;		// 补丁安装时间
	private String debugTime = null;			// 热部署最后更新时间
	private String icon = null;					// 图标，res/skins/default 下的路径

	public String getAppId() {
		return appId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getPatchVersion() {
		return patchVersion;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getPatchUpdateTime() {
		return patchUpdateTime;
	}

	public void setPatchUpdateTime(String patchUpdateTime) {
		this.patchUpdateTime = patchUpdateTime;
	}

	public String getDebugTime() {
		return debugTime;
	}

	public void setDebugTime(String debugTime) {
		this.debugTime = debugTime;
	}

	public String getIcon() {
		return icon;
	}
}

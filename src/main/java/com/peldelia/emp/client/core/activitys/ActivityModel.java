/*
 * Mutable record of one page slot: the Activity class behind it, whether it is taken, its type,
 * and the current and previous page addresses.
 */
package com.peldelia.emp.client.core.activitys;

/**
 * 页面槽位：对应的 Activity 类名、是否占用、当前页面地址。
 */
public class ActivityModel {

	private boolean used;
	private String className;
	/**
	 * Fixed at construction, since there is no setter.
	 */
	private String type;
	private String pageUrl;
	private String preUrl;

	public ActivityModel(boolean used, String className, String type) {
		this.used = used;
		this.className = className;
		this.type = type;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getType() {
		return type;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setPreUrl(String preUrl) {
		this.preUrl = preUrl;
	}
}

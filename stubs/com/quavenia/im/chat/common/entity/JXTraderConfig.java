// Stand-in for the chat SDK (no server here): the merchant (suborg) a chat is opened with.
package com.quavenia.im.chat.common.entity;

public class JXTraderConfig {
	private String name;
	private String pid;
	private String logoUrl;
	private String suborgId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getSuborgId() {
		return suborgId;
	}

	public void setSuborgId(String suborgId) {
		this.suborgId = suborgId;
	}
}

/*
 * A plain bean mirroring one row of the notification settings table. DBAdapter fills it from a
 * cursor and reads it back in insertConfig.
 */
package com.peldelia.emp.client.core.component.db;

/**
 * 消息类型的通知配置：点击通知打开的应用和页面
 */
public class MsgConfig {
	private String appId;
	private String url;
	private String msgType;
	private String notifyType;
	/**
	 * Stored and returned as text, with no checks here.
	 */
	private String audio;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	@Override
	public String toString() {
		// Every field is printed, and a null field shows as the word null through string
		// concatenation.
		return "MsgConfig{appId=" + appId + ", url=" + url + ", msgType=" + msgType + ", notifyType=" + notifyType + ", audio=" + audio + "}";
	}
}

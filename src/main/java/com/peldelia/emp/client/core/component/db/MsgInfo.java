/*
 * Holds one push message as plain strings with getters and setters. Nothing is parsed or
 * validated, so each field keeps exactly what its setter received, and an unset field stays null.
 */
package com.peldelia.emp.client.core.component.db;

/**
 * 一条推送消息，msgId 保存服务器的 seqId
 */
public class MsgInfo {
	private String msgId;
	private String type;
	private String alertMsg;
	private String msg;
	/**
	 * The receive time is kept as text, so any ordering or arithmetic on it is up to whoever reads
	 * it.
	 */
	private String rcvTime;
	private String tokenId;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAlertMsg() {
		return alertMsg;
	}

	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRcvTime() {
		return rcvTime;
	}

	public void setRcvTime(String rcvTime) {
		this.rcvTime = rcvTime;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
}

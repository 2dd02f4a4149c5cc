// Stand-in for the chat SDK (no server here): a conversation with one suborg, its messages kept in memory.
package com.quavenia.im.chat.common.message;

import java.util.ArrayList;
import java.util.List;

public class JXConversation {
	private String suborgId;
	private JXMessage.ChatType chatType;
	private String subject;
	private String pid;
	private String logoUrl;
	private int unreadCount;
	private JXMessage.Type messageType;
	private String body = "";
	private long date;
	private List<JXMessage> messages = new ArrayList<>();

	public JXConversation(String suborgId, JXMessage.ChatType chatType) {
		this.suborgId = suborgId;
		this.chatType = chatType;
	}

	/** 记录消息，并更新最后一条消息的摘要 */
	public synchronized void addMessage(JXMessage message) {
		messages.add(message);
		messageType = message.getType();
		body = message instanceof TextMessage ? ((TextMessage) message).getContent() : "";
		date = message.getDate();
	}

	public synchronized List<JXMessage> getAllMessages() {
		return new ArrayList<>(messages);
	}

	public JXMessage.ChatType getChatType() {
		return chatType;
	}

	public String getSuborgId() {
		return suborgId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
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

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	/** 保存未读数（只在内存中） */
	public void updateUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public JXMessage.Type getMessageType() {
		return messageType;
	}

	public String getBody() {
		return body;
	}

	public long getDate() {
		return date;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof JXConversation)) {
			return false;
		}
		JXConversation c = (JXConversation) o;
		return suborgId.equals(c.suborgId) && chatType == c.chatType;
	}

	@Override
	public int hashCode() {
		return suborgId.hashCode() * 31 + chatType.hashCode();
	}
}

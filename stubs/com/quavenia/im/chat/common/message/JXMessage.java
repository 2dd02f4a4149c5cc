// Stand-in for the chat SDK (no server here): a message of a conversation, kept in memory.
package com.quavenia.im.chat.common.message;

import java.util.HashMap;
import java.util.Map;

public class JXMessage {

	public enum Type {
		TEXT, IMAGE, VOICE, VIDEO, NOTIFICATION, FILE, LOCATION, RICHTEXT, EVALUATION
	}

	public enum ChatType {
		CUSTOMER_SERVICE
	}

	private Type type;
	private String suborgId;
	private Map<String, Object> attributes = new HashMap<>();
	private long date = System.currentTimeMillis();
	/** true for a message this user sent */
	private boolean self;

	protected JXMessage(Type type, String suborgId) {
		this.type = type;
		this.suborgId = suborgId;
	}

	public Type getType() {
		return type;
	}

	public String getSuborgId() {
		return suborgId;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public long getDate() {
		return date;
	}

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}
}

// Stand-in for the chat SDK (no server here): keys of JXMessage.getAttributes().
package com.quavenia.im.chat.common.message;

public enum JXMessageAttribute {
	TYPE("type");

	private final String value;

	JXMessageAttribute(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}

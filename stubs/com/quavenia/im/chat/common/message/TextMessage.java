// Stand-in for the chat SDK (no server here): a text message.
package com.quavenia.im.chat.common.message;

public class TextMessage extends JXMessage {
	private String content;

	public TextMessage(String suborgId, String content) {
		super(Type.TEXT, suborgId);
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

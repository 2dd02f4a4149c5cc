// Stand-in for the chat SDK (no server here): an event handed to JXEventListner, its data a JXMessage.
package com.quavenia.im.chat.manager;

public class JXEventNotifier {

	public enum Event {
		MESSAGE_NEW, MESSAGE_REVOKE, MESSAGE_OFFLINE, MESSAGE_PUSH
	}

	private Event event;
	private Object data;

	public JXEventNotifier(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}

// Stand-in for the chat SDK (no server here): listener for SDK events.
package com.quavenia.im.callback;

import com.quavenia.im.chat.manager.JXEventNotifier;

public interface JXEventListner {
	void onEvent(JXEventNotifier eventNotifier);
}

// Stand-in for the chat SDK (no server here): result of sending a message.
package com.quavenia.im.callback;

import com.quavenia.im.chat.common.message.JXMessage;

public interface JXMessageCallback {
	void onSuccess(JXMessage message);

	void onError(JXMessage message, int code, String description);

	void onTransfered(JXMessage message, long totalFileSize, long currentFileSize);
}

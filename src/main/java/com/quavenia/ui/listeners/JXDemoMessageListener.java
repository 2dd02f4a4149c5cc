/*
 * Callback set for a sent message's outcome: success, error with code and text, or transfer
 * progress as total and current file size.
 */
package com.quavenia.ui.listeners;

import com.quavenia.im.chat.common.message.JXMessage;

/**
 * 发送结果，由 JXNotifyManager 转给各界面
 */
public interface JXDemoMessageListener {
	void onSuccess(JXMessage message);

	void onError(JXMessage message, int code, String description);

	void onTransfered(JXMessage message, long totalFileSize, long currentFileSize);
}

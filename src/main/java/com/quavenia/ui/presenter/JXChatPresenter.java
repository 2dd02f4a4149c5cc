/*
 * Chat screen helper that keeps a Context to reach system services; copyTextMessage puts the text
 * on the clipboard as a plain-text clip labelled "text", replacing the current primary clip.
 */
package com.quavenia.ui.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class JXChatPresenter {
	private Context context;

	public JXChatPresenter(Context context) {
		this.context = context;
	}

	/**
	 * 复制文字到剪贴板
	 */
	public void copyTextMessage(String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}

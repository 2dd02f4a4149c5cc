// Stand-in for the chat SDK (no server here): the app key, the same as JXImManager's.
package com.quavenia.im.chat.manager;

public class JXConfigManager {
	private static final JXConfigManager instance = new JXConfigManager();

	public static JXConfigManager getInstance() {
		return instance;
	}

	public String getAppKey() {
		return JXImManager.getInstance().getAppKey();
	}
}

// Stand-in for the chat SDK (no server here): queue state of the user. Nothing queues on this device.
package com.quavenia.im.callback;

public interface JXUserSelfQueueListener {
	void onUserSelfQueueUpdate(String suborgId, int inQueueSize, String queueTips);

	void onUserSelfStatus(String subOrgId, int status, String unavailableTip);

	void onEnded(String suborgId, int reason);
}

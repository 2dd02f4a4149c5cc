/*
 * Receivers implement finishEvent for event codes and return a stored Bundle.
 */
package com.peldelia.emp.client.core;

import android.os.Bundle;

/**
 * EffectEventDriver 通知的监听者（如切换语言后重建页面）。
 */
public interface IEventListener {

	void finishEvent(int eventCode, Object argment);

	Bundle getStoredBundle();
}

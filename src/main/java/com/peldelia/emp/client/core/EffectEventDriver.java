/*
 * Broadcasts event codes and values to statically registered listeners, pruning listeners that are
 * activities already finishing or destroyed.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class EffectEventDriver {

	private EffectEventDriver() {
	}


	private static Set<IEventListener> listeners = new HashSet<>();

	public static void registListener(IEventListener iel) {
		listeners.add(iel);
	}

	public static void fireEvent(int eventCode, Object newValue) {
		// Iterates over an array copy, so listeners can be removed from the set during the loop
		// without breaking iteration.
		for (IEventListener iu : listeners.toArray(new IEventListener[listeners.size()])) {
			// 已销毁或正在结束的Activity监听器不再通知，直接移除
			if (Activity.class.isAssignableFrom(iu.getClass())) {
				if (((Activity) iu).isDestroyed() || ((Activity) iu).isFinishing()) {
					listeners.remove(iu);
					continue;
				}
			}
			iu.finishEvent(eventCode, newValue);
		}
	}

	//1 为切换语言
	public static final int LANGUAGE_EVENT = 1;
}

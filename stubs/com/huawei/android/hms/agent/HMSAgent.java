// Stand-in for Huawei's HMSAgent (HMS push kit glue). There are no Huawei Mobile Services here:
// connecting and asking for a token answer with a failure code, and no token is ever delivered.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

	/** Result code handed to the handlers: HMS is not available on this device. */
	public static final int HMS_NOT_AVAILABLE = -1000;

	public static void init(Application app) {
	}

	public static void connect(Activity activity, ConnectHandler handler) {
		handler.onConnect(HMS_NOT_AVAILABLE);
	}

	public static final class Push {

		public static void getToken(GetTokenHandler handler) {
			handler.onResult(HMS_NOT_AVAILABLE, null);
		}

		public static void enableReceiveNotifyMsg(boolean enable) {
		}

		public static void getPushState() {
		}
	}
}

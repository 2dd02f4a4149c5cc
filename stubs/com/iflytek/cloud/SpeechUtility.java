// Stand-in for the iFlytek speech SDK entry (SpeechUtility); no speech cloud here, so nothing starts.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	/**
	 * An empty body that starts nothing, unlike iFlytek's, which starts its SDK.
	 */
	public static void createUtility(Context context, String params) {
	}
}

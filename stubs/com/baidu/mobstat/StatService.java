// Stand-in for Baidu Mobile Statistics (StatService); no analytics cloud here, so nothing is sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void start(Context context) {
	}
}

/*
 * Logs a warning that a deprecated attribute is in use, under one shared tag.
 */
package com.peldelia.emp.client.core.pulltorefresh.library.internal;

import android.util.Log;

/**
 * Helper methods for the library
 */
public class Utils {
    /**
     * Package-private, so only classes in this package can reuse it.
     */
    static final String LOG_TAG = "pmPullToRefresh";

    public static void warnDeprecation(String depreacted, String replacement) {
        Log.w(LOG_TAG, "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
    }
}

/*
 * Holds the log tag and a debug switch as compile-time constants.
 */
package com.torvatec.pupp.constants;

public class Constants {
    /**
     * 日志tag
     */
    public static final String LOG_TAG = "PUPPPay";
    /**
     * 是否debug模式
     */
    public static final boolean DEBUG = false;
}

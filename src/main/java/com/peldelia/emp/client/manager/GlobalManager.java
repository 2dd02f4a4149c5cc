package com.peldelia.emp.client.manager;

/**
 * 全局状态。调试与日志开关由 ConfigManager.init 从 clientConfig.xml 设置，
 * 尺寸比例由 StartUpActivity 按屏幕计算。
 */
public class GlobalManager {

	/** 设计稿宽度(dp)，高度按屏幕比例算出 */
	public static int baseDpX = 360;
	/**
	 * 0 until StartUpActivity computes it.
	 */
	public static int baseDpY;
	public static float dpProportion = 1f;
	public static float spProportion = 1f;

	public static boolean isDebugMode = false;
	public static boolean isJSDebugEnable = false;
	public static boolean isConnectJSDebugServer = false;
	/**
	 * Used when clientConfig.xml has no numeric logLevel.
	 */
	public static int logLevel = 4;

	/** 应用是否在后台（页面 onPause 后） */
	public static boolean isInBackground = false;
	/** 最近一次 goTo 的页面地址 */
	public static String currUrl;
}

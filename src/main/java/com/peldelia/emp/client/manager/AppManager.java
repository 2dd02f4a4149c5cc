/*
 * Keeps process-wide static state: the App, the current app id, the skin id, a Handler, and the
 * skin chosen for each app. setApp also refreshes FileUtil's storage roots. Changing the skin
 * records it only for the current app; other apps keep their recorded skin until adapte is called
 * for them.
 */
package com.peldelia.emp.client.manager;

import android.os.Handler;
import android.util.DisplayMetrics;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.uitl.FileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前应用、皮肤与刷新 Handler。
 */
public class AppManager {

	private static App app;
	private static String currentAppId;
	private static String currentSkinId = "default";
	private static Handler handel;
	/**
	 * Maps appId to the skin that was current when adapte ran. A missing entry reads as "default".
	 */
	private static final Map<String, String> adapteSkins = new HashMap<String, String>();

	public static App getApp() {
		return app;
	}

	public static void setApp(App app) {
		AppManager.app = app;
		// FileUtil's roots depend on the App's data directory, so they are recomputed as soon as
		// the App is known.
		FileUtil.initRoots();
	}

	public static String getCurrentAppId() {
		return currentAppId;
	}

	public static void setCurrentAppId(String appId) {
		currentAppId = appId;
	}

	/**
	 * 切换皮肤，对当前应用立即生效
	 */
	public static void setCurrentSkinId(String skinId) {
		currentSkinId = skinId;
		// Only the current app picks up the new skin here.
		adapte(currentAppId);
	}

	public static Handler getHandel() {
		return handel;
	}

	public static void setHandel(Handler handler) {
		handel = handler;
	}

	/**
	 * 应用使用当前皮肤（res/skins/<皮肤>）
	 */
	public static void adapte(String appId) {
		adapteSkins.put(appId, currentSkinId);
	}

	public static String getAdapteSkin(String appId) {
		String skin = adapteSkins.get(appId);
		return skin == null ? "default" : skin;
	}

	/**
	 * 按屏幕密度选定的图片目录名
	 */
	public static String getAdapteDpi(String appId) {
		// setApp must have been called first. Example: 240 dpi returns the hdpi name, and 320 dpi
		// falls through to xhdpi.
		int dpi = app.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return Constants.DPI_LDPI;
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return Constants.DPI_MDPI;
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return Constants.DPI_HDPI;
		}
		return Constants.DPI_XHDPI;
	}
}

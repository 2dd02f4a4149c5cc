/*
 * Loads the client configuration and an appId-to-AppConfig map lazily, on first access. init reads
 * clientConfig.xml, copies its debug and log settings into GlobalManager, then scans bundled apps
 * followed by installed apps. Because the installed scan runs second, an installed config replaces
 * a bundled one with the same appId. All accessors except getAppConfig are synchronized on the
 * class; that one reads through the synchronized getAppConfigs. Saving a config writes it to disk
 * and updates the cached copy.
 */
package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 客户端配置 <root>/config/clientConfig.xml 与各应用的 appConfig.xml。
 * 首次读取时加载（配置文件尚未从模板拷出时，ConfigUtil 会等待它出现），所以读取方不会得到 null。
 */
public class ConfigManager {

	/**
	 * Suffix appended to each app directory to find its configuration file.
	 */
	private static final String APP_CONFIG = "/config/appConfig.xml";

	private static ClientConfig clientConfig;
	private static HashMap<String, AppConfig> appConfigs;

	/**
	 * 读取客户端配置，设置调试与日志开关，读取随包(assets)与已安装应用的配置（已安装的优先）
	 */
	public static synchronized void init() {
		ClientConfig config = (ClientConfig) ConfigUtil.parse(ResourceManager.getConfigDir() + "clientConfig.xml",
				ClientConfig.class);
		// Only the exact string "true" turns a flag on; anything else, null included, turns it
		// off.
		GlobalManager.isDebugMode = "true".equals(config.getDebugMode());
		GlobalManager.isJSDebugEnable = "true".equals(config.getJsDebugEnable());
		try {
			// A missing or non-numeric value throws here, and GlobalManager.logLevel then keeps
			// whatever it held before.
			GlobalManager.logLevel = Integer.parseInt(config.getLogLevel().trim());
		} catch (Exception e) {
			// 未配置 logLevel 时保持默认
		}

		// Built in a local map and published only after both scans, so a reload replaces the whole
		// map in one assignment.
		HashMap<String, AppConfig> apps = new HashMap<String, AppConfig>();
		try {
			for (String id : AppManager.getApp().getAssets().list(Constants.ASSETS_APPS_DIR)) {
				// 设备上 list 给出子目录名；Robolectric 给出其下各文件的相对路径，取第一段即应用目录
				putAppConfig(apps, ResourceManager.ASSETSPrefix + Constants.ASSETS_APPS_DIR + "/" + id.split("/")[0] + APP_CONFIG);
			}
		} catch (IOException e) {
			Log.e("config", "读取随包应用配置失败：" + e.getMessage());
		}
		// File.list returns null when the directory does not exist, which the check below covers.
		String[] installed = new File(ResourceManager.getInstAppDir()).list();
		if (installed != null) {
			for (String id : installed) {
				// Runs after the bundled scan, so put() overwrites the bundled entry for the same
				// appId.
				putAppConfig(apps, ResourceManager.getInstAppDir() + id + APP_CONFIG);
			}
		}
		appConfigs = apps;
		clientConfig = config;
	}

	public static synchronized ClientConfig getClientConfig() {
		if (clientConfig == null) {
			// The first read triggers a full init, including the GlobalManager flag updates.
			init();
		}
		return clientConfig;
	}

	public static synchronized void saveClientConfig(ClientConfig config) {
		// The file is written first, then the cache is updated, so later reads see the saved
		// object.
		ConfigUtil.saveXml(ResourceManager.getConfigDir() + "clientConfig.xml", config, "clientConfig");
		clientConfig = config;
	}

	public static synchronized HashMap<String, AppConfig> getAppConfigs() {
		if (appConfigs == null) {
			init();
		}
		return appConfigs;
	}

	public static AppConfig getAppConfig(String appId) {
		// Returns null for an appId with no loaded configuration.
		return getAppConfigs().get(appId);
	}

	/**
	 * 重新读取应用配置（已安装的，没有时随包的），无配置文件时返回 null
	 */
	public static synchronized AppConfig reloadAppConfig(String appId) {
		AppConfig config = loadAppConfig(ResourceManager.getInstAppDir() + appId + APP_CONFIG);
		if (config == null) {
			config = loadAppConfig(ResourceManager.ASSETSPrefix + Constants.ASSETS_APPS_DIR + "/" + appId + APP_CONFIG);
		}
		// When neither file exists the map is left untouched, so a stale cached entry for that
		// appId stays.
		if (config != null) {
			getAppConfigs().put(appId, config);
		}
		return config;
	}

	/**
	 * 写到已安装应用的 config/appConfig.xml
	 */
	public static synchronized void saveAppConfig(AppConfig config) {
		File file = new File(ResourceManager.getInstAppDir() + config.getAppId() + APP_CONFIG);
		// Creates the config directory, so saving also works for an app that has no installed copy
		// yet.
		file.getParentFile().mkdirs();
		ConfigUtil.saveXml(file.getPath(), config, "appConfig");
		getAppConfigs().put(config.getAppId(), config);
	}

	private static void putAppConfig(HashMap<String, AppConfig> apps, String path) {
		AppConfig config = loadAppConfig(path);
		// appId is the map key, so configs without one are skipped.
		if (config != null && config.getAppId() != null) {
			apps.put(config.getAppId(), config);
		}
	}

	private static AppConfig loadAppConfig(String path) {
		InputStream is = null;
		try {
			is = FileUtil.getFileInputStream(path);
			// A missing file gives a null stream and therefore a null config; parse errors are
			// logged and also give null.
			return is == null ? null : (AppConfig) ConfigUtil.parse(is, AppConfig.class);
		} catch (Exception e) {
			Log.e("config", "读取应用配置失败：" + path + " " + e.getMessage());
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Loads per-app translation properties for the device language and serves lookups from them.
 * initValues stores the Context, then walks the configured apps in sorted key order. For each app
 * it resolves a properties file through a fallback chain: res/i18n on disk, then the packaged
 * assets copy, then older res/values names. Each loaded file goes into valuesList under its app
 * id. getLanguageValue later reads that map, so initValues must run first; the private helpers
 * also depend on the Context it sets.
 */
package com.peldelia.emp.client.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class ValuesManager {

	/**
	 * Set only by initValues, and needed for asset access and shared preferences.
	 */
	private static Context context;
	/**
	 * Entries are only added. A second initValues overwrites each app id's entry but keeps apps
	 * that are no longer found.
	 */
	public static HashMap<String, Properties> valuesList = new HashMap<String, Properties>();

	public static void initValues(Context appContext) {
		context = appContext;
		JSONArray apps = getAllApps();
		for (int i = 0; i < apps.size(); i++) {
			JSONObject json = apps.getJSONObject(i);
			Properties properties = loadProperties(json.getString("valuesPath"));
			// Apps whose file is missing or unreadable get no entry, so getValuesByAppId returns
			// null for them.
			if(properties != null){
				valuesList.put(json.getString("appId"), properties);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private static JSONArray getAllApps() {
		HashMap<String, AppConfig> list = ConfigManager.getAppConfigs();
		Object[] key_arr = list.keySet().toArray();
		// Sorting the keys makes apps load in a stable order.
		Arrays.sort(key_arr);
		String languagePropertyPath;
		languagePropertyPath = getCurrentLanguageProperties();
		JSONArray array = new JSONArray();
		for (Object key : key_arr) {
			JSONObject json = new JSONObject();
			AppConfig app = list.get(key);
			json.put("appId", app.getAppId());
			dealPropertiesPath(app, json, languagePropertyPath);
			// 判断当前语种properties路径是否存在
			if(!json.containsKey("valuesPath")){
				//如果当前语种的多语资源没有，那么提供中国的多语资源
				dealPropertiesPath(app ,json, "values-zh-CN.prop");
			}
			// dealPropertiesPath sets valuesPath on every path except an IOException from listing
			// assets, so only then is the zh-CN name retried and an app dropped.
			if(json.containsKey("valuesPath")){
				array.add(json);
			}
		}
		return array;
	}
	
	private static void dealPropertiesPath(AppConfig app, JSONObject json, String languagePropertyPath){
		// resource路径
		String resourcePathI18n = ResourceManager.getI18nPathFormRes(app.getAppId(), "");
		String resourcePathI18nProp = ResourceManager.getI18nPathFormRes(app.getAppId(), languagePropertyPath);
		// 1.首先判断一下resource下的路径是否存在
		String resourcei18nFilePath = resourcePathI18n.substring(0, resourcePathI18n.length());
		// File.exists is applied to the i18n directory here. If the exact language file is absent,
		// a file sharing the language part is used instead, or else "values-zh-CN.prop", which may
		// not exist either.
		if(ifFileExits(resourcei18nFilePath)){
			if(!ifFileExits(resourcePathI18nProp)){
				// 如果文件不存在，获取该路径多语资源文件列表
				resourcePathI18nProp = ResourceManager.getI18nPathFormRes(app.getAppId(), getSimilarResourcePath(resourcei18nFilePath, languagePropertyPath, "resource"));
			}
			json.put("valuesPath", resourcePathI18nProp);
		}else{
			// 如果resources下面不存在多语资源，那么去assets下找
			String assetsPathI18n = ResourceManager.convertToAssetPath(resourcePathI18n);
			String assetsPathI18nProp = ResourceManager.convertToAssetPath(resourcePathI18nProp);
			try {
				String assetsi18nFilePath = assetsPathI18n.replace("assets://", "");
				// Drops the trailing separator, because the asset listing takes the folder path
				// without it.
				assetsi18nFilePath = assetsi18nFilePath.substring(0, assetsi18nFilePath.length()-1);
				String[] assetsfileNames = context.getAssets().list(assetsi18nFilePath);
				if(assetsfileNames.length>0){
					if(!Arrays.asList(assetsfileNames).contains(languagePropertyPath)){
						assetsPathI18nProp = ResourceManager.convertToAssetPath(ResourceManager.getI18nPathFormRes(app.getAppId(), getSimilarResourcePath(assetsi18nFilePath, languagePropertyPath, "assets")));
					}
					json.put("valuesPath", assetsPathI18nProp);
				}else{
					//i18n下的路径和assets下的路径都不存在
					//在res/values下找
					String resourcePathValue = ResourceManager.getValuesPathFormRes(app.getAppId(), getOldValueResourcePath(languagePropertyPath));
					if(ifFileExits(resourcePathValue)){
						json.put("valuesPath", resourcePathValue);
					}else{
						// 如果在res/values下也找不到，那么找assets/values
						String assetsPathValue = ResourceManager.convertToAssetPath(resourcePathValue);
						json.put("valuesPath", assetsPathValue);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 初始化判断文件是否存在
	private static boolean ifFileExits(String path){
		File file = new File(path);
		return file.exists();
	}
	//获取当前语言环境下的多语json下的路径
	private static String getCurrentLanguageProperties(){
		String propertyPath;
		String forcePath = context.getSharedPreferences(
				"SG_forcedSetLanguage", Context.MODE_PRIVATE).getString(
				"forcedSet_currentLanguageRes", "none");
		// A forced language stored in shared preferences overrides the locale. Example:
		// "values-en" becomes "values-en.prop".
		if(!forcePath.equals("none") && !forcePath.equals("")){
			//强制设置的多语的时候
			if(!forcePath.endsWith(".prop")){
				forcePath = forcePath + ".prop";
			}
			propertyPath = forcePath;
		}else{
			Locale locale = context.getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			String country = context.getResources().getConfiguration().locale
					.getCountry();
			// Example: language "zh" with country "TW" gives "values-zh-TW.prop".
			propertyPath = "values-" + language + "-" + country + ".prop";
		}
		return propertyPath;
	}

	public static Properties getValuesByAppId(String appId) {
		return valuesList.get(appId);
	}

	public static String getLanguageValue(String appId, String value) {
		String result = value;
		Properties properties = getValuesByAppId(AppManager.getCurrentAppId());
		if (properties != null) {
			// Uses the current app's properties whatever appId is passed. value must be at least
			// ten characters long, and its first ten are removed to form the key. The original
			// value is returned when there is no translation.
			String translated = properties.getProperty(value.substring(10));
			if (!Tools.isStrEmpty(translated)) {
				result = translated;
			}
		}
		return result;
	}

	@SuppressWarnings({ "resource", "deprecation" })
	private static Properties loadProperties(String path) {
		Properties prop;
		try {
			prop = new Properties();
			File f = new File(path);
			if (f.exists()) {
				FileInputStream in = new FileInputStream(new File(path));
				// Uses the platform default charset.
				BufferedReader bf = new BufferedReader(new InputStreamReader(in));
				prop.load(bf);// 加载数据
				bf.close();
			}else if(path.contains(ResourceManager.ASSETSPrefix)){
				// 应用assets资源
				InputStream in = context.getAssets().open(path.replace(ResourceManager.ASSETSPrefix, "")); 
				BufferedReader bf = new BufferedReader(new InputStreamReader(in));
				prop.load(bf);// 加载数据
				bf.close();
			}else{
				prop = null;
			}
		} catch (Exception e) {
			// 获取资源文件失败
			Log.d("values", "获取资源文件失败");
			// Any read or open failure is reported as null, which initValues treats as "no values
			// for this app".
			prop = null;
		}
		return prop;
	}
	
	//兼容老的多语资源：根据语言环境获取res/values下的资源文件名
	private static String getOldValueResourcePath(String resourcePath) {
			String[] sourceStrArray = resourcePath.split("-");
			// Example: "values-zh-TW.prop" splits into three parts, and "TW" selects
			// "values-fan.prop". "values-en-US.prop" gives "values-en.prop", and names without
			// three parts give "values-zh.prop".
			if(sourceStrArray.length == 3){
				if(sourceStrArray[2].substring(0, 2).equals("HK") || sourceStrArray[2].substring(0, 2).equals("MO") || sourceStrArray[2].substring(0, 2).equals("TW")){
					return "values-fan.prop";
				}else{
					if(sourceStrArray[1].equals("en")){
						return "values-en.prop";
					}else{
						return "values-zh.prop";
					}
				}
			}
		return "values-zh.prop";
	}
	
	//根据resource和assets下当前目录下的多语资源来获取与现有多语属性最接近的那一个
	private static String getSimilarResourcePath(String filePath, String resourcePath, String tag) {
		if(tag.equals("resource")){
			File f = new File(filePath);
			File[] files = f.listFiles();
			String name;
			if (files != null) {
				int count = files.length;
				for (int i = 0; i < count; i++) {
					File file = files[i];
					name = file.getName();
					String[] fileArr = name.split("-");
					String[] resourceArr = resourcePath.split("-");
					// Matches on the language part only, so the first file with the same language
					// wins in listing order. Names without a "-" are passed over.
					if(fileArr.length > 1 && fileArr[1].equals(resourceArr[1])){
						return name;
					}
				}
			}
		}else{
			try {
				String[] assetsfileNames = context.getAssets().list(filePath);
				for(int i=0;i<assetsfileNames.length;i++){
					String[] fileArr = assetsfileNames[i].split("-");
					String[] resourceArr = resourcePath.split("-");
					if(fileArr.length > 1 && fileArr[1].equals(resourceArr[1])){
						return assetsfileNames[i];
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returned when nothing matches, or when the directory or asset folder cannot be listed.
		return "values-zh-CN.prop";
	}

}

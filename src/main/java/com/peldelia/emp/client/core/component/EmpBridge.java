/*
 * Connects the page's JavaScript to the native client: each public method takes string arguments,
 * mostly JSON text, and passes them on to the owning BaseActivity, to static managers, or by
 * reflection to other classes, returning results as strings. The activity lives in `context`,
 * linked both ways by the constructor and by release. Intervals are kept in timerTasks by script
 * id. Timeouts run as MyThread instances that sleep and then post to mHandler, which calls back
 * into the page.
 */
package com.peldelia.emp.client.core.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.other.TimerTask;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ContextManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EmpBridge {

	/**
	 * Receives MyThread messages: what 1 carries the timeout id in obj and fires the script
	 * callback named "setTimeout" plus that id with an empty argument array, e.g. id 7 gives
	 * "setTimeout7". Every other code, including the 2 sent on interruption, is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				EventManager.callBack(context, "setTimeout" + msg.obj, "[]");
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Set by the constructor and nulled by release; every method that touches it throws
	 * NullPointerException after release.
	 */
	BaseActivity context;

	/**
	 * Registers this bridge on the activity so the activity can reach it; all three maps start
	 * empty.
	 */
	public EmpBridge(BaseActivity context) {
		this.context = context;
		this.bridges = new HashMap<String, BaseBridge>();
		this.timerTasks = new HashMap<String, TimerTask>();
		this.timeoutTasks = new HashMap<String, MyThread>();
		context.setEmpBridge(this);
	}

	public void release() {
		context.setEmpBridge(null);
		context = null;
	}

	Map<String, BaseBridge> bridges;

	/**
	 * Interval tasks, keyed by the script's interval id.
	 */
	Map<String, TimerTask> timerTasks;
	/**
	 * Pending timeout threads, keyed by the timeout id in text form as received in pause.
	 */
	Map<String, MyThread> timeoutTasks;

	/**
	 * The activity builds the UI model from the parsed description, and its id is returned so the
	 * script can address the model later, e.g. through fireModelMethod. A parse failure becomes a
	 * RuntimeException whose message says the JSON sent down from JS is wrong.
	 */
	public String createUIModel(String json) {
		try {
			JSONObject jsObjects = JSONObject.parseObject(json);
			INativeUIModel model = context.createUIModel(jsObjects);
			return model.getModelId();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}

	/**
	 * Same flow as createUIModel, but the activity builds the object through createNativeObject.
	 */
	public String createNativeObject(String json) {
		try {
			JSONObject jsObjects = JSONObject.parseObject(json);
			IModel model = context.createNativeObject(jsObjects);
			return model.getModelId();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}

	public String fireModelMethod(String objectId, String args) {
		return context.fireModelMethod(objectId, args);
	}

	/**
	 * args holds "method" and an optional "value", e.g. {"method":"load","value":"{\"a\":1}"};
	 * "value" is read as text and parsed a second time, then load(json, context) is invoked on the
	 * class's static "instance" field. Without "value", method(BaseActivity) is called instead.
	 * The field must be declared on that class itself, while getMethod also finds inherited public
	 * methods. Every listed exception is printed, and null is returned then or whenever the method
	 * returns null.
	 */
	public String fireMsgMethod(String className, String args) {
		JSONObject info;
		try {
			info = JSONObject.parseObject(args);
			String methodName = info.getString("method");
			Class<?> clazz = Class.forName(className);
			if (info.containsKey("value")) {
				String value = info.getString("value");
				JSONObject json = JSONObject.parseObject(value);
				Field field = clazz.getDeclaredField("instance");
				Object obj = field.get(clazz);
				Method method = clazz.getMethod(methodName, JSONObject.class, BaseActivity.class);
				Object object = method.invoke(obj, json, context);
				if (object != null) {
					return object.toString();
				}
			} else {
				Field field = clazz.getDeclaredField("instance");
				Object obj = field.get(clazz);
				Method method = clazz.getMethod(methodName, BaseActivity.class);
				Object object = method.invoke(obj, context);
				if (object != null) {
					return object.toString();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads url, params, animation and paramIsObject, with animation defaulting to "slideright".
	 * Any exception, including a parse failure, falls back to the three-argument goBack with an
	 * empty url.
	 */
	public void goBack(String json) {
		try {
			JSONObject js = JSONObject.parseObject(json);
			String jsUrl = JsonUtil.getString(js, "url");
			String params = JsonUtil.getString(js, "params");
			String animation = JsonUtil.getString(js, "animation");
			boolean paramIsObject = JsonUtil.getBoolean(js, "paramIsObject");
			if (Tools.isStrEmpty(animation)) {
				animation = "slideright";
			}
			context.goBack(jsUrl, params, animation, paramIsObject);
		} catch (Exception e) {
			context.goBack("", "slideright", false);
		}
	}

	/**
	 * Unlike goBack, nothing is caught here, so bad JSON propagates to the caller.
	 * GlobalManager.currUrl receives the url before it is resolved against the source directory
	 * and converted.
	 */
	public void goTo(String json) {
		JSONObject js = JSONObject.parseObject(json);
		String jsUrl = js.getString("url");
		GlobalManager.currUrl = jsUrl;
		String params = js.getString("params");
		boolean isDestroySelf = JsonUtil.getBoolean(js, "isDestroySelf");
		boolean immersiveStatusBar = JsonUtil.getBoolean(js, "immersiveStatusBar");
		String animation = JsonUtil.getString(js, "animation");
		if (Tools.isStrEmpty(animation)) {
			animation = "slideleft";
		}
		String orientation = JsonUtil.getString(js, "orientation");
		jsUrl = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(jsUrl));
		// Missing params become an empty JSON object, so the target page always receives parseable
		// parameters.
		if (params == null) {
			params = "{}";
		}
		boolean paramIsObject = JsonUtil.getBoolean(js, "paramIsObject");
		context.goTo(jsUrl, params, isDestroySelf, animation, orientation, paramIsObject, immersiveStatusBar);
	}

	public String getParams() {
		return context.getPageParams();
	}

	/**
	 * App ids are sorted so the returned array has a stable order. Each config is serialized, and
	 * a non-empty icon is replaced by its resource path within that app.
	 */
	public String getAllApps() {

		HashMap<String, AppConfig> list = ConfigManager.getAppConfigs();
		Object[] key_arr = list.keySet().toArray();
		Arrays.sort(key_arr);
		JSONArray array = new JSONArray();
		for (Object key : key_arr) {
			AppConfig app = list.get(key);

			// 返回配置时同时给出 icon 的资源路径
			JSONObject obj = JsonUtil.toJSON(app);
			String icon = app.getIcon();
			if (!Tools.isStrEmpty(icon)) {
				icon = ResourceManager.getResourcePathFormRes(app.getAppId(), icon);
				obj.put("icon", icon);
			}
			array.add(obj);
			JsonUtil.toJSON(app);
		}

		return array.toString();
	}

	public String getAppDocPath() {
		return ResourceManager.getDocDir();
	}

	public void deleteDownFile(String toPath) {

		DownFileManagerBridge.getInstance(context).deleteDownFile(toPath);

	}

	public void pauseDownFile(String toPath) {
		DownFileManagerBridge.getInstance(context).pauseDonwFile(toPath);
	}

	public void reStartDownFile(String toPath, String url) {
		DownFileManagerBridge.getInstance(context).reStartDownFile(toPath, url);
	}

	/**
	 * The duration text must parse as an int, or NumberFormatException reaches the caller. The
	 * task is stored under id so clearInterval and clearAllInterval can stop it.
	 */
	public String setInterval(String id, String duraction) {
		TimerTask task = new TimerTask(context);
		task.setModelId(id);
		task.start(1000, Integer.parseInt(duraction));
		timerTasks.put(id, task);
		return task.toString();
	}

	public void clearInterval(String id) {
		TimerTask task = timerTasks.get(id);
		if (task != null) {
			task.stop();
			timerTasks.remove(id);
		}
	}

	/**
	 * Tasks are stopped while iterating and the map is cleared once afterward; removing entries
	 * inside the loop would throw ConcurrentModificationException.
	 */
	public void clearAllInterval() {
		Set<String> keys = timerTasks.keySet();
		for (String key : keys) {
			TimerTask task = timerTasks.get(key);
			if (task != null) {
				task.stop();
			}
		}
		timerTasks.clear();
	}

	/**
	 * text carries "time" in milliseconds and "id", both of which must parse as ints. The thread
	 * is stored under the id text so clearTimeout can find it with the same string.
	 */
	public void pause(String text) {
		JSONObject json = JSONObject.parseObject(text);
		String time = JsonUtil.getJsonString(json, "time");
		String id = JsonUtil.getJsonString(json, "id");

		MyThread thread = new MyThread(Integer.parseInt(time), Integer.parseInt(id));
		timeoutTasks.put(id, thread);
		thread.start();
	}

	/**
	 * Interrupting the sleeping thread makes it post code 2, which mHandler ignores, so the
	 * callback is dropped. Once the thread has already posted code 1, interrupting it changes
	 * nothing. Null or empty ids are ignored.
	 */
	public void clearTimeout(String taskId) {
		if (!Tools.isStrEmpty(taskId)) {
			MyThread thread = timeoutTasks.get(taskId);
			if (thread != null) {
				thread.interrupt();
				timeoutTasks.remove(taskId);
			}
		}
	}

	/* 客户端APP配置的相关代码 */

	/**
	 * 获取当前app的配置信息
	 * 
	 * @return AppConfig 的 json 字符串，无配置时为 "{}"
	 */
	public String getCurrentAppConfig() {
		// Returns "{}" when the current app has no configuration, so the script always receives a
		// JSON object.
		AppConfig app = ConfigManager.getAppConfig(AppManager.getCurrentAppId());
		return app == null ? "{}" : JsonUtil.toJSON(app).toJSONString();
	}

	/* 客户端APP配置的相关代码结束 */

	// ============= client config ==============================
	/**
	 * 保存emp客户端配置，json 中与 ClientConfig 字段同名的值写入配置
	 */
	public void saveClientConfig(String json) {
		// Each field declared on the config class takes the JSON value of the same name as text,
		// unless it is absent or the literal "null". Setting a non-String field throws
		// IllegalArgumentException, which is printed and skips saveClientConfig, but fields
		// assigned before the failure stay changed on the in-memory config.
		ClientConfig config = ConfigManager.getClientConfig();
		try {
			JSONObject jsonObj = JSONObject.parseObject(json);
			Class<?> clazz = config.getClass();
			Field[] fields = clazz.getDeclaredFields();
			for (Field f : fields) {
				f.setAccessible(true);
				String temp = jsonObj.getString(f.getName() + "");
				if ((temp != null && !"null".equals(temp))) {
					f.set(config, temp);
				}
			}

			ConfigManager.saveClientConfig(config);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取emp客户端配置
	 */
	public String getClientConfig() {
		ClientConfig config = ConfigManager.getClientConfig();
		return config == null ? "{}" : JsonUtil.toJSON(config).toJSONString();
	}

	public void alert(String message) {
		// A simple dialog titled "message" whose only button dismisses it.
		Dialog dialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.btn_star).setTitle("message")
				.setMessage(message).setPositiveButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	public void log(String messge) {
		Log.i("emp", messge);
	}

	public void log(String tag, String messge) {
		Log.i(tag, messge);
	}

	public void logE(String msg) {
		Log.e("emp", msg);
	}

	/**
	 * Launches another installed app's activity through an explicit component with the launcher
	 * action. If no such activity exists, startActivity throws ActivityNotFoundException.
	 */
	public void openInstalledApp(String pkgName, String className) {
		context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName compName = new ComponentName(pkgName, className);
		intent.setComponent(compName);
		context.startActivity(intent);
	}

	public void timestamp(String msg) {
		DebugLog.timestamp(msg);
	}

	public org.json.JSONObject debug(String postData) {
		return context.debug(postData);
	}

	public String getAppPackageName() {
		return context.getPackageName();
	}

	public void setCurrentAppId(String entryAppid) {
		// The id is stored first and adapte is then called with the same id.
		AppManager.setCurrentAppId(entryAppid);
		AppManager.adapte(entryAppid);
	}

	public void setCurrentSkinId(String currentSkinId) {
		AppManager.setCurrentSkinId(currentSkinId);
	}

	public String getCurrentAppId() {
		return AppManager.getCurrentAppId();
	}

	public String getContextValue(String key) {
		// Missing keys come back as an empty string rather than null, so the script always gets
		// text.
		String value = ContextManager.getAppContext(AppManager.getCurrentAppId()).get(key);
		if (value == null) {
			value = "";
		}
		return value;
	}

	public void setContextValue(String key, String value) {
		ContextManager.getAppContext(AppManager.getCurrentAppId()).set(key, value);
	}

	/**
	 * args holds "method" and an optional object "value". A non-empty value calls
	 * method(JSONObject), while an absent or empty one calls the no-argument method, so
	 * {"method":"x","value":{}} invokes x(). Any Throwable, including a missing method or a
	 * non-String return, turns into the failure result text.
	 */
	public String fireBridgeMethod(String bridgeName, String args) {
		BaseBridge bridge = EmpBridgeManager.getBridge(context, bridgeName);
		String result = "";
		try {
			JSONObject info = JSONObject.parseObject(args);
			String method = info.getString("method");
			JSONObject value = new JSONObject();
			if (info.containsKey("value")) {
				value = info.getJSONObject("value");
			}
			if (!value.isEmpty()) {

				Class<?> c = bridge.getClass();
				Method m = c.getMethod(method, JSONObject.class);
				if (m != null) {
					result = (String) m.invoke(bridge, value);
				}
				Log.d("invokeMethod", "class:" + c.getName() + ",method:" + method + ",params:" + value);
			} else {
				Log4j.debug("baseauth", "无参数");
				Class<?> c = bridge.getClass();
				Method m = c.getMethod(method);
				if (m != null) {
					result = (String) m.invoke(bridge);
				}
				Log.d("invokeMethod", "class:" + c.getName() + ",method:" + method + ",params:" + value);
			}

		} catch (Throwable e) {
			Log.e("invokeMethod", "invokeBridgeMethod occur error!", e);
			result = ResultUtil.getFailureResult(e.toString()).toString();
		}
		return result;
	}

	/**
	 * Same argument layout as fireBridgeMethod, but the named class's method must take a
	 * JSONObject and is called statically. When "value" is absent, null is passed.
	 */
	public String fireStaticMethod(String className, String args) {
		String result = "";
		try {
			Log.d("invokeMethod", "class:" + className + ",params:" + args);
			JSONObject info = JSONObject.parseObject(args);
			String mothed = info.getString("method");
			JSONObject value = null;
			if (info.containsKey("value")) {
				value = info.getJSONObject("value");
			}
			Class<?> c = Class.forName(className);
			Method m = c.getMethod(mothed, JSONObject.class);
			if (m != null) {
				result = (String) m.invoke(c, value);
			}
			Log.d("invokeMethod", "class:" + className + ",method:" + mothed + ",params:" + value);

		} catch (Throwable e) {
			Log.e("invokeMethod", "invokeStaticMethod occur error!", e);
			result = ResultUtil.getFailureResult(e.toString()).toString();
		}
		return result;
	}

	/**
	 * Parsing happens outside the try, so a parse failure propagates unwrapped. Only a
	 * JSONException thrown while building the page becomes the RuntimeException. The timestamps
	 * bracket the parse step.
	 */
	public void createPage(String json) {
		DebugLog.timestamp("start excute java code");
		Log.d("", "page string size:" + json.length());
		JSONObject fastJsonObject = JSONObject.parseObject(json);
		DebugLog.timestamp("end jsonstr to obj code");
		try {
			context.createPageOnStart(fastJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}

	public void toast(String text) {
		Log4j.debug("toast" + text);

		// Texts starting with "$M.values" are keys that are looked up in the current app's
		// language values before being shown.
		if (null != text && text.startsWith("$M.values")) {
			// 获取多语言文本
			text = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), text);
		}

		Toast.makeText(context, text, 2000).show();
	}

	/**
	 * Uses the file on disk when it exists and otherwise the asset path. The stream is closed in
	 * finally, and failures are only printed.
	 */
	public void includeJs(String file) {
		InputStream jsfile = null;
		try {
			String s = ResourceManager.getResourcePathFromSrc(file);
			jsfile = FileUtil.getFileInputStream(FileUtil.isFileExist(s) ? s : ResourceManager.convertToAssetPath(s));
			context.getJavascriptEngine().evaluate(jsfile);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jsfile != null) {
				try {
					jsfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void includeFile(String path) {
		// The included file is recorded under its "/src"-prefixed html name before it is
		// evaluated.
		context.saveIncludeFile("/src" + ResourceManager.convertHtmlFileName(path));

		String s = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(path));
		if (!FileUtil.isFileExist(s)) {
			s = ResourceManager.convertToAssetPath(s);
		}
		Log.d("file", "include文件路径：" + s);

		// Sets Emp.page.isRender to true for the included code and back to false afterward. The
		// leading semicolon of the reset ends the file's last statement even if the file lacks
		// one.
		StringBuffer code = new StringBuffer();
		code.append("Emp.page.isRender=true;");
		code.append(new String(FileUtil.read(s)));
		code.append(";Emp.page.isRender=false;");
		IJavascriptEngine engine = context.getJavascriptEngine();
		engine.evaluate(code.toString());
	}

	/**
	 * One-shot timeout thread: it sleeps `time` milliseconds, then reports through mHandler.
	 */
	private class MyThread extends Thread {
		private int time;
		private int id;

		public MyThread(int time, int id) {
			this.time = time;
			this.id = id;
		}

		/**
		 * After a full sleep it posts what 1 with the id; after an interruption it posts what 2
		 * with no id. A message is sent in both cases.
		 */
		public void run() {
			super.run();
			Message message = new Message();
			try {
				Thread.sleep(time);
				message.what = 1;
				message.obj = id;
			} catch (InterruptedException e) {
				message.what = 2;
			}
			mHandler.sendMessage(message);
		}

	}

}

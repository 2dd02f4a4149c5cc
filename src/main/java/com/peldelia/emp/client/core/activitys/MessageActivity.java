/*
 * Opens the page tied to a tapped push message and then finishes. The message type is looked up in
 * the local config database, whose url may list several pages separated by "|". If the client is
 * initialized and the list is not empty, it either goes back to a listed page that is already on
 * top, goes to the first listed page, or starts the first page when no activity is on the stack.
 * Otherwise it loads the client config and launches StartUpActivity. Each path sends appId,
 * msgType, url and extra as a JSON string.
 */
package com.peldelia.emp.client.core.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

/**
 * 处理点击推送消息后打开对应的应用页面。
 */
public class MessageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opening a notification counts as reading it, so the shared unread counter is reset.
		PushService.UNREAD_MSG_NUMBER = 0; //消息通知已点清零
		// 获取到当前的msgType
		String msgType = getIntent().getStringExtra("msgType");
		String msgArgs = "" ; // 消息的额外参数
		if (getIntent() != null && getIntent().getExtras().containsKey("extra")) {
			msgArgs = getIntent().getExtras().getString("extra") ;
		}
		
		// A null from getString becomes "", so "extra" is always a string in the parameters.
		if(TextUtils.isEmpty(msgArgs)){
			msgArgs = "" ;
		}
		
		Log.d("PELDELIA_PUSH_SERVICE", "处理的消息类型为:" + msgType);
		// 查询这个msgType对应的跳转的页面或配置信息
		DBAdapter db = new DBAdapter(this);
		// The database is open only for this single lookup and is closed right after it.
		db.open();
		// The page comes from the stored config for this msgType. If there is no config, the url
		// falls back to the intent's "url" extra, opened in the current app.
		MsgConfig config = db.getOneConfig(msgType);
		db.close();
		// 如果没有找到配置的消息记录，就跳转默认的路径
		String url = "";
		if (null != config) {
			url = config.getUrl();
		} else {
			url = getIntent().getStringExtra("url");
			// The fallback config uses the current appId, so the page opens in the app that is
			// running.
			config = new MsgConfig();
			config.setAppId(AppManager.getCurrentAppId());
			config.setMsgType(msgType);
			config.setUrl(url);
		}

		Log.d("PELDELIA_PUSH_SERVICE", "要跳转的url列表为:" + url);
		// url可能是用|隔开的列表
		String splitUrls[] = null;
		if (!Tools.isStrEmpty(url)) {
			// split takes a regex, so the pipe is escaped; "a.html|b.html" gives ["a.html",
			// "b.html"].
			splitUrls = url.split("\\|");
		}
		// 首先判断是否启动了客户端；没有要打开的页面时同未启动，去往应用首页
		App app = (App) getApplication();
		// An empty url leaves splitUrls null, which takes the start-up path even when the client
		// is running.
		if (app.isInit() && splitUrls != null) {
			AppManager.setCurrentAppId(config.getAppId());
			// 然后判断，是否是有activity在栈中。
			if (app.getTop() != null) {
				if (Tools.isStrEmpty(AppManager.getCurrentAppId())) {
					Log.d("PELDELIA_PUSH_SERVICE",
							"设置当前appId为:" + config.getAppId());
					// 设置当前appId
					AppManager.setCurrentAppId(config.getAppId());
					AppManager.adapte(config.getAppId());
				}

				// 判断栈顶页面是否为列表中的某个url
				String topUrl = app.getTop().getPageUrl();
				Log.d("msginfo", "栈顶url:" + topUrl);
				String tempUrl = "";
				for (int i = 0; i < splitUrls.length; i++) {
					// Each listed page is turned into its installed path, the install directory
					// plus appId plus "src" plus the converted name, so it can be compared with
					// the top page's url.
					String dest = ResourceManager.getInstAppDir()
							+ config.getAppId() + File.separator + "src"
							+ ResourceManager.convertHtmlFileName(splitUrls[i]);
					if (dest.equals(topUrl)) {
						Log.d("msginfo", "相同url");
						// goBack 要页面原来的 url（如 /a.html），由它转换成安装路径
						tempUrl = splitUrls[i];
						break;
					}
				}

				JSONObject jsonParams = new JSONObject();

				// No listed page is on top, so the first entry is opened as a new page.
				if (Tools.isStrEmpty(tempUrl)) {
					// 栈顶不是目标页面，跳转到列表中的第一个页面
					tempUrl = ResourceManager.getInstAppDir()
							+ config.getAppId() + File.separator + "src"
							+ ResourceManager.convertHtmlFileName(splitUrls[0]);
					Log.d("PELDELIA_PUSH_SERVICE", "跳到:" + tempUrl);
					// 回调函数所需的参数
					jsonParams.put("appId", config.getAppId());
					jsonParams.put("msgType", config.getMsgType());
					jsonParams.put("url", config.getUrl());
					jsonParams.put("extra", msgArgs) ;
					goTo(tempUrl, jsonParams.toString(), false, "", "", true,
							false);

					this.finish();
				} else {
					if (Tools.isStrEmpty(splitUrls[0])) {
						Log.d("PELDELIA_PUSH_SERVICE", "url:" + url);
						tempUrl = ResourceManager.getInstAppDir()
								+ config.getAppId() + File.separator + "src"
								+ ResourceManager.convertHtmlFileName(url);
					}

					Log.d("PELDELIA_PUSH_SERVICE", "回跳到:" + tempUrl);
					jsonParams.put("appId", config.getAppId());
					jsonParams.put("msgType", config.getMsgType());
					jsonParams.put("url", config.getUrl());
					jsonParams.put("extra", msgArgs) ;
					goBack(tempUrl, jsonParams.toString(), "", true);

					this.finish();
				}

			} else { // 栈中没有activity

				String tempUrl = "";

				// With nothing on the stack, the first listed page is opened.
				tempUrl = ResourceManager.getInstAppDir() + config.getAppId()
						+ File.separator + "src"
						+ ResourceManager.convertHtmlFileName(splitUrls[0]);

				JSONObject jsonParams = new JSONObject();
				// 回调函数所需的参数
				jsonParams.put("appId", config.getAppId());
				jsonParams.put("msgType", msgType);
				jsonParams.put("url", url);
				jsonParams.put("extra", msgArgs) ;
				AppManager.setCurrentAppId(config.getAppId());
				// The current app is set and adapted here, because this path has no open page
				// whose app is already set.
				AppManager.adapte(config.getAppId());
				goTo(tempUrl, jsonParams.toJSONString(), false, "", "", true, false);

				this.finish();
			}
		} else {
			Log.d("PELDELIA_PUSH_SERVICE", "客户端未启动，先初始化配置信息");
			// The client is not running yet (or the message names no page), so the config is
			// loaded and StartUpActivity is launched with the message data. jsUrl is only logged
			// here.
			ConfigManager.init();

			Log.d("PELDELIA_PUSH_SERVICE", "初始化完成");

			ClientConfig clientConfig = ConfigManager.getClientConfig();

			// 设置url，去往应用首页
			String homePageUrl = clientConfig.getEntryPage();
			Log.d("PELDELIA_PUSH_SERVICE", "将要跳转到的应用首页：" + homePageUrl);
			// 封装成file的url
			String jsUrl = ResourceManager.getInstAppDir()
					+ clientConfig.getEntryAppId() + "/src"
					+ ResourceManager.convertHtmlFileName(homePageUrl);

			AppManager.setCurrentAppId(clientConfig.getEntryAppId());
			AppManager.adapte(clientConfig.getEntryAppId());

			Log.d("PELDELIA_PUSH_SERVICE", "转换成js页面：" + jsUrl);

			// 回调函数所需的参数
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("appId", config.getAppId());
			jsonParams.put("msgType", config.getMsgType());
			jsonParams.put("url", config.getUrl());
			jsonParams.put("extra", msgArgs) ;
			Intent intent = new Intent();
			intent.putExtra("jsonData", jsonParams.toJSONString());
			// 针对点击push消息打开页面
			intent.putExtra("paramIsObject", true);
			// StartUpActivity receives the message data in "jsonData" and starts the client.
			intent.setClass(this, StartUpActivity.class);
			this.startActivity(intent);
			this.finish();
		}

	}
}

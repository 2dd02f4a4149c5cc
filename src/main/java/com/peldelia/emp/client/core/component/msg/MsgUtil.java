/*
 * Pulls new push messages from the app server, stores them in the local message database and
 * starts the push service. serviceGetNewMessage builds a request with the device token from
 * getTokenId and the last stored sequence id. publishSelf posts it and reads total, maxSeqId and
 * record from the reply, then setSeqId advances the stored cursor and insertMsg saves records not
 * already present. getTokenId derives or fetches the device token and caches it in the static
 * tokenRef. On Huawei devices it may sleep for a long time, and startMsgService calls it from its
 * own thread.
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgInfo;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.receivers.HuaweiPushReceiver;
import com.peldelia.emp.client.security.Channel;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgUtil {

	/**
	 * Last token returned by getTokenId, shared by all callers; on Huawei devices it is returned
	 * when the push token is not yet available.
	 */
	private static String tokenRef = "";

	/**
	 * Posts msg as one-line JSON under the data key to /mobile/pushRegister through Channel,
	 * passing cr along to handle the result.
	 */
	public static void pulish(JSONObject msg, ChannelResultProcessor cr,
			Context context) throws Throwable {

		PostParams json = PostParams.create();
		json.addParams("data", JsonUtil.toOneLineString(msg));
		Channel.appPostunSafely("/mobile/pushRegister", json, context, cr);
	}

	// push
	private static int publishSelf(Context context, JSONObject msg) {
		int count = 0;
		String getStr;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		NameValuePair value = new BasicNameValuePair("data",
				JsonUtil.toOneLineString(msg));
		list.add(value);
		ClientConfig info = ConfigManager.getClientConfig();
		String url = info.getAppUrl() + "/mobile/pushRegister";
		HttpClient client = HttpClientFactory.getHttpClient();
		client.setRequestURL(url);
		// The reply body is read from the client's output stream after send; an empty reply
		// returns 0.
		client.send(value.toString());

		getStr = client.getOutputStream().toString();
		if (getStr == null || "".equals(getStr)) {
			Log.d("PELDELIA_PUSH_SERVICE", "service请求获取列表失败！");
			return count;
		}
		try {
			JSONObject json = JSONObject.parseObject(getStr);

			// total becomes the return value; in fastjson a reply without it gives 0, so nothing
			// is stored.
			count = json.getIntValue("total");
			Log.d("PELDELIA_PUSH_SERVICE", "Service请求得到 总条数:" + count);

			if (count > 0) {
				String maxSeqId = json.getString("maxSeqId");
				Log.d("PELDELIA_PUSH_SERVICE", "Service请求得到MaxSeqId:"
						+ maxSeqId);
				// The cursor is saved before the records are inserted, so the next request asks
				// for messages after maxSeqId.
				MsgUtil.setSeqId(maxSeqId);
				String objects = json.getString("record");
				MsgUtil.insertMsg(objects, context);
			} else {
				Log.d("PELDELIA_PUSH_SERVICE", "Service获取消息列表结束！！！");
				count = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}

	// 获取deviceId
	public static String getTokenId(Context context) {
		String token = "";
		ClientConfig info = ConfigManager.getClientConfig();
		if (TextUtils.isEmpty(token)) {
			token = info.getNotifyToken();
		}
		if (token == null || "".equals(token.trim())) {
			String mDeviceID = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			token = info.getEntryAppId() + mDeviceID;
			// Keeps the last 23 characters: a 30-character appId plus ANDROID_ID becomes its
			// substring from index 7.
			if (token.length() > 23) {
				token = token.substring(token.length() - 23);
			}
			info.setNotifyToken(token);
			ConfigManager.saveClientConfig(info);
		}
		// On Huawei devices the Huawei push token replaces the derived one.
		if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
			token = HuaweiPushReceiver.getHuaweiToken();
			if (TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenRef)) {
				return tokenRef;
			}
			int count = 0;
			// Polls up to 10 times, 2 seconds apart, so this call can block for about 20 seconds;
			// an interrupt only cuts one wait short and polling goes on.
			while (TextUtils.isEmpty(token) && count < 10) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					token = HuaweiPushReceiver.getHuaweiToken();
					count++;
				}
			}
			// If no Huawei token arrived, falls back to the stored notify token.
			if (TextUtils.isEmpty(token)) {
				token = info.getNotifyToken();
			}
		}
		tokenRef = token;
		return tokenRef;
	}

	// 持久化接收消息列表最大 SEQID
	public static void setSeqId(String seqId) {
		// Null or empty ids are ignored, so a reply without maxSeqId keeps the previous cursor.
		if (seqId == null || "".equals(seqId)) {
			return;
		}
		Log.d("PELDELIA_PUSH_SERVICE", "写入客户端消息maxSeqNo："
				+ seqId);
		ClientConfig info = ConfigManager.getClientConfig();
		info.setSeqId(seqId);
		ConfigManager.saveClientConfig(info);

	}

	// 获取seqId
	public static String getSeqId() {
		ClientConfig info = ConfigManager.getClientConfig();
		String str = info.getSeqId();
		// Returns an empty string rather than null, so the request's seqId field is always a
		// string; the empty value is what is sent before any cursor is stored.
		if (str == null) {
			str = "";
		}
		Log.d("PELDELIA_PUSH_SERVICE", "获取客户端消息maxSeqNo："
				+ str);
		return str;
	}

	// 入库
	public static void insertMsg(String str, Context context)
			throws JSONException {
		DBAdapter dba = new DBAdapter(context);
		dba.open();

		JSONArray jsonObjs = JSONArray.parseArray(str);
		for (int i = 0; i < jsonObjs.size(); i++) {
			MsgInfo msg = new MsgInfo();
			JSONObject jsonObj = jsonObjs.getJSONObject(i);
			msg.setAlertMsg(jsonObj.getString("alert"));
			msg.setMsg(jsonObj.getString("body"));
			msg.setMsgId(jsonObj.getString("seqId"));
			msg.setRcvTime(jsonObj.getString("msgTime"));
			msg.setType(jsonObj.getString("type"));
			// getTokenId is called once for each record.
			msg.setTokenId(MsgUtil.getTokenId(context));
			// checkExist skips records already stored, so fetching the same batch again adds no
			// duplicates.
			if (dba.checkExist(msg) == false) {
				dba.insert(msg);
			}
		}
		dba.close();
	}

	// 接口请求获取新消息列表
	public static int serviceGetNewMessage(Context context) {
		Log.d("PELDELIA_PUSH_SERVICE", "Service请求最新消息列表");
		JSONObject json = new JSONObject();
		try {
			json.put("funcId", "getNewMessageList");
			json.put("platform", "2");
			json.put("tokenId", MsgUtil.getTokenId(context));
			json.put("seqId", MsgUtil.getSeqId());
			return MsgUtil.publishSelf(context, json);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 启动推送服务
	public static void startMsgService(final Context contextCopy) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ClientConfig clientConfig = ConfigManager.getClientConfig();
				// Loads the configuration if it has not been initialised yet.
				if (clientConfig == null) {
					ConfigManager.init();
					clientConfig = ConfigManager.getClientConfig();
				}
				// Makes sure a notify token exists before it is copied into preferences.
				MsgUtil.getTokenId(contextCopy);
				String mqttHost = clientConfig.getMessageServerAddress();
				// Without a message server address nothing is stored and the push service is not
				// started.
				if (!Tools.isStrEmpty(mqttHost)) {
					SharedPreferences sp = contextCopy.getSharedPreferences(
							"msgInfo", Context.MODE_PRIVATE);
					// Each commit writes synchronously, so host, port and token are on disk before
					// PushService.checkAndStart runs; the stored token is the configured notify
					// token, not the value getTokenId returned.
					sp.edit().putString("mqttHost",
							clientConfig.getMessageServerAddress()).commit();
					sp.edit()
							.putString("mqttPort",
									clientConfig.getMessageServerPort())
							.commit();
					sp.edit()
							.putString("tokenId", clientConfig.getNotifyToken())
							.commit();
					
					PushService.checkAndStart(contextCopy);
				
				}

			}
		}).start();
	}
}

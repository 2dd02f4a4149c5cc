/*
 * Keeps a long-lived MQTT connection to the configured message server and turns each incoming
 * payload into stored messages, page broadcasts and notifications. onStartCommand starts a
 * background connect loop that retries until it subscribes or the service is destroyed. A lost
 * connection starts the loop again. Incoming messages go to the static messageArrived, which is
 * also callable from outside the service. It parses the JSON record, stores it, raises the static
 * unread counter, broadcasts type and body, and notifies only for types that have a saved config.
 */
package com.peldelia.emp.client.core.component.msg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.peldelia.emp.client.core.activitys.MessageActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.Tools;

import java.nio.charset.Charset;

/**
 * 推送服务：以 tokenId 为客户端标识连接客户端配置中的消息服务器（MQTT），订阅以 tokenId 为名的主题。
 * 消息内容为服务器消息记录的 JSON {seqId, type, alert, body, msgTime}：入库、以
 * com.peldelia.mobile.msg.broadcast 广播 (type, args=body) 给页面，并在有该类型的通知配置时发出通知。
 */
public class PushService extends Service {
	private static final String TAG = "PELDELIA_PUSH_SERVICE";
	/** 未读的推送消息数，点开通知时清零 */
	public static int UNREAD_MSG_NUMBER = 0;

	/**
	 * This field is written by the connect thread and read by onStartCommand and onDestroy.
	 */
	private MqttClient client;
	/**
	 * Once set by onDestroy, the connect loop exits at its next check instead of retrying.
	 */
	private boolean stopped = false;

	private final MqttCallback callback = new MqttCallback() {
		@Override
		public void connectionLost(Throwable cause) {
			Log.e(TAG, "与消息服务器的连接断开:" + cause);
			// Reconnecting starts a fresh connect thread that builds a new client.
			connect();
		}

		@Override
		public void messageArrived(MqttTopic topic, MqttMessage message) throws Exception {
			PushService.messageArrived(topic, message);
		}

		@Override
		public void deliveryComplete(MqttDeliveryToken token) {
		}
	};

	public static void checkAndStart(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated starts do not reconnect once a client has been assigned.
		if (client == null) {
			connect();
		}
		// With START_STICKY, the system recreates the service after killing it, which runs the
		// connect again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The flag is set before disconnecting so a retry loop sleeping in the background does not
		// reconnect afterwards.
		stopped = true;
		try {
			if (client != null) {
				client.disconnect();
			}
		} catch (MqttException e) {
			Log.e(TAG, "断开消息服务器失败:" + e.getMessage());
		}
		super.onDestroy();
	}

	/** 在后台线程连接消息服务器，失败时每 30 秒重试；未配置消息服务器时停止服务 */
	private void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ClientConfig config = ConfigManager.getClientConfig();
				String host = config.getMessageServerAddress();
				if (Tools.isStrEmpty(host)) {
					// With no server address configured, the service stops itself instead of
					// looping.
					stopSelf();
					return;
				}
				// When no port is configured, 1883 (the standard plain MQTT port) is used.
				String port = Tools.isStrEmpty(config.getMessageServerPort()) ? "1883" : config.getMessageServerPort();
				String tokenId = MsgUtil.getTokenId(PushService.this);
				while (!stopped) {
					try {
						// The tokenId is both the MQTT client id and the topic name, so each
						// device listens on its own topic.
						client = new MqttClient("tcp://" + host + ":" + port, tokenId);
						client.setCallback(callback);
						MqttConnectOptions options = new MqttConnectOptions();
						// With a persistent session, the broker keeps this client id's QoS 1
						// subscription across disconnects and queues its messages meanwhile.
						options.setCleanSession(false);
						client.connect(options);
						client.subscribe(tokenId, 1);
						Log.d(TAG, "已连接消息服务器 " + host + ":" + port + "，主题:" + tokenId);
						// 取回离线期间的消息
						MsgUtil.serviceGetNewMessage(PushService.this);
						// Returning ends the connect thread once it has subscribed.
						return;
					} catch (MqttException e) {
						Log.e(TAG, "连接消息服务器失败:" + e.getMessage());
					}
					try {
						// There is a 30-second wait between failed attempts.
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						// An interrupt ends the retry loop for good.
						return;
					}
				}
			}
		}).start();
	}

	/**
	 * 收到一条推送消息（MQTT 或厂商推送转来的），topic 可为 null
	 */
	public static void messageArrived(MqttTopic topic, MqttMessage message) {
		Context context = AppManager.getApp();
		String payload = new String(message.getPayload(), Charset.forName("UTF-8"));
		Log.d(TAG, "收到推送消息:" + payload);
		// The payload is parsed before anything is stored, so a malformed payload throws here and
		// leaves no record, broadcast or count.
		JSONObject record = JSONObject.parseObject(payload);
		// The record is wrapped in brackets, which makes it a one-element JSON array.
		MsgUtil.insertMsg("[" + payload + "]", context);
		// Every message is counted, including those whose type shows no notification.
		UNREAD_MSG_NUMBER++;

		String type = record.getString("type");
		Intent intent = new Intent("com.peldelia.mobile.msg.broadcast");
		intent.putExtra("type", type);
		intent.putExtra("args", record.getString("body"));
		context.sendBroadcast(intent);

		DBAdapter db = new DBAdapter(context);
		db.open();
		MsgConfig config = db.getOneConfig(type);
		db.close();
		// Only message types with a stored config raise a notification; the others are only stored
		// and broadcast.
		if (config != null) {
			notify(context, type, record.getString("alert"), record.getString("body"));
		}
	}

	/** 通知栏提示，点击后由 MessageActivity 打开该消息类型配置的页面 */
	private static void notify(Context context, String type, String alert, String body) {
		NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel id is TAG; creating it again with the same id keeps a single channel.
			nm.createNotificationChannel(new NotificationChannel(TAG, "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, TAG);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = new Intent(context, MessageActivity.class);
		// NEW_TASK is needed because the activity is started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("msgType", type);
		intent.putExtra("extra", body);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(alert).setNumber(UNREAD_MSG_NUMBER).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// The notification id is always 1, so each notification replaces the previous one and
		// shows the latest text with the unread count.
		nm.notify(1, builder.build());
	}
}

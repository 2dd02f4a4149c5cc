/*
 * Posts status-bar notifications for new messages, message-box pushes and incoming recalls, and
 * vibrates the device. The three public show methods pick a title and text, then all go through
 * notify, which creates the channel on Android 8 and later, keys the notification by suborg and
 * opens JXInitActivity for that suborg when tapped.
 */
package com.quavenia.ui.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.im.chat.common.message.JXMessage;
import com.quavenia.im.chat.common.message.TextMessage;
import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.ui.R;
import com.quavenia.ui.view.JXInitActivity;

/**
 * 新消息通知和震动
 */
public class JXNotificationUtils {
	private static final String CHANNEL_ID = "jx_message";

	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for 200 ms.
		vibrator.vibrate(200);
	}

	public static void showIncomingMessageNotify(Context context, JXMessage message) {
		JXConversation conversation = JXImManager.Conversation.getInstance()
				.getConversation(message.getSuborgId(), JXMessage.ChatType.CUSTOMER_SERVICE);
		// Falls back to the generic chat title when no conversation exists or it has no subject.
		String title = conversation != null && conversation.getSubject() != null
				? conversation.getSubject() : context.getString(R.string.jx_chat_title);
		notify(context, message.getSuborgId(), title, getText(context, message));
	}

	public static void showMessagePushNotify(Context context, JXMessage message) {
		notify(context, message.getSuborgId(), context.getString(R.string.jx_message_box), getText(context, message));
	}

	public static void notifyRecallIncoming(Context context, String subOrgId) {
		notify(context, subOrgId, context.getString(R.string.jx_chat_title), context.getString(R.string.jx_recall_incoming));
	}

	private static String getText(Context context, JXMessage message) {
		// Non-text messages show a generic new-message string instead of their content.
		return message instanceof TextMessage ? ((TextMessage) message).getContent() : context.getString(R.string.jx_new_message);
	}

	/**
	 * 每个 suborg 一条通知，点击打开该会话
	 */
	private static void notify(Context context, String suborgId, String title, String text) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Required before posting on Android 8 and later; creating a channel whose id already
			// exists adds no second channel.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.jx_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// String.valueOf turns a null suborg into "null", so even null gives a stable id; one id
		// per suborg means a newer notification replaces the older one.
		int id = String.valueOf(suborgId).hashCode();
		Intent intent = new Intent(context, JXInitActivity.class)
				.putExtra("EXTRA_SUBORG_ID_KEY", suborgId)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The same id is the PendingIntent request code, and FLAG_UPDATE_CURRENT refreshes the
		// extras of an existing intent for that suborg; auto-cancel removes the notification once
		// tapped.
		builder.setSmallIcon(R.drawable.jx_ic_chat_default_contact)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		nm.notify(id, builder.build());
	}
}

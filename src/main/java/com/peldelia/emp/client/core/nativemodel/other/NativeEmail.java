/*
 * Opens the platform mail composer. Properties are merged into a JSON object first, and keys from
 * the optional json argument overwrite them. The to, cc, subject and body values then fill a
 * mailto intent. A missing mail app is reported back to the script as an onFailure callback.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 邮件：send(json)打开系统邮件程序写邮件。to、cc（多个用逗号分隔）、subject、body取自属性，json中同名键优先；
 * 没有邮件程序时触发onFailure(信息)
 */
public class NativeEmail extends BaseOtherNative {

	private static final long serialVersionUID = 1L;

	public NativeEmail(BaseActivity context) {
		super(context);
	}

	public void send() {
		send(null);
	}

	public void send(String json) {
		JSONObject mail = new JSONObject();
		// Properties go in before the json keys, which is what makes the json values win.
		mail.putAll(properties);
		if (!Tools.isStrEmpty(json)) {
			mail.putAll(JSONObject.parseObject(json));
		}
		String to = mail.getString("to");
		// A missing "to" still yields a valid "mailto:" URI with an empty recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
		if (!Tools.isStrEmpty(mail.getString("cc"))) {
			intent.putExtra(Intent.EXTRA_CC, mail.getString("cc").split(","));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, mail.getString("subject"));
		intent.putExtra(Intent.EXTRA_TEXT, mail.getString("body"));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The failure callback is named from the model id plus "onFailure", so the script
			// hears about it on its own object.
			EventManager.callBack(context, getModelId() + "onFailure", EventManager.getArgs("没有可用的邮件程序"));
		}
	}
}

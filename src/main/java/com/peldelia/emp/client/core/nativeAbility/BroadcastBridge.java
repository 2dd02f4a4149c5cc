/*
 * Lets a page listen for broadcasts by action. Each call to register builds a fresh receiver,
 * registers it with the page and adds it to the page's receiver list so the page can unregister it
 * later. For every matching intent, the extras are copied into a JSON object and passed to the
 * script callback named by funcId.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;

/**
 * 页面注册广播。每次注册都是新的桥对象；接收器保存在页面的 receiverList 中，页面销毁时注销。
 */
public class BroadcastBridge extends BaseBridge {

	public BroadcastBridge(BaseActivity context) {
		super(context);
	}

	/**
	 * {action, funcId}：收到 action 广播时回调事件 funcId，参数为广播的 extras
	 */
	public void register(JSONObject json) {
		final String funcId = json.getString("funcId");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				JSONObject extras = new JSONObject();
				Bundle b = intent.getExtras();
				if (b != null) {
					for (String key : b.keySet()) {
						// Each extra is copied under its own key; an intent without extras sends
						// an empty object.
						extras.put(key, b.get(key));
					}
				}
				EventManager.callBack(context, funcId, extras);
			}
		};
		context.registerReceiver(receiver, new IntentFilter(json.getString("action")));
		context.getReceiverList().add(receiver);
	}
}

/*
 * Receives Huawei push callbacks and hands their data to the rest of the client. onToken keeps a
 * non-empty device token in a static field and in default shared preferences under
 * TOKEN_PREFERENCE, and onPushState records the reported push state; both are read back through
 * the static getters. onPushMsg wraps the payload's "customize" text in an MqttMessage and passes
 * it to PushService.messageArrived. onEvent cancels an opened notification, broadcasts the
 * emp-type and emp fields of any pushMsg extra, and brings the app's task to the front when the
 * top page already shows that type's configured page while the app is in the background.
 */
package com.peldelia.emp.client.receivers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.support.api.push.PushReceiver;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.nio.charset.Charset;

public class HuaweiPushReceiver extends PushReceiver  { 
	
	public static final String METADATA_APP_ID      = "com.huawei.hms.client.appid";
	public static final String TOKEN_PREFERENCE     = "huawei_msg_token";
	/**
	 * These are static, so they outlive each receiver instance and are what isPushOK and
	 * getHuaweiToken return. They start over when the process restarts, although onToken also
	 * saves the token to preferences.
	 */
	private static boolean pushOK = false;
	private static String huaweiToken = "";

    @Override
    public void onPushState(Context context, boolean pushState) {
        pushOK = pushState;
    	Log.i("huawei-push", " state = " + pushState);
    }

    /**
     * 获取token。
     */
    @Override
    public void onToken(Context context, String token, Bundle args) {
        // A null or empty token is only logged; the token already held in memory and in
        // preferences is kept.
        if (TextUtils.isEmpty(token)) {
        	
        	Log.e("huawei-push", "华为推送token为空");
        	
        } else {
            
			huaweiToken = token;
    		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    		// commit writes synchronously and returns only after the value is stored.
    		preferences.edit().putString(TOKEN_PREFERENCE, token).commit();
    				
            Log.i("[huawei-push]", "deviceToken=" + token);
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
    	String content = new String(msg, Charset.forName("UTF-8"));
    	// The payload must be a JSON object; one without a "customize" key carries no message.
    	String messageContent = com.alibaba.fastjson.JSONObject.parseObject(content).getString("customize");
    	if (messageContent != null) {
    		// getBytes uses the platform default charset, which is UTF-8 on Android, so the bytes
    		// match the decoded text. messageArrived is called with null as its first argument.
    		MqttMessage message = new MqttMessage(messageContent.getBytes());
    		PushService.messageArrived(null , message);
    	}
        // true is returned whether or not a message was forwarded.
        return true;
    }

    @SuppressLint("NewApi")
	@Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event)) {
            // A missing pushNotifyId reads as 0, which is treated as nothing to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notifyId); 
            }
        } else if (Event.NOTIFICATION_CLICK_BTN.equals(event)){
        	
        }
        
		// This runs for every event type that has "pushMsg": a JSON array whose first element is
		// a JSON object with "emp-type" and "emp".
		String mData = extras.getString("pushMsg");
		if (mData == null) {
			return;
		}
		// Only the first array element is used. For example, pushMsg
		// [{"emp-type":"news","emp":"x"}] gives type news and args x.
		String messageContent = com.alibaba.fastjson.JSONObject.parseArray(mData).getString(0);
		JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(messageContent);
		
		String messageType = jsonObj.getString("emp-type");
		String messageArgs = jsonObj.getString("emp");
        
        // The broadcast goes out before the database lookup, so listeners get the type and args
        // even when no MsgConfig exists for that type.
        Intent msgIntent = new Intent("com.peldelia.mobile.msg.broadcast");
		msgIntent.putExtra("type", messageType);
		msgIntent.putExtra("args", messageArgs);
		context.getApplicationContext().sendBroadcast(msgIntent);
		
		DBAdapter mAdapter = new DBAdapter(context);
		// The adapter is opened only for this single lookup and is closed before the config is
		// used.
		mAdapter.open();
		MsgConfig  msgConfig = mAdapter.getOneConfig(messageType);
		mAdapter.close();
		String eurl = "";
		if(msgConfig != null){
			eurl = msgConfig.getUrl();			
		}
		
		App mApp = (App)context.getApplicationContext();
		// The application object must be App for the cast above; nothing below runs until the app
		// reports it is initialised and a config exists for the type.
		if(mApp.isInit() && msgConfig != null){
			// The current app id changes here even when the page check below does not move the
			// task.
			AppManager.setCurrentAppId(msgConfig.getAppId());
			
			if(mApp.getTop() != null){
				
				String  curUrl = mApp.getTop().getPageUrl();
				// The configured page's local file path is rebuilt so it can be compared with the
				// top page's URL; only an exact string match counts.
				String url = ResourceManager.getInstAppDir() + msgConfig.getAppId() + File.separator + "src" + ResourceManager.convertHtmlFileName(eurl);
								
				boolean isAppForegorund = XiaomiPushReceiver.isAppOnForeground(context);
				if(url.equals(curUrl) && !isAppForegorund){
					ActivityManager mActivityManager =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					int defaultTaskID = StartUpActivity.getDefautlTaskID();
					// A task id of -1 is skipped; any other id is moved to the front, with the
					// home screen placed behind it by MOVE_TASK_WITH_HOME.
					if(defaultTaskID != -1){
						mActivityManager.moveTaskToFront(defaultTaskID, ActivityManager.MOVE_TASK_WITH_HOME);
					}
					
				}
			}
		}
    }
	
    public static String getHuaweiToken() {
        return huaweiToken;
    }

    public static void setHuaweiToken(String msgToken) {
        // Null or empty values are ignored, so a blank token never overwrites the one held.
        if (!TextUtils.isEmpty(msgToken)) {
            huaweiToken = msgToken;
        }
    }

    public static boolean isPushOK() {
		return pushOK;
	}
}

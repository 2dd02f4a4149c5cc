/*
 * Collects identifying details of the device and reports them to the server's /mobile/device
 * endpoint on a background thread. uploadInfo starts the thread, init fills the shared static
 * json, and pulish posts it wrapped in an uploadDeviceInfo request as the form field data. The
 * callback reads the reply's success flag, and only when it is true records isUpload in the
 * uploadDeviceInfo preferences; every other outcome is just logged.
 */
package com.peldelia.emp.client.application.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.msg.MsgUtil;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Mobile;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceInfoUpload {
    /**
     * Shared by every upload; init overwrites the same keys on each call instead of building a new
     * object.
     */
    private static JSONObject json = new JSONObject();

    /**
     * 描述：初始化数据
     * 
     */
    private static void init(Context context) {
        json.put("imsi", Mobile.getImsi(context));
        // The imei key holds the token id, and that same value is what the analytics agent binds
        // as the user identifier below.
        json.put("imei", MsgUtil.getTokenId(context));
        //umsemp start-埋点
        UmsAgent.bindUserIdentifier(context, json.getString("imei"));
        //umsemp end-埋点
        json.put("clientVersion", ConfigManager.getClientConfig().getClientversion());
        json.put("os", "android");
        json.put("model", Build.MODEL);
        json.put("brand", Build.BRAND);
        // A missing phone number is sent as an empty string rather than null.
        String phone = Mobile.getPhoneNumber(context) == null ? "" : Mobile.getPhoneNumber(context);
        json.put("phone", phone);
        json.put("mac", Mobile.getMacAddress(context));
        json.put("esn", Mobile.getEsn(context));
    }

    /**
     * 描述：开辟线程上传设备信息
     * 
     */
    public static void uploadInfo(Context context) {
        final Context contextPoint = context;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The device lookups run here, off the caller's thread, before the request is
                // built.
                init(contextPoint);
                JSONObject request = new JSONObject();
                request.put("operation", "uploadDeviceInfo");
                request.put("param", json);
                String action = ResourceManager.getRemoteSrc("/mobile/device");
                // Any Throwable is caught, so a failed upload only logs and never ends the thread
                // with an exception.
                try {
                    pulish(request.toString(), action, contextPoint);
                } catch (Throwable e) {
                    Log4j.debug("deviceinfo", "设备信息上传出错！");
                    e.printStackTrace();

                }

            }
        }).start();
    }

    /**
     * 描述：与服务器交互信息
     * 
     */
    protected static void pulish(String json, String action, final Context context) throws Throwable {
        HttpTask task = new HttpTask(context, action);
        ArrayList<NameValuePair> listSubmit = new ArrayList<>();
        // The whole JSON request travels as one form parameter named data.
        listSubmit.add(new BasicNameValuePair("data", json));
        task.setParams(listSubmit);
        task.request(new NetCallBack() {

            @Override
            public void callBack(NetResult result) {

                if (result == null) {
                    Log.e("deviceinfo", "设备信息上传,通信失败！");

                } else if (result.getCode() == HttpStatus.SC_OK) {

                    String ret = result.getStringData();
                    boolean success = false;
                    try {
                        // A reply that cannot be parsed leaves success false, so that failure is
                        // logged here and again in the else branch below.
                        success = JsonUtil.getBoolean(JSONObject.parseObject(ret), "success");
                    } catch (Exception e) {
                        Log.e("deviceinfo", "设备信息上传失败");
                    }
                    if (success) {
                        // 保存上传成功状态
                        Log4j.debug("deviceinfo", "设备信息上传成功!");
                        SharedPreferences userInfo = context.getSharedPreferences("uploadDeviceInfo",
                        Context.MODE_PRIVATE);
                        // Only a confirmed success writes the flag; failures leave whatever value
                        // was stored before.
                        userInfo.edit().putBoolean("isUpload", true).commit();
                    } else {
                        Log.e("deviceinfo", "设备信息上传失败");
                    }
                } else {
                    Log.e("deviceinfo", "设备信息上传请求出错!");
                }
            }

        });

    }

}

/*
 * Bootstraps the client process and holds its shared runtime state. onCreate starts the
 * third-party services (push, speech, crash reporting, statistics, IM) and checks the licence. It
 * then builds fifteen reusable activity slots (mobelList), a navigation stack of slots (stack),
 * the list of live activities, and a pool of preloaded JavaScript engines. Activities borrow a
 * free slot through getInstance, push it with addModel, and release it with setUnUsed. They take
 * an engine with getJavascripetEngine, which falls back to building one when the pool is empty.
 * All list-based methods assume onCreate has already created the lists.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.huawei.android.hms.agent.HMSAgent;
import com.iflytek.cloud.SpeechUtility;
import com.quavenia.im.chat.manager.JXImManager;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.javascriptEngine.JavascriptEngineFactory;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.receivers.XiaomiPushReceiver;
import com.peldelia.emp.client.uitl.CrashHandler;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class App extends Application {
    private boolean isInit = false;
    /**
     * Fixed set of activity slots filled in onCreate; a slot is free while isUsed() is false, and
     * slots are reused rather than created per page.
     */
    List<ActivityModel> mobelList;
    public String coreJs;
    public boolean isShowStorageMes = false;

    /**
     * Activities in the order addActivity received them; the broadcast receiver treats the last
     * entry as the foreground one.
     */
    ArrayList<Activity> activities;

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes from secondary dex files can be loaded by
        // the startup code that follows.
        MultiDex.install(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Clears the navigation stack and slot list, finishes every registered activity in order, then
     * asks the system to restart the package and ends the process, so nothing after this call
     * runs. It needs onCreate to have created stack, mobelList and activities.
     */
    public void loginOutApp() {
        stack.clear();
        mobelList.clear();
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            activity.finish();
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(getPackageName());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //1华为推送
        initHuaweiPush();
        //2讯飞语音
        SpeechUtility.createUtility(getApplicationContext(), "appid" + ShareUtil.getMetaInfo(getApplicationContext(), "ifly_key"));
        //3崩溃处理
        CrashHandler.getInstance().init(getApplicationContext(), this);
        //bugly 崩溃库
        Context context = getApplicationContext();
        // Reading the metadata and starting crash reporting are wrapped so any exception is only
        // printed and startup continues.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String app_id = appInfo.metaData.get("BUGLY_APPID") + "";
            if (!Tools.isStrEmpty(app_id)) CrashReport.initCrashReport(context, app_id, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        App app = (App) getApplicationContext();
        AppManager.setApp(app);
        //每次启动校验授权（每个进程一次）
        ClientInitManager.validateLicese(getApplicationContext());
        // Writes this instance's toString() under key "app" in the private "data" preferences;
        // commit() writes synchronously before onCreate continues.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("app", this.toString());
        edit.commit();

        // Set before any engine is created, because the factory calls below, the pool thread and
        // getJavascripetEngine all read this static.
        javascriptEngineType = 2;
        mobelList = new ArrayList<>();
        // The lists are created only here, after licence validation and push setup, so none of the
        // slot or stack methods may run before this point.
        stack = new ArrayList<>();
        activities = new ArrayList<>();
        //注册扩展的控件javascript
        ExtenedManager.loadExtendWidget();

        // All fifteen slots start unused with type "utile", so getInstance() and
        // getInstance("utile") both return the lowest-numbered free slot.
        String prePackageName = "com.peldelia.emp.client.core.activitys";
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity1", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity2", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity3", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity4", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity5", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity6", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity7", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity8", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity9", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity10", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity11", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity12", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity13", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity14", "utile"));
        mobelList.add(new ActivityModel(false, prePackageName + ".Activity15", "utile"));

        // 资源管理初始化
        ResourceManager.init(getPackageName());
        // Synchronized because the pool thread appends engines while the main thread may be taking
        // them out.
        jsContextList = Collections.synchronizedList(new ArrayList<IJavascriptEngine>());
        // One engine is built and loaded on the main thread, so the pool is non-empty at once; the
        // background thread then adds five more, giving six in total if none are taken meanwhile.
        IJavascriptEngine jsContext = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(jsContext);
        jsContextList.add(jsContext);
        InitJavascriptEnginePool();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.peldelia.mobile.msg.broadcast");
        // Forwards each broadcast's "type" and "args" extras to the script of the most recently
        // added activity as the "1onMsgReceive" event. It ignores the broadcast when no activity
        // is registered or the top one has no engine yet; the cast assumes every registered
        // activity is a BaseActivity.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getStringExtra("type");
                String args = intent.getStringExtra("args");
                if (activities.size() == 0) return;
                BaseActivity top = (BaseActivity) activities.get(activities.size() - 1);
                if (top.getJavascriptEngine() == null) {
                    return;
                }
                EventManager.callBack(top, "1onMsgReceive", type, args);
            }
        };
        // 只收本应用发出的消息广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the receiver is registered as not exported, so only broadcasts from
            // inside this app reach it; older versions register without the flag.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        initXiaomiPush();
        StatService.start(this);
        //初始化IM
        JXImManager.getInstance().init(getApplicationContext(), ShareUtil.getMetaInfo(getApplicationContext(), "JXAPPKEY"));
        //IM设置为非调试模式
        JXImManager.getInstance().setDebugMode(false);
        com.quavenia.ui.service.JXNotifyManager.getInstance().setApplicationContext(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private static String appid = "";
    private static String appKey = "";

    private BroadcastReceiver receiver;

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns the first slot whose used flag is false, or null when all fifteen are taken; it does
     * not mark the slot as used.
     */
    public ActivityModel getInstance() {
        for (ActivityModel am : mobelList) {
            if (!am.isUsed()) {
                return am;
            }
        }
        return null;
    }

    /**
     * Like getInstance() but also requires the slot type to equal type; type must not be null,
     * since equals is called on it.
     */
    public ActivityModel getInstance(String type) {
        for (ActivityModel am : mobelList) {
            if (!am.isUsed() && type.equals(am.getType())) {
                return am;
            }
        }
        return null;
    }

    /**
     * Frees the first slot with the given class name: it clears the used flag and both URLs and
     * drops the slot from the navigation stack. An unknown name changes nothing.
     */
    public void setUnUsed(String className) {
        for (ActivityModel am : mobelList) {
            if (am.getClassName().equals(className)) {
                am.setUsed(false);
                am.setPageUrl(null);
                am.setPreUrl(null);
                stack.remove(am);
                break;
            }
        }
    }

    public ActivityModel getActivityModelByPageUrl(String pageUrl) {
        // A null or empty URL returns null at once, so a free slot whose page URL is null can
        // never match.
        if (Tools.isStrEmpty(pageUrl)) return null;
        for (ActivityModel am : mobelList) {
            if (pageUrl.equals(am.getPageUrl())) {
                return am;
            }
        }
        return null;
    }

    public String getCoreJs() {
        return coreJs;
    }

    public void setCoreJs(String coreJs) {
        this.coreJs = coreJs;
    }

    List<IJavascriptEngine> jsContextList;

    /**
     * Takes the oldest pooled engine (index 0) and removes it from the pool. When the pool is
     * empty, it builds a new engine on the calling thread and loads the system scripts into it,
     * which is slower but never returns null.
     */
    public IJavascriptEngine getJavascripetEngine() {
        IJavascriptEngine result;
        if (jsContextList.size() == 0) {
            result = JavascriptEngineFactory.getInstance(javascriptEngineType);
            loadSysteLibaray(result);
        } else {
            Log4j.debug("引擎数量+==" + jsContextList.size());
            result = jsContextList.get(0);
            jsContextList.remove(0);
        }

        return result;
    }

    public int getContextListSize() {
        return jsContextList.size();
    }

    public void addJsContext(IJavascriptEngine jsContext) {
        jsContextList.add(jsContext);
    }

    /**
     * Runs on a new thread so engine creation and script loading don't block startup. Each of the
     * five engines is added as soon as it is ready, so callers may take some before the loop ends.
     * Creation and load times are logged only in debug mode.
     */
    public void InitJavascriptEnginePool() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 5; i++) {
                    long s = System.currentTimeMillis();
                    IJavascriptEngine js = JavascriptEngineFactory.getInstance(javascriptEngineType);
                    if (Log.isDebug())Log.d("create context", (System.currentTimeMillis() - s) + "");
                    s = System.currentTimeMillis();
                    loadSysteLibaray(js);
                    if (Log.isDebug())Log.d("load core", (System.currentTimeMillis() - s) + "");
                    addJsContext(js);
                }

            }
        }).start();

    }

    public void addModel(ActivityModel am) {
        stack.add(am);
    }

    List<ActivityModel> stack;

    public List<ActivityModel> getStack() {
        return stack;
    }

    public void setStack(List<ActivityModel> stack) {
        this.stack = stack;
    }

    /**
     * Searches from the top of the stack down and stops at the first slot whose page URL equals
     * url. It removes every slot above that one, keeps the match on the stack and returns it. For
     * example, with stack [A, B, C, D] and url matching B at index 1, removeByIndex(1) drops
     * indexes 3 and 2, leaving [A, B], and B is returned. If nothing matches, it returns null and
     * the stack is unchanged.
     */
    public ActivityModel getTopActivityModelByUrl(String url) {
        ActivityModel flag = null;
        int len = stack.size();
        for (int i = len - 1; i >= 0; i--) {
            if (stack.get(i).getPageUrl().equals(url)) {
                flag = stack.get(i);
                removeByIndex(i);
                break;
            }
        }
        return flag;
    }

    /**
     * Pops the top slot and returns the one beneath it, which stays on the stack. For example, [A,
     * B, C] becomes [A, B] and B is returned. With fewer than two entries it returns null and
     * leaves the stack untouched.
     */
    public ActivityModel getNextTop() {
        ActivityModel model = null;
        if (stack.size() - 2 >= 0) {
            model = stack.get(stack.size() - 2);
            stack.remove(stack.size() - 1);
        }
        return model;

    }

    /**
     * Returns the top slot without removing it, or null when the stack is empty.
     */
    public ActivityModel getTop() {
        ActivityModel model = null;
        if (stack.size() - 1 >= 0) {
            model = stack.get(stack.size() - 1);
        }
        return model;

    }

    /**
     * 删除指定下标以上的所有元素
     */
    private void removeByIndex(int index) {
        int len = stack.size();
        // Removes from the end backwards, so the element at index itself is kept and earlier
        // indexes never shift during the loop.
        for (int i = len - 1; i > index; i--) {
            stack.remove(i);
        }
    }

    /**
     * Loads utils.js, core.js and class.js in that order, then every registered extension script.
     * An IOException on any asset is printed and skips the remaining scripts, extensions included,
     * leaving the engine partly loaded.
     */
    public void loadSysteLibaray(IJavascriptEngine jsContext) {
        try {
            jsContext.evaluate(getApplicationContext().getAssets().open("js/utils.js"));
            jsContext.evaluate(getApplicationContext().getAssets().open("js/core.js"));
            jsContext.evaluate(getApplicationContext().getAssets().open("js/class.js"));
            for (String jsString : ExtenedManager.extendWidgetJavascript) {
                jsContext.evaluate(jsString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Evaluates only the extension scripts, without the three core assets.
     */
    public void loadExtendWidget(IJavascriptEngine engine) {
        if (ExtenedManager.extendWidgetJavascript.size() > 0) {
            for (String jsString : ExtenedManager.extendWidgetJavascript) {
                engine.evaluate(jsString);
            }
        }
    }

    /**
     * Adds three more engines to the pool synchronously on the calling thread, on top of whatever
     * the startup pool holds.
     */
    public void initStartJsContext() {
        IJavascriptEngine jsContext2 = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(jsContext2);
        addJsContext(jsContext2);
        IJavascriptEngine jsContext3 = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(jsContext3);
        addJsContext(jsContext3);
        IJavascriptEngine jsContext4 = JavascriptEngineFactory.getInstance(javascriptEngineType);
        loadSysteLibaray(jsContext4);
        addJsContext(jsContext4);
    }

    /**
     * Skipped entirely when XiaomiPushReceiver.canUserMiPush() is false. Otherwise it reads both
     * metadata values and keeps only the text after their first six and seven characters. The
     * finally block registers only when both results are non-empty and logs to both loggers
     * otherwise, even after a lookup failure.
     */
    protected void initXiaomiPush() {
        if (!XiaomiPushReceiver.canUserMiPush()) {
            return;
        }
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            appid = info.metaData.getString("xiaomi.appid");
            appKey = info.metaData.getString("xiaomi.appkey");

            if (!TextUtils.isEmpty(appid)) {
                appid = appid.substring(6);
            } else {
                appid = "";
            }
            if (!TextUtils.isEmpty(appKey)) {
                appKey = appKey.substring(7);
            } else {
                appKey = "";
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appKey)) {
                MiPushClient.registerPush(this, appid, appKey);
            } else {
                android.util.Log.e("xiaomi-push", "XiaomiPushService is disable, appid is empty");
                Log.e("xiaomi-push", "XiaomiPushService is disable, appid is empty");
            }
        }
    }

    /**
     * Reuses the static values stored by initXiaomiPush, so it can register only after that method
     * has run in this process with valid metadata.
     */
    public static void reInitPush(Context ctx) {
        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appKey)) {
            MiPushClient.registerPush(ctx, appid, appKey);
        } else {
            android.util.Log.e("xiaomi-push", "XiaomiPushService is disable, appid is empty");
            Log.e("xiaomi-push", "XiaomiPushService is disable, appid is empty");
        }
    }

    protected void initHuaweiPush() {
        // The manufacturer check ignores case; on other devices nothing is initialised.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            HMSAgent.init(this);
            return;
        }
    }

    /**
     * Static and shared by every engine creation path; onCreate sets it to 2.
     */
    private static int javascriptEngineType;
}

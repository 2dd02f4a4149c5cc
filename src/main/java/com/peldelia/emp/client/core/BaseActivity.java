/*
 * Serves as the base screen for script-driven pages. On creation it binds a shared JavaScript
 * engine, seeds the page context, loads the page script named by the jsUrl extra and fires
 * 1onLoad; the script then builds native widget models through createUIModel, which fills the
 * objects map and ll_main. The navigation methods goTo, gotoPage, refresh and goBack start the
 * next screen with jsonData, jsUrl and related extras and keep the App's ActivityModel stack in
 * step. Broadcasts, screen state, shake, keyboard, orientation, back key, lifecycle and activity
 * results reach page scripts through EventManager.callBack under names such as 1onShake. onDestroy
 * unregisters receivers, releases the bridge and hands the engine back to the App.
 */
package com.peldelia.emp.client.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.activitys.BaseGroupActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.ModelFactory;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.nativeAbility.ShakeListener;
import com.peldelia.emp.client.core.nativeAbility.myvideo.VideoPlayer;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.permissions.PermissionUtils;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ClassUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.SoftInputMethodObserver;
import com.peldelia.emp.client.uitl.SoftKeyBoardListener;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;
import com.peldelia.emp.client.uitl.debug.DebugManager;
import com.peldelia.mobile.client.media.ImageSelectActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONObject;

/**
 * Implements IEventListener so EffectEventDriver can call finishEvent on it; a language event
 * reruns onCreate with the bundle kept in storedState.
 */
public class BaseActivity extends Activity implements IEventListener {
	/**
	 * Raw jsonData string of the intent that loaded this page. refresh and RefreshHandler pass it
	 * back when reloading, and getPageParams returns "{}" while it is null.
	 */
	protected String params = null;
	/**
	 * Read from the intent together with params; passed to JsonUtil.dealCallBackData for the load
	 * callback and forwarded as an extra when navigating.
	 */
	protected boolean paramIsObject = false;
	protected App app = null;
	public LinearLayout ll_main = null;
	protected LocalActivityManager mactivityGroup = null;
	/**
	 * Every model created from page JSON, keyed by modelId; the LinkedHashMap keeps creation
	 * order. onDestroy sets it to null, so lookups through getObjectByKey must not run after
	 * destruction.
	 */
	protected Map<String, IModel> objects = null;
	/**
	 * Full jsUrl of this page. Navigation sends it as prePage, refresh reloads it, and
	 * RefreshHandler cuts it from "/src" onward to compare it with include parents.
	 */
	private String page = null;
	/**
	 * Class name of the ActivityModel this screen occupies, taken from the model extra;
	 * app.setUnUsed receives it when this screen refreshes or is destroyed.
	 */
	protected String model = null;
	protected DebugManager debugManager = null;
	/**
	 * Hand-off slot between debug() and its worker thread; volatile so the polling loop sees the
	 * worker's write.
	 */
	volatile JSONObject rv = null;
	/**
	 * Given to AppManager.setHandel in loadPage and onNewIntent, so refresh messages reach
	 * whichever screen most recently loaded or came back to the front.
	 */
	protected Handler refreshHand = new RefreshHandler();

	/**
	 * Set when onCreate locks an orientation because none was requested yet.
	 */
	boolean isRecreate = false;
	private IJavascriptEngine javascriptEngine;
	BroadcastReceiver receiver;
    BroadcastReceiver screenReceiver;
	/**
	 * 存储页面上的所有文件
	 */
	private ArrayList<String> allUrls = new ArrayList<String>();
	/**
	 * 当前页面的url
	 */
	private String parentUrl = "";

	/**
	 * 存储前后页面文件
	 */
	private HashMap<String, ArrayList<String>> parentUrls = new HashMap<String, ArrayList<String>>();

	/**
	 * Records an included file and the page that included it. The file is added once to allUrls,
	 * and the current parentUrl is added once to that file's list in parentUrls. Example: with
	 * parentUrl "/src/a", saving "/src/inc" twice leaves allUrls [/src/inc] and parentUrls
	 * {/src/inc: [/src/a]}; saving it again from "/src/b" makes the list [/src/a, /src/b].
	 */
	public void saveIncludeFile(String includeFile) {
		if (!allUrls.contains(includeFile)) {
			allUrls.add(includeFile);
		}
		if (parentUrls.containsKey(includeFile)) {
			ArrayList<String> arrayList = parentUrls.get(includeFile);
			if (!arrayList.contains(parentUrl)) {
				arrayList.add(parentUrl);
			}
		} else {
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add(parentUrl);
			parentUrls.put(includeFile, arrayList);
		}

	}

	public String getParentUrl() {
		return parentUrl;
	}

	public void setParentUrl(String parentUrl) {
		this.parentUrl = parentUrl;
	}

	/**
	 * Returns the field itself, so callers see and change the same list RefreshHandler checks.
	 */
	public ArrayList<String> getAllUrls() {
		return allUrls;
	}
	
	/**
	 * Receivers placed in this list are unregistered one by one in onDestroy.
	 */
	public ArrayList<BroadcastReceiver> getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(ArrayList<BroadcastReceiver> receiverList) {
		this.receiverList = receiverList;
	}

	/**
	 * Lower-case names matched by changeAnimation; goTo lower-cases its argument before matching,
	 * while refresh and goBack pass theirs unchanged.
	 */
	public static final String ANIMATION_SLIDELEFT = "slideleft";
	public static final String ANIMATION_SLIDERIGHT = "slideright";
	public static final String ANIMATION_SLIDEUP = "slideup";
	public static final String ANIMATION_SLIDEDOWN = "slidedown";
	public static final String ANIMATION_FADE = "fade";
	public static final String ANIMATION_ZOOM = "zoom";

	/**
	 * Created once per instance in onCreate; its callback reports 1onShake only while
	 * selfIsActivity is true.
	 */
	private ShakeListener mShakeListener = null;
	/*** 震动服务 */
	private Vibrator vibrator = null;
	/*** 用来表示是否开启摇一摇震动动画的功能 */
	public boolean shakeMode = false;
	/**
	 * True from onResume until onPause or onStop, so shakes on a hidden screen are not reported.
	 */
	public boolean selfIsActivity = true;
	public static String netWorkType = "";
	/**
	 * Per-page registry of native helpers by name: onConfigurationChanged reads "videoPlayer" and
	 * onDestroy checks "downfile" to unregister the download receiver. onCreate replaces it with a
	 * new map on each run.
	 */
	protected Map<String, Object> functions;
	private EmpBridge empBridge;

	public CordovaInterfaceImpl cordova = null;

	public com.alibaba.fastjson.JSONObject listviewLabelStyle = null;
	public NativePanel inListViewhasLeftDiv = null;
	public IUiListener tencentLoginListener = null;
	public SsoHandler mSsoHandler = null;
	/**
	 * Request code that onActivityResult routes to onActivityResultAboveL.
	 */
	public static final int FILE_CHOOSER_RESULT_CODE = 10025;
	/**
	 * Pending web file-chooser callback; onActivityResultAboveL delivers one result to it and then
	 * clears it.
	 */
	public ValueCallback<Uri[]> uploadMessageAboveL = null;

	/**
	 * Extra receivers registered by other code; each is unregistered in onDestroy.
	 */
	private ArrayList<BroadcastReceiver> receiverList = new ArrayList<BroadcastReceiver>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs the full setup with layout -1, which selects activity_main.
		onCreate(savedInstanceState, -1);
		// Stored after setup returns so a later language event can rerun
		// onCreate(getStoredBundle()) with the same bundle.
		storedState = savedInstanceState;
		EffectEventDriver.registListener( this );
		// Storage permission is requested only on API 23 and later and only when read access is
		// not yet granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				// The denial warning appears once per app run: isShowStorageMes on the App stays
				// true after the first warning, so later denials on other screens stay silent.
				AbstractPermissionHandler pCallback = new AbstractPermissionHandler() {
					@Override
					public void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults) {
						boolean isRejected = false;
						for(int r : grantResults) {
							if(r == PackageManager.PERMISSION_DENIED) {
								isRejected = true;
								break;
							}
						}
						
						if(isRejected && !getApp().isShowStorageMes) {
							// 弹窗提示无权限对应功能无法正常使用
				            getApp().isShowStorageMes = true;
				            String warnText = "由于您拒绝了本APP【文件存储】权限的使用, 可能导致客户端使用过程中闪退; 如遇客户端闪退，请在手机的 设置->权限管理 中为本应用打开相关权限";
							PermissionUtils.showPermissionWarn(BaseActivity.this, warnText);
						}
					}
				};
				// onRequestPermissionsResult hands results to this callback only when the request
				// code matches 999.
				pCallback.setRequestCode(999);
				requestGroupPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, pCallback);
			}
		}
	}

	/**
	 * Lets subclasses reach Activity.onCreate directly, skipping this class's page setup.
	 */
	protected void doSuperCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order matters: the application and intent are read first, receivers are registered, the
	 * layout is set, then the JavaScript engine is bound and its context seeded before loadPage
	 * evaluates the page script and fireOnLoadEvent calls 1onLoad. A negative layoutId selects
	 * activity_main; any other value is used as the layout resource.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutId) {
		try {
			app = (App) getApplication();
            Intent intent = getIntent();

			/** 页面方向 */
			String orientation = ConfigManager.getClientConfig().getOrientation();
			// A non-empty orientation extra, as passed by goTo, overrides the client config.
			if (intent.getStringExtra("orientation") != null && !intent.getStringExtra("orientation").equals("")) {
				orientation = intent.getStringExtra("orientation");
			}

			if ("horizontal".equals(orientation)) {
				// The orientation is locked only while none has been requested, so a screen whose
				// orientation is already set is left as it is.
				if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
					isRecreate = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
					super.onCreate(savedInstanceState);
					setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
				}
				
			}else if("vertical".equals(orientation)) {
				if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
					isRecreate = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
					super.onCreate(savedInstanceState);
					setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
				}
			}

            IntentFilter filter = new IntentFilter( "com.peldelia.mobile.msg.broadcast" ); 
            // Forwards the type and args extras of each message broadcast to the page's
            // 1onMsgReceive callback.
            receiver = new BroadcastReceiver(){
    			@Override
    			public void onReceive(Context context, Intent intent) {
    				String type = intent.getStringExtra("type");
    				String args = intent.getStringExtra("args");
    				EventManager.callBack(BaseActivity.this, "1onMsgReceive", type, args);
    			}
            };
            // 只收本应用发出的消息广播
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED; older
                // releases have no flags parameter, so the plain overload is used.
                this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(receiver, filter);
            }

            /** 注册屏幕状态广播 */
            screenReceiver = new BroadcastReceiver() {
                // Last reported screen state: 0 none yet, 1 on, -1 off, 2 unlocked. Each callback
                // fires only when the state changes, so repeated broadcasts of one action are
                // dropped. Example: ON, ON, OFF yields 1onScreenOn once, then 1onScreenOff.
                private int flag = 0;
            	@Override
                public void onReceive(Context context, Intent intent) {
            		String action = intent.getAction();
            		if(Intent.ACTION_SCREEN_ON.equals(action)) {
                        if(flag != 1) {
                        	flag = 1;
                            // ----- 【开屏】 -----
                            EventManager.callBack(BaseActivity.this, "1onScreenOn", "");
                        }
                    } else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
                        if(flag != -1) {
                        	flag = -1;
                            // ----- 【锁屏】 -----
                            EventManager.callBack(BaseActivity.this, "1onScreenOff", "");
                        }
                    } else if(Intent.ACTION_USER_PRESENT.equals(action)) {
                        if(flag != 2) {
                        	flag = 2;
                            // ----- 【解锁】 -----
                            EventManager.callBack(BaseActivity.this, "1onUserPresent", "");
                        }
                    }
                }
            };
        	IntentFilter filter1	= new IntentFilter();
        	filter1.addAction(Intent.ACTION_SCREEN_ON);
        	filter1.addAction(Intent.ACTION_SCREEN_OFF);
        	filter1.addAction(Intent.ACTION_USER_PRESENT);
			this.registerReceiver(screenReceiver, filter1);
            
			super.onCreate(savedInstanceState);

			// layoutId below zero picks the activity_main layout found by name; otherwise the
			// given resource id is used.
			if (layoutId < 0) {
				setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
			} else {
				setContentView(layoutId);
			}

			functions = new HashMap<String, Object>();
			// ll_main is the container createPageOnStart fills with the page's root widget.
			ll_main = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_main"));

			objects = new LinkedHashMap<String, IModel>();
			// Must run before loadPage, which evaluates the page script in the engine bound here.
			initJsContext();

			// 摇一摇
			if (mShakeListener == null) {
				mShakeListener = new ShakeListener(this);
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						if (selfIsActivity) {
							EventManager.callBack(BaseActivity.this, "1onShake", "");
							if (shakeMode) {
								// Vibrates for 500 ms when shakeMode is on.
								vibrator.vibrate(500);
							}
						}

					}
				});
			}
			// Keeps the soft keyboard hidden when the screen opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			// 判断是否显示状态栏
			if ("false".equals(ConfigManager.getClientConfig().getShowStatusBar())) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			// 判断是否启用沉浸状态栏模式
			if ("true".equals(ConfigManager.getClientConfig().getImmersiveStatusBar()) || intent.getBooleanExtra("immersiveStatusBar", false)) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				}
			}
		} catch (NullPointerException e) {
			// A NullPointerException anywhere in the setup above shows the bare layout, starts
			// StartUpActivity and finishes this screen. The return skips the keyboard listener,
			// the page load and the onLoad event.
			super.onCreate(savedInstanceState);
			setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
			ll_main = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_main"));
			if (app == null) {
				app = (App) getApplication();
			}
			Intent intent = new Intent(getApplicationContext(), StartUpActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		// Reports the soft keyboard showing or hiding to the page as 1onKeyboardShow and
		// 1onKeyboardHide; the height is not passed on.
		SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
			//软键盘显示
			@Override
			public void keyBoardShow(int height) {
				EventManager.callBack(BaseActivity.this, "1onKeyboardShow", "");
			}
	
			//软键盘隐藏
			@Override
			public void keyBoardHide(int height) {
				EventManager.callBack(BaseActivity.this, "1onKeyboardHide", "");
			}
		});
		// 加载业务中的Js直接运行
		loadPage();

		// 调用page中onLoad事件
		fireOnLoadEvent();

	}

	/**
	 * 使用jsondata 创建jsobject 对象
	 * 
	 * @param jsObjects
	 */
	public void createPageOnStart(com.alibaba.fastjson.JSONObject jsObjects) {
		// 创建uimodel
		INativeUIModel root = createUIModel(jsObjects);
		// The root model fills ll_main in both directions, and DebugLog timestamps bracket model
		// creation, rendering and attaching for timing.
		root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		DebugLog.timestamp("end ui model create");
		root.render();
		DebugLog.timestamp("end native obj create");

		// 添加到ll_main
		if (root != null && root.getNativeWidget() != null) {
		
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				root.getNativeWidget().setLayoutParams(params);
				
			// Only the first child is removed before adding, so ll_main holds a single page root
			// and repeated calls swap the content instead of stacking it.
			if (ll_main.getChildCount() > 0) {
				View v = ll_main.getChildAt(0);
				ll_main.removeView(v);
				ll_main.addView(root.getNativeWidget());
			} else {
				ll_main.addView(root.getNativeWidget());
			}
			DebugLog.timestamp("end native obj render");
		}
	}

	/**
	 * 使用jsondata 创建jsobject 的UIModel
	 * 
	 * @param jsObjects
	 * @return
	 */
	public INativeUIModel createUIModel(com.alibaba.fastjson.JSONObject jsObjects) {
		// Top-level form: the tree is built with no parent container.
		return createUIModel(jsObjects, null);
	}

	/**
	 * Same as createUIModel, but while building it also fills tagViews (tag to widget, the last
	 * widget with a tag wins) and adapterTagViews (adapterTag to every widget carrying it).
	 * Returns null for null input or when reading modelId throws; otherwise returns whatever
	 * objects holds under the root modelId.
	 */
	public INativeUIModel createListviewUIModel(com.alibaba.fastjson.JSONObject jsObjects, BaseContainerUIModel parent, HashMap<String, BaseWidgetModel> tagViews, HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews) {
		INativeUIModel model = null;
		if (jsObjects != null) {
			// 解析标签
			String rootId;
			try {
				rootId = jsObjects.getString("modelId");
			} catch (JSONException e) {
				return model;
			}
			createListviewNativeObjects(jsObjects, parent, tagViews, adapterTagViews);
			// 返回创建的UIModel,一个页面有一个UIModel
			model = (INativeUIModel) objects.get("" + rootId);
		}
		return model;
	}

	/**
	 * Builds the model tree depth-first and returns the root looked up from objects by its
	 * modelId, so the root must have been stored during the build.
	 */
	public INativeUIModel createUIModel(com.alibaba.fastjson.JSONObject jsObjects, BaseContainerUIModel parent) {
		INativeUIModel model = null;
		if (jsObjects != null) {
			// 解析标签
			String rootId;
			try {
				rootId = jsObjects.getString("modelId");
			} catch (JSONException e) {
				return model;
			}
			createNativeObjects(jsObjects, parent);
			// 返回创建的UIModel,一个页面有一个UIModel
			model = (INativeUIModel) objects.get("" + rootId);
		}
		return model;
	}

	/**
	 * Depth-first build: each node is created and added to its parent before its children are
	 * built with that node as their container. Any exception, such as a node without a children
	 * array or a child whose parent is not a container, stops the rest of that subtree silently;
	 * nodes already built stay in objects and in the tag maps.
	 */
	private void createListviewNativeObjects(com.alibaba.fastjson.JSONObject jsObjects, BaseContainerUIModel parent, HashMap<String, BaseWidgetModel> tagViews, HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews) {
		try {
			// 创建对象
			IModel nativeModel = createListviewNativeObject(jsObjects, tagViews, adapterTagViews);
			// 添加到容器
			if (parent != null) {
				parent.add((BaseWidgetModel) nativeModel);
			}
			// 处理子对象
			JSONArray children = jsObjects.getJSONArray("children");
			for (int i = 0; i < children.size(); i++) {
				createListviewNativeObjects(children.getJSONObject(i), (BaseContainerUIModel) nativeModel, tagViews, adapterTagViews);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds one model through ModelFactory from content.constructionInfo, then gives it the whole
	 * content object as properties and its modelId. The content is serialized and parsed again to
	 * read tag and adapterTag. Example: two row widgets with adapterTag "item" give
	 * adapterTagViews {item: [w1, w2]}, while two widgets with tag "t" leave only the second in
	 * tagViews.
	 */
	public IModel createListviewNativeObject(com.alibaba.fastjson.JSONObject jsObjects, HashMap<String, BaseWidgetModel> tagViews, HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews) {
		IModel nativeModel = null;
		try {
			String modelId = jsObjects.getString("modelId");
			com.alibaba.fastjson.JSONObject properties = jsObjects.getJSONObject("content");
			com.alibaba.fastjson.JSONObject constructInfo = properties.getJSONObject("constructionInfo");
			nativeModel = ModelFactory.createObject(this, constructInfo);

			nativeModel.setProperties(properties);
			nativeModel.setModelId(modelId);

			String content = JsonUtil.getJsonString(jsObjects, "content");
			String tag = JsonUtil.getJsonString(com.alibaba.fastjson.JSONObject.parseObject(content), "tag");
			String adapterTag = JsonUtil.getJsonString(com.alibaba.fastjson.JSONObject.parseObject(content), "adapterTag");
			if (nativeModel instanceof BaseWidgetModel && !Tools.isStrEmpty(tag)) {
				nativeModel.setTag(tag);
				tagViews.put(tag, (BaseWidgetModel) nativeModel);
			}
			if (nativeModel instanceof BaseWidgetModel && !Tools.isStrEmpty(adapterTag)) {
				// The list is created on first use and put back each time, so the map always holds
				// the current list for that adapterTag.
				ArrayList<BaseWidgetModel> list = adapterTagViews.get(adapterTag);
				if (list == null) {
					list = new ArrayList<BaseWidgetModel>();
				}
				list.add((BaseWidgetModel) nativeModel);
				adapterTagViews.put(adapterTag, list);
			}

			// Indexed after the tag maps, so a widget is registered under its tags and its
			// modelId.
			objects.put(modelId, nativeModel);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nativeModel;
	}

	private void createNativeObjects(com.alibaba.fastjson.JSONObject jsObjects, BaseContainerUIModel parent) {
		try {
			// 创建对象
			IModel nativeModel = createNativeObject(jsObjects);
			// 添加到容器
			if (parent != null) {
				parent.add((BaseWidgetModel) nativeModel);
			}
			// 处理子对象
			JSONArray children = jsObjects.getJSONArray("children");
			for (int i = 0; i < children.size(); i++) {
				createNativeObjects(children.getJSONObject(i), (BaseContainerUIModel) nativeModel);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only JSONException is caught here; a missing content object or a failed construction throws
	 * to the caller, which in createNativeObjects ends that subtree.
	 */
	public IModel createNativeObject(com.alibaba.fastjson.JSONObject jsObjects) {
		IModel nativeModel = null;
		try {
			String modelId = jsObjects.getString("modelId");
			com.alibaba.fastjson.JSONObject properties = jsObjects.getJSONObject("content");
			com.alibaba.fastjson.JSONObject constructInfo = properties.getJSONObject("constructionInfo");
			nativeModel = ModelFactory.createObject(this, constructInfo);

			nativeModel.setProperties(properties);
			nativeModel.setModelId(modelId);

			objects.put(modelId, nativeModel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nativeModel;
	}

	/**
	 * args is a JSON object whose method and value fields give the method name and argument;
	 * ClassUtil.fireObjectMethod is called with the model found under objectId, and its string
	 * result is returned.
	 */
	public String fireModelMethod(String objectId, String args) {
		IModel nativeModel = objects.get(objectId);

		com.alibaba.fastjson.JSONObject info = com.alibaba.fastjson.JSONObject.parseObject(args);

		String mothed = info.getString("method");
		String value = info.getString("value");

		return ClassUtil.fireObjectMethod(nativeModel, mothed, value);
	}

	/**
	 * 刷新同一页面
	 * 
	 * @param url
	 * @param jsonData
	 */
	public void refresh(String url, String jsonData) {
		// Reloads a page by starting a fresh screen from app.getInstance() with the same extras
		// goTo uses, then finishes this one; the new model goes on the App stack and this screen's
		// model is marked unused. Nothing happens for a null url or when no ActivityModel is
		// available.
		if (url != null) {
			App app = (App) getApplicationContext();
			AppManager.setApp(app);
			ActivityModel mobel = app.getInstance();
			if (mobel != null) {
				Intent intent = new Intent();
				intent.setClassName(this.getPackageName(), mobel.getClassName());
				intent.putExtra("jsonData", jsonData);
				intent.putExtra("jsUrl", url);
				intent.putExtra("prePage", page);
				intent.putExtra("paramIsObject", paramIsObject);
				intent.putExtra("model", mobel.getClassName());
				mobel.setUsed(true);
				mobel.setPageUrl(url);
				mobel.setPreUrl(page);
				startActivity(intent);
				changeAnimation(ANIMATION_SLIDELEFT);
				app.setUnUsed(model);
				app.getStack().add(mobel);
				finish();
			}
		}
	}

	/**
	 * Static double-press flag for exit(); mHandler clears it 2000 ms after the first press, so
	 * the window is shared by all screens.
	 */
	private static boolean isExit = false;

	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};

	/**
	 * Starts the next page in a screen class taken from app.getInstance(), passing data, previous
	 * page and display options as extras and recording url and previous page on the model. With
	 * isDestroy the last stack entry is removed before the new model is added, and this screen
	 * finishes once the transition is set. animation must be non-null because it is lower-cased.
	 */
	public void goTo(String url, String jsonData, boolean isDestroy, String animation, String orientation, boolean paramIsObject,boolean immersiveStatusBar) {
		Log4j.debug("跳转页面：" + url + ">>>>>>>>>>>>>数据：" + jsonData);
		App app = getApp();
		AppManager.setApp(app);
		ActivityModel mobel = app.getInstance();
		if (mobel != null) {
			Intent intent = new Intent();
			intent.setClassName(this.getPackageName(), mobel.getClassName());
			intent.putExtra("jsonData", jsonData);
			intent.putExtra("jsUrl", url);
			intent.putExtra("prePage", page);
			intent.putExtra("paramIsObject", paramIsObject);
			intent.putExtra("model", mobel.getClassName());
			intent.putExtra("orientation", orientation);// 传递页面方向
			intent.putExtra("immersiveStatusBar", immersiveStatusBar);
			mobel.setUsed(true);
			mobel.setPageUrl(url);
			mobel.setPreUrl(page);
			if (isDestroy) {
				app.getStack().remove(app.getStack().size() - 1);
			}
			app.addModel(mobel);
			startActivity(intent);
			// overridePendingTransition has to come right after startActivity to apply to this
			// transition.
			changeAnimation(animation.toLowerCase());
			if (isDestroy) {
				finish();
			}
		}
	}

	/**
	 * Unknown or null names leave the default system transition.
	 */
	private void changeAnimation(String animationType) {
		if (ANIMATION_SLIDELEFT.equals(animationType)) {
			overridePendingTransition(ResourceUtil.getAnimId(this, "push_left_in"), ResourceUtil.getAnimId(this, "push_left_out"));
		} else if (ANIMATION_SLIDERIGHT.equals(animationType)) {
			overridePendingTransition(ResourceUtil.getAnimId(this, "push_right_in"), ResourceUtil.getAnimId(this, "push_right_out"));
		} else if (ANIMATION_SLIDEUP.equals(animationType)) {
			overridePendingTransition(ResourceUtil.getAnimId(this, "push_up_in"), ResourceUtil.getAnimId(this, "push_up_out"));
		} else if (ANIMATION_SLIDEDOWN.equals(animationType)) {
			overridePendingTransition(ResourceUtil.getAnimId(this, "push_down_in"), ResourceUtil.getAnimId(this, "push_down_out"));
		} else if (ANIMATION_FADE.equals(animationType)) {
			overridePendingTransition(ResourceUtil.getAnimId(this, "fade_in"), ResourceUtil.getAnimId(this, "fade_out"));
		} else if (ANIMATION_ZOOM.equals(animationType)) {
			overridePendingTransition(ResourceUtil.getAnimId(this, "zoom_in"), ResourceUtil.getAnimId(this, "zoom_out"));
		}
	}

    /**
     * Consumes every key by returning true. Back on a one-entry stack goes to exit(); otherwise
     * the 1onPressBackKeySystem handler that clearContextCache installed decides whether to go
     * back. Volume keys adjust the music stream with the volume UI and a sound.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            if (app.getStack().size() == 1) {  
                exit();  
            } else {  
            	pressBackKey();
            }  
        }  
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {  
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,  
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);  
        }  
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {  
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,  
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);  
        }  
        return true;  
    }  
  
    /**
     * The first press shows a toast and arms isExit; a second press within 2000 ms runs the
     * default back handling, which finishes this screen.
     */
    public void exit() {  
        if (!isExit) {  
            isExit = true;  
            Toast.makeText(getApplicationContext(), "再按一次后退键退出程序",  
                    Toast.LENGTH_SHORT).show();  
            mHandler.sendEmptyMessageDelayed(0, 2000);  
        } else {  
        	super.onBackPressed();
        }  
    } 
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    public void pressBackKey(){
		EventManager.callBack(this, "1onPressBackKeySystem", "");
	}
    
	/**
	 * Returns to the entry app.getNextTop() gives; with none, this screen just finishes.
	 * FLAG_ACTIVITY_CLEAR_TOP clears the screens above the target, and when the running target
	 * instance is kept it receives json through onNewIntent and 1onBack. getCurrentFocus may be
	 * null, so the keyboard hide sits in a try block and navigation continues either way.
	 */
	public void goBack(String json, String animation, boolean paramIsObject) {
		ActivityModel model = app.getNextTop();
		if (model == null) {
			finish();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				try {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
				}
			}
			Intent it = new Intent();
			it.setClassName(this.getApplication(), model.getClassName());
			it.putExtra("jsonData", json);
			it.putExtra("jsUrl", model.getPageUrl());
			/** 新增一个参数参数判断参数类型(Object/String) */
			it.putExtra("paramIsObject", paramIsObject);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			changeAnimation(animation);
		}
	}

	/**
	 * @param url
	 * @param json
	 * @param animation
	 * @param paramIsObject
	 */
	public void goBack(String url, String json, String animation, boolean paramIsObject) {
		// Inside a BaseGroupActivity tab host the parent performs the back navigation. Otherwise a
		// usable url (not null, empty or "undefined") selects the newest stack entry for that page
		// after normalizing it with getReallyPage; without a url the other goBack runs. If no
		// entry matches the url, nothing happens.
		if (getParent() instanceof BaseGroupActivity) {
			((BaseGroupActivity) getParent()).goBackInTab(url, json, paramIsObject);
		} else {
			ActivityModel model = null;
			if (url != null && !url.equals("undefined") && !"".equals(url)) {
				model = getApp().getTopActivityModelByUrl(getReallyPage(url));
			} else {
				goBack(json, animation, paramIsObject);
			}
			if (model != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					try {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					} catch (Exception e) {
					}
				}
				Intent it = new Intent();
				it.setClassName(this.getApplication(), model.getClassName());
				it.putExtra("jsonData", json);
				it.putExtra("jsUrl", getReallyPage(url));
				/** 新增一个参数参数判断参数类型(Object/String) */
				it.putExtra("paramIsObject", paramIsObject);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				changeAnimation(animation);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String json;
		// Missing jsonData becomes "{}" so the back callback always gets a JSON object string.
		if (intent.getStringExtra("jsonData") == null) {
			json = "{}";
		} else {
			json = intent.getStringExtra("jsonData");
		}

		boolean paramIsObject = intent.getBooleanExtra("paramIsObject", false);

		// Points AppManager's refresh handler back at this screen now that it is in front again.
		AppManager.setHandel(refreshHand);
		try {
			fireOnBackEvent(json, paramIsObject);
		} catch (NullPointerException e) {
			Log.e("------", "异常异常异常");
		}

	}

	/*** 切换横屏/竖屏 */
	public void setPageOrientation(String str_orientation) {
		int systemGravity = 0;
		try {
			systemGravity = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);

		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}

		// 调用方法设置页面方向之前，判断系统是否自动旋转功能是否打开，如果是关闭状态，则直接return
		if (systemGravity == 0) {
			return;
		}

		if (str_orientation == null || str_orientation.trim().equals("")) {
			String clientSetting = ConfigManager.getClientConfig().getOrientation();
			if ("horizontal".equals(clientSetting)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if ("vertical".equals(clientSetting)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			return;
		}

		int orientation = Integer.parseInt(str_orientation);
		if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (orientation == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (orientation >= -1 && orientation <= 14) {
			setRequestedOrientation(orientation);
		}
	}

	/*** 获取页面的方向 ，返回1表示竖屏，返回2表示横屏，返回0表示未指定或随传感器/用户设置 */
	public String getPageOrientation() {
		int pageOrientation = getRequestedOrientation();

		// 自动旋转以及未指定方向
		if (pageOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || pageOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR || pageOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR || pageOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_USER
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_USER) {
			pageOrientation = 0;
		}

		// 获取强制横屏，包括反向横屏
		else if (pageOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || pageOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE || pageOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			pageOrientation = 2;
		}

		// 获取强制竖屏，包括反向竖屏
		else if (pageOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || pageOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT || pageOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			pageOrientation = 1;
		}

		// Constants outside the three groups, such as SCREEN_ORIENTATION_NOSENSOR (5), fall
		// through and are returned as their raw value, here "5".
		return pageOrientation + "";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 获取app配置的方向
		String str_appOrientation = ConfigManager.getClientConfig().getOrientation();
		VideoPlayer videoPlayer = (VideoPlayer) getFunctions().get("videoPlayer");
		int appOrientation = 0;
		
		if (str_appOrientation != null && !str_appOrientation.trim().equals("")) {
			if ("horizontal".equals(str_appOrientation.trim())) {
				appOrientation = 2;
			} else if ("vertical".equals(str_appOrientation.trim())) {
				appOrientation = 1;
			}
		} else {
			appOrientation = 0;
		}

		int systemGravity = 0;
		try {
			systemGravity = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);

		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}
		com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
		json.put("targetOrientation", newConfig.orientation);
		json.put("appScreenOrientation", appOrientation);
		if (systemGravity == 1) {
			json.put("systemGravityLocked", false);
		} else {
			json.put("systemGravityLocked", true);
		}

		// 根据当前方向设置全屏/非全屏
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (videoPlayer != null) {
				videoPlayer.setOrientation(0);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (videoPlayer != null) {
				videoPlayer.setOrientation(1);
			}
		}

		EventManager.callBack(BaseActivity.this, "1onPageOrientationChanged", EventManager.getArgs(json));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SoftInputMethodObserver.removeOberver(this);

		try {
			app.setUnUsed(model);
			if(receiver != null) {
				unregisterReceiver(receiver);
			}
			if(screenReceiver != null) {
				unregisterReceiver(screenReceiver);
			}
			
            for(int i=0; i<receiverList.size(); i++) {
                this.unregisterReceiver(receiverList.get(i));
            }
			
			if (mactivityGroup != null) {
				mactivityGroup.dispatchDestroy(isFinishing());
			}

			app.loadSysteLibaray(javascriptEngine);
			getEmpBridge().clearAllInterval();
			getEmpBridge().release();
			javascriptEngine.unbind();
			app.addJsContext(javascriptEngine);
			if (getFunctions().containsKey("downfile")) {
				unregisterReceiver(DownFileManagerBridge.getInstance(this).fileReceiptBroadCast);
				DownFileManagerBridge.setNULL();
			}
			// Lets other components know this screen is going away, as onResume and onPause do for
			// their events.
			Intent intent = new Intent("activityEvent");
			intent.putExtra("eventType", "onDestroy");
			sendBroadcast(intent);
			// Background bitmaps of every widget model are detached with setBackgroundResource(0)
			// and their callback before being recycled, so no view keeps drawing a recycled
			// bitmap.
			if (objects != null) {
			// objects图片回收
				for (String key : objects.keySet()) {
					if (objects.get(key) instanceof BaseWidgetModel) {
						BaseWidgetModel w = (BaseWidgetModel) objects.get(key);
						if (w.getNativeWidget().getBackground() instanceof BitmapDrawable) {
							BitmapDrawable bd = (BitmapDrawable) w.getNativeWidget().getBackground();
							if (bd != null && !bd.getBitmap().isRecycled()) {
								w.getNativeWidget().setBackgroundResource(0);
								bd.setCallback(null);
								bd.getBitmap().recycle();
							}
						}
					}
				}
				System.gc();
			}
			objects = null;

		} catch (NullPointerException e) {
			Log4j.debug(e);
		}
		listviewLabelStyle = null;
	}

	/**
	 * Like goTo, but without prePage, orientation, animation or status-bar extras and without
	 * finishing; the model is pushed straight onto the stack.
	 */
	public void gotoPage(String jsUrl, String json) {

		App app = (App) getApplicationContext();
		ActivityModel mobel = app.getInstance();
		if (mobel != null) {
			Intent intent = new Intent();
			intent.setClassName(this.getPackageName(), mobel.getClassName());
			intent.putExtra("jsonData", json);
			intent.putExtra("jsUrl", jsUrl);
			intent.putExtra("model", mobel.getClassName());
			mobel.setUsed(true);
			mobel.setPageUrl(jsUrl);
			getApp().getStack().add(mobel);
			startActivity(intent);
		}
	}

	public Map<String, Object> getFunctions() {
		return functions;
	}

	public IModel getObjectByKey(String key) {
		return objects.get(key);
	}

	/**
	 * Takes an engine from the App, binds it to this screen and seeds the page globals; onDestroy
	 * gives it back with addJsContext.
	 */
	protected void initJsContext() {
		javascriptEngine = app.getJavascripetEngine();
		javascriptEngine.bind(BaseActivity.this);
		clearContextCache();
	}

	/**
	 * Broadcasts _refresh only for urls this screen has recorded in allUrls.
	 */
	private void sendBroadRefresh(String url) {
		if (allUrls.contains(url)) {
			Intent intent = new Intent("_refresh");
			intent.putExtra("url", url);
			sendBroadcast(intent);
		}
	}

	/**
	 * what 1 reloads this page with its params. Other messages carry an included file path in obj:
	 * if this screen recorded that file and this screen's own /src path is among the pages that
	 * included it, the page reloads, and every other including page is passed on through
	 * sendBroadRefresh. Example: obj /src/inc included by [/src/a, /src/b] on a page ending in
	 * /src/a reloads, and /src/b is broadcast only if it is also in allUrls.
	 */
	final class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// 刷新当前业务
				Log.d("refresh", "刷新当前页面," + page);
				refresh(page, params);
			} else {
				Log.d("refresh", "不在当前页面，" + msg.obj);
				if (allUrls.contains(msg.obj)) {
					// 该页面存在与当前页面, 继续往后面发送广播，直到找到当前页面
					if (parentUrls.containsKey(msg.obj)) {
						ArrayList<String> list = parentUrls.get(msg.obj);
						// page must contain "/src"; the cut matches the form loadPage stores in
						// parentUrl.
						String selfUrl = page.substring(page.indexOf("/src"));
						for (int i = 0; i < list.size(); i++) {
							if (selfUrl.equals(list.get(i))) {
								refresh(page, params);
							} else {
								sendBroadRefresh(list.get(i));
							}
						}
					}else{
						sendBroadRefresh(msg.obj.toString());
					}
				}
			}
		}
	};

	/**
	 * Returns early without an intent or jsUrl extra. The script is read from the file system when
	 * that path exists, otherwise from its asset path, and evaluated in this screen's engine; any
	 * failure evaluates the page-not-found script instead. The stream is closed in finally.
	 */
	protected void loadPage() {
		Intent intent = this.getIntent();
		if(intent == null) return;
		if(intent.getStringExtra("jsUrl") == null)return;
		AppManager.setHandel(refreshHand);

		String url = intent.getStringExtra("jsUrl");
		// jsUrl must contain "/src"; the part from there becomes parentUrl, the includer that
		// saveIncludeFile records, for example ".../app/src/index" gives "/src/index".
		url = url.substring(url.indexOf("/src"));
		parentUrl = url;
		model = intent.getStringExtra("model");
		if (intent != null && intent.getStringExtra("jsUrl") != null) {
			page = intent.getStringExtra("jsUrl");
			params = intent.getStringExtra("jsonData");
			paramIsObject = intent.getBooleanExtra("paramIsObject", false);
			InputStream jsfile = null;
			try {
				String jsUrl = intent.getStringExtra("jsUrl");
					if(!FileUtil.isFileExist(jsUrl)){
						jsUrl = ResourceManager.convertToAssetPath(jsUrl);
					}
					DebugLog.timestamp("start load page.....");
					jsfile = FileUtil.getFileInputStream(jsUrl);
				getJavascriptEngine().evaluate(jsfile);

				DebugLog.timestamp("end page load");
				DebugLog.println();

			} catch (Exception e) {
				// 页面加载失败时显示"页面未找到"页面
				getJavascriptEngine().evaluate(ResourceManager.PAGE_NOT_FOUND_SCRIPT);
				e.printStackTrace();
			}finally{
				if(jsfile != null){
					try {
						jsfile.close();
						jsfile = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Passes the page params, shaped by dealCallBackData according to paramIsObject, to the page's
	 * 1onLoad handler.
	 */
	protected void fireOnLoadEvent() {
		EventManager.callBack(this, onLoad, JsonUtil.dealCallBackData(params, paramIsObject).toJSONString());
	}

	/**
	 * Event names shared with the page script, which looks handlers up in Emp.events under the
	 * same strings.
	 */
	final String onLoad = "1onLoad";
	final String onBack = "1onBack";

	public void fireOnBackEvent(String data, boolean paramIsObject) {
		EventManager.callBack(this, onBack, JsonUtil.dealCallBackData(data, paramIsObject).toJSONString());
	}

	/**
	 * Runs debugManager.debug on a worker thread and blocks the caller, polling every 200 ms,
	 * until rv is set; a worker failure yields an empty JSONObject. rv is cleared before the
	 * thread starts and again after the read. If the wait is interrupted while a result is already
	 * set, an empty object is returned instead of that result.
	 */
	public JSONObject debug(final String postData) {
		if (debugManager == null) {
			debugManager = new DebugManager();
		}

		rv = null;

		new Thread() {
			@Override
			public void run() {

				try {
					rv = debugManager.debug(postData);
				} catch (Exception e) {
					rv = new JSONObject();
					e.printStackTrace();
				}

			}
		}.start();
		while (true) {
			JSONObject localRv = rv;
			if (rv != null) {
				rv = null;
				return localRv;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				if (rv == null) {
					continue;
				} else {
					return new JSONObject();
				}
			}
		}
	}

	public App getApp() {
		return app;
	}

	/**
	 * Maps a page url to its resource path through ResourceManager, so stack entries can be
	 * matched by page.
	 */
	protected String getReallyPage(String url) {
		return ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(url));
	}

	public String getPageParams() {
		return params != null ? params : "{}";
	}

	/**
	 * Shows the dialog on the grandparent when this screen sits two levels deep in activity
	 * groups; with no parent or only one level, it uses this screen.
	 */
	public void alert(String message) {
		Activity c = getParent();
		if (c == null) {
			c = this;
		} else {
			if (c.getParent() != null) {
				c = getParent().getParent();
			} else {
				c = this;
			}
		}

		Dialog dialog = new AlertDialog.Builder(c).setIcon(android.R.drawable.btn_star).setTitle("message").setMessage(message)
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();

	}

	public LocalActivityManager getMactivityGroup() {
		return mactivityGroup;
	}

	public LinearLayout getLl_main() {
		return ll_main;
	}

	public String getPage() {
		return page;
	}

	public IJavascriptEngine getJavascriptEngine() {
		return this.javascriptEngine;
	}

	public void setJavascriptEngine(IJavascriptEngine javascriptEngine) {
		this.javascriptEngine = javascriptEngine;
	}

	private AbstractPermissionHandler mPermissionCallback = null;
	/**
	 * Only one pending callback is kept, so a second request before the first result arrives
	 * replaces it. Below API 23 permissions are granted at install, so the callback runs at once
	 * with every entry PERMISSION_GRANTED.
	 */
	public void requestGroupPermissions(String[] permissions, AbstractPermissionHandler callback) {
		mPermissionCallback = callback;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(permissions, callback.getRequestCode());
		}else {
			// 防止null问题
			int[] result = new int[permissions.length];
			Arrays.fill(result, PackageManager.PERMISSION_GRANTED);
			callback.onPermissionCallback(callback.getRequestCode(), permissions, result);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results whose request code matches the pending callback go to it; any other result only
		// logs a warning naming the denied group, with group code 0 when no callback is pending.
		// The slot is cleared in both cases, so a callback receives at most one result.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(mPermissionCallback == null || (requestCode != mPermissionCallback.getRequestCode())) {
			boolean isRejected = false;
			for(int r : grantResults) {
				if(r == PackageManager.PERMISSION_DENIED) {
					isRejected = true;
					break;
				}
			}
			
			if(isRejected) {
				int groupCode = 0;
				if(mPermissionCallback != null) {
					groupCode = mPermissionCallback.getGroupCode();
				}
				String warnText = MessageFormat.format("由于您拒绝了【{0}】相关权限的使用, 可能导致部分功能无法正常使用; 如需恢复请在手机的 设置->权限管理 中为本应用打开相关权限", PermissionUtils.getGroupName(groupCode));
				android.util.Log.e("PELDELIA_PERMISSION", warnText);
			}
		}else {
			mPermissionCallback.onPermissionCallback(requestCode, permissions, grantResults);
		}
		
		// 执行完后置空
		mPermissionCallback = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log4j.debug("baseauth", "执行成功");
		BaseCapacityBridge bridge = (BaseCapacityBridge) EmpBridgeManager.getBridge(this, "baseCapacityBridge");
		Log4j.debug("baseauth", "回调Id:"+bridge.getSeletePhotoId());

		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {

			String code = data.getStringExtra("twocode");
			
			String args = EventManager.getArgs(code);
			Log4j.debug("code", "code：" + code);
		
				// A code whose last character matches the failure marker goes to
				// failureBarCodeScanner; every other code goes to BarCodeScanner.
				if (code.endsWith("败")) {  
					EventManager.callBack(this, "failureBarCodeScanner", args);
				} else {
					EventManager.callBack(this, "BarCodeScanner", args);
		
				}

		} else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

			String picturePath = bridge.getPicturePath();

			String args = EventManager.getArgs(picturePath);
			EventManager.callBack(BaseActivity.this, bridge.getSeletePhotoId(), args);

		} else if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			String argString = EventManager.getArgs("拍照失败");
			EventManager.callBack(this, "failureStartCamera", argString);
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK && null != data) {
			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

			String picturePath = selectedImage.toString().replaceFirst("file://", "");

			if (cursor != null) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();
			}
			String pwidth = bridge.getSeletePhotoPwidth();
			// 如果需要压缩，则压缩图片
			if (pwidth != null && !"0".equals(pwidth) && !"".equals(pwidth)) {
				Log4j.debug("baseauth","开始压缩图片，新宽度：" + pwidth);
				Bitmap bm = ImageUtil.getBitmapFromSrc(picturePath);
				if(bm.getWidth() > Integer.parseInt(pwidth)) {
					// 进行缩放
					Bitmap newBitmap = ImageUtil.scaleImg(bm, Integer.parseInt(pwidth));
					// 保存文件
					File file = new File(ResourceManager.getSdcarDir() + "mobile"
							+ File.separator + "temp/");
					if(!file.exists()) {
					    file.mkdirs();
					}

					picturePath = ResourceManager.getSdcarDir() + "mobile" + File.separator + "temp/" 
								+ picturePath.substring(picturePath.lastIndexOf("/")+1, picturePath.lastIndexOf(".")) 
								+ "_" + pwidth + ".jpg";
					FileOutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(picturePath);
						newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (outputStream != null) {
								outputStream.flush();
								outputStream.close();
								newBitmap.recycle();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				}
				bm.recycle();
			}
			
			picturePath = picturePath.replaceFirst(ResourceManager.getSdcarDir(), "sd://");

			Log4j.debug("baseauth","picturePath:" + picturePath);

			String args = EventManager.getArgs(picturePath);
			EventManager.callBack(BaseActivity.this, bridge.getSeletePhotoId(), args);
		} else if (requestCode == ImageSelectActivity.RESULT_CODE && resultCode == ImageSelectActivity.RESULT_CODE) {

			// 多选
			String args = "[{\"path\":[]}]";
			if (data != null) {
				Object imagePaths = data.getExtras().get("selectedImages");
				com.alibaba.fastjson.JSONObject retJSON = new com.alibaba.fastjson.JSONObject();
				retJSON.put("path", imagePaths);
				if(imagePaths != null) {
					args = EventManager.getArgs(retJSON);
				}
			}

			EventManager.callBack(this, bridge.getSeletePhotoId(), args);
		}

		else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String videoPath = bridge.getVideoPath();

			String args = EventManager.getArgs(videoPath);
			EventManager.callBack(BaseActivity.this, bridge.getSeletePhotoId(), args);
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			// 图片裁切
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(BaseActivity.this.getContentResolver().openInputStream(bridge.getCropImageUri()));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			FileOutputStream outputStream = null;
			String fileName = ResourceManager.getSdcarDir() + "mobile" + File.separator + "temp/" + UUID.randomUUID() + ".jpg";
			File file = new File(ResourceManager.getSdcarDir() + "mobile/temp/");
			if (!file.exists()) {
				file.mkdirs();
			}

			try {
				outputStream = new FileOutputStream(fileName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (outputStream != null) {
						outputStream.flush();
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap.recycle();
			fileName = fileName.replaceFirst(ResourceManager.getSdcarDir(), "sd://");

			EventManager.callBack(this, bridge.getSeletePhotoId(), EventManager.getArgs(fileName));
		} else {

			
			// Codes above 1000 that the bridge mapped to a package name are install requests;
			// whether that package is now installed decides between installSuccess and
			// installFailure, each suffixed with the code.
			if (requestCode > 1000 && bridge.packageNameMap.containsKey("" + requestCode)) {
				String packageName = bridge.packageNameMap.get("" + requestCode);
				if (Tools.isApkInstall(this, packageName)) {
					EventManager.callBack(this, "installSuccess" + requestCode, packageName, "");
				} else {
					EventManager.callBack(this, "installFailure" + requestCode, packageName, "");

				}
			}
			
			// Reads the picked contact's name and id, then queries its phone rows; only the first
			// number is reported to successOpenAddressBook, as name:number, and no callback fires
			// when the contact has no phone.
			if(requestCode == 6 && resultCode == RESULT_OK){
				ContentResolver contentResolver = getContentResolver();
		        Uri contactData = data.getData();
		        @SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null,null);
		        cursor.moveToFirst();
		        String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		        // get phone info
		        Cursor phone = contentResolver.query(
		                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		                null,
		                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
		        // get phone call number
		        if (phone != null && phone.moveToFirst()) {
		            String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		            EventManager.callBack(this, "successOpenAddressBook", username+":"+usernumber,"");
		        }
			}
			
			// The chooser result is dropped when no page callback is waiting.
			if(requestCode == FILE_CHOOSER_RESULT_CODE){
				if(uploadMessageAboveL == null){
					return;
				}
				onActivityResultAboveL(requestCode, resultCode, data);
			}
			

			/*---离在线云身份证---*/
			if (resultCode == 17){
				String args = EventManager.getArgs(bridge.idCardPicturePath);
				//返回身份证照片路径
				EventManager.callBack(BaseActivity.this, bridge.seleteIDCardPhotoId, args);
			} else {
				if (tencentLoginListener != null) {
					// Login SDK request codes are forwarded only while the matching listener or
					// handler has been set.
					if (requestCode == 11101 || requestCode == 10102) {
						Tencent.onActivityResultData(requestCode, resultCode, data, tencentLoginListener);
					}
				}
				
				if (mSsoHandler != null) {
					if (requestCode == 32973 || requestCode == 32974) {
						mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
					}
				}
				
				// Any remaining result also goes to the Cordova interface when one is attached.
				if(cordova != null) {
					cordova.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	public Map<String, IModel> getObjects() {
		return objects;
	}

	public EmpBridge getEmpBridge() {
		return empBridge;
	}

	public void setEmpBridge(EmpBridge empBridge) {
		this.empBridge = empBridge;
	}

	/**
	 * True when a running process named after this package reports IMPORTANCE_FOREGROUND; a null
	 * process list counts as background. onStop uses it to detect the whole app leaving the
	 * screen.
	 */
	public boolean isAppOnForeground() {
		boolean isForeground = false;
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return isForeground;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isForeground = true;
				break;
			}
		}

		return isForeground;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GlobalManager.isInBackground is static, so only the first screen to resume after onStop
		// set it reports 1onForceground.
		if (GlobalManager.isInBackground) {
			GlobalManager.isInBackground = false;
			EventManager.callBack(this, "1onForceground", "");
		}
		UmsAgent.onResume(this);
		selfIsActivity = true;
		Intent intent = new Intent("activityEvent");
		intent.putExtra("eventType", "onResume");
		sendBroadcast(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reports 1onBackground only when no process of this app is in the foreground, so
		// switching between this app's screens sends nothing.
		selfIsActivity = false;
		if (!isAppOnForeground()) {
			EventManager.callBack(this, "1onBackground", "");
			GlobalManager.isInBackground = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks this screen inactive for shake handling and broadcasts onPause to listeners of
		// activityEvent.
		UmsAgent.onPause(this);
		selfIsActivity = false;
		Intent intent = new Intent("activityEvent");
		intent.putExtra("eventType", "onPause");
		sendBroadcast(intent);
	}
	

	
	/**
	 * 初始化js上下文
	 */
	private void clearContextCache() {
		// Resets the Emp globals in the engine, which the App hands out and may have used for
		// another page, then defines Emp.page and its onPressBackKeySystem handler. A page
		// 1onPressBackKey handler returning false goes back with '{}', true stays, any other value
		// does nothing, and with no handler the page goes back. Extension widgets load last so
		// they see the fresh context.
		StringBuffer contextParam = new StringBuffer();
		// 存储事件的集合
		contextParam.append("Emp.events = {};");
		// 存储组件的集合
		contextParam.append("Emp.objects = {};");
		contextParam.append("Emp.components = {};");
		contextParam.append("Emp.formKeyValue = [];");
		// 滑动页面
		contextParam.append("Emp.SlidePageId = [];");
		// 用于记录滑动页面加载了几次
		contextParam.append("Emp.SlidePageIdOnMsgReceive =[];");
		// 用于记录当前选中的tag
		contextParam.append("Emp.SlidePageSelectedIndex=0;");		
		// 用于给组件分配id的变量
		contextParam.append("Emp.objectIndex = 0;");
		contextParam.append("Emp.DownLoadManager.downfiles = {};");

		javascriptEngine.evaluate(contextParam.toString());

		/** 加载jscontext 关于page定义部分 */
		StringBuffer pageScript = new StringBuffer();
		pageScript.append("Emp.page = new Emp.Page({");
		pageScript.append("layout : 'VBox',");
		pageScript.append("width : Emp.ViewSize.FillParent,");
		pageScript.append("height : Emp.ViewSize.FillParent,");
		pageScript.append("hasNav : true,");
		pageScript.append("tag : 'page'");
		pageScript.append("}); ");
		pageScript.append("Emp.page.addEvent('onPressBackKeySystem',function(){");
		pageScript.append("if(Emp.events['1onPressBackKey']) {");
		pageScript.append("var s = Emp.events['1onPressBackKey'].Function();");
		pageScript.append("if(s == true){");
		pageScript.append("}");
		pageScript.append("if(s == false){");
		pageScript.append("Emp.page.goBack('{}');");
		pageScript.append("}");
		pageScript.append("}else{");
		pageScript.append("Emp.page.goBack('{}');");
		pageScript.append("}");
		pageScript.append("});");
		javascriptEngine.evaluate(pageScript.toString());

		// 处理扩展组件的加载
		app.loadExtendWidget(javascriptEngine);
	}

	protected Bundle storedState = null;

	@Override
	public void finishEvent(int eventCode, Object argment) {
		// A language change reruns onCreate with the saved bundle, reloading the page under the
		// new language.
		switch (eventCode) {
		case EffectEventDriver.LANGUAGE_EVENT:
			onCreate(getStoredBundle());
			break;
		default:
			break;
		}

	}

	// interface to give access to the *saved* state of the activity.
	@Override
	public Bundle getStoredBundle() {
		return storedState;
	}
	
	@Override  
    public Resources getResources() {  
        Resources resources = super.getResources();  
        Configuration newConfig = resources.getConfiguration();  
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();  
        if (resources != null && newConfig.fontScale != 1) {  
            newConfig.fontScale = 1;  
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {  
                Context configurationContext = createConfigurationContext(newConfig);  
                resources = configurationContext.getResources();  
                displayMetrics.scaledDensity = displayMetrics.density  
                        * newConfig.fontScale;  
            } else {  
                resources.updateConfiguration(newConfig, displayMetrics);  
            }  
        }  
        return resources;  
    }
	
	/**
	 * Builds the Uri array for the web file chooser: several picks come from ClipData, a single
	 * pick from the data string, which replaces the ClipData array when both are present; a cancel
	 * or missing intent delivers null. The callback is cleared after one delivery.
	 */
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		 if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
		        return;
		   	 Uri[] results = null;  
		   	      // Check that the response is a good one  
		   	      if (resultCode == Activity.RESULT_OK && intent != null) {  
		   	              String dataString = intent.getDataString();  
		   	              ClipData clipData = intent.getClipData();  
		   	              if (clipData != null) {  
		   	                  results = new Uri[clipData.getItemCount()];  
		   	                  for (int i = 0; i < clipData.getItemCount(); i++) {  
		   	                      ClipData.Item item = clipData.getItemAt(i);  
		   	                      results[i] = item.getUri();  
		   	                  }  
		   	              }  
		   	              if (dataString != null)  
		   	                  results = new Uri[]{Uri.parse(dataString)};  
		   	      }  
		   	      uploadMessageAboveL.onReceiveValue(results);  
		   	      uploadMessageAboveL = null;  

	}	
}

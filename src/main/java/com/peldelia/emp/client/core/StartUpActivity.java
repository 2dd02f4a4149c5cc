/*
 * Serves as the launch screen. It sets device-dependent scale globals, prepares client config and
 * a JS runtime, shows a splash image, and then evaluates the configured entry page in a script
 * engine. On a first launch, or when re-init is required outside debug mode, init() does the setup
 * on a worker thread and posts message 2. Otherwise onCreate shows the splash at once, and
 * initJsContextCache posts message 1 from its own thread. GoEntryHandler runs on the main thread
 * and calls goToEntyPage, which loads entryUrl; showLogoPage must set entryUrl before that
 * happens. Push registration, analytics and the push service start from onCreate on both paths.
 */
package com.peldelia.emp.client.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.application.upload.DeviceInfoUpload;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.component.msg.MsgUtil;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.debug.DebugServices;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.receivers.HuaweiPushReceiver;
import com.peldelia.emp.client.receivers.XiaomiPushReceiver;
import com.peldelia.emp.client.uitl.Act;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.NetUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.wbtech.ums.UmsAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <code>StartUpActivity</code> </br>  
 *
 * App启动页
 *
 * <br/>
 */
public class StartUpActivity extends BaseActivity {
	
	/**记录当前Activity taskId*/
	private static int defaultTaskID = -1;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//_START  记录当前Activity taskId
		super.doSuperCreate(savedInstanceState);
		// Kept in a static so getDefautlTaskID can hand it to other code; it stays -1 until the
		// first onCreate runs.
		defaultTaskID = this.getTaskId();
		//_E N D

		//允许在主线程中访问网络
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();   
		// permitAll removes every StrictMode thread check, so network or disk I/O started on the
		// main thread by calls made here is not flagged.
		StrictMode.setThreadPolicy(policy); 

		//启动时未读消息数
		PushService.UNREAD_MSG_NUMBER = 0;
		
		//获取当前手机屏幕DPI
		Constants.DPI_CODE = Act.getScreenDPI(this);
		// Keeps the screen's aspect ratio at a fixed base width. For example, a baseDpX of 360 on
		// a 1080 x 1920 screen gives 1920 * 360 / 1080 = 640.
		GlobalManager.baseDpY = getResources().getDisplayMetrics().heightPixels * GlobalManager.baseDpX / getResources().getDisplayMetrics().widthPixels;
		GlobalManager.dpProportion = Tools.calculateDpProportion(this, GlobalManager.baseDpX, GlobalManager.baseDpY);
		
		//根据手机型号适配字体比例
		String mtype = Build.MODEL; 
		// A stored per-model ratio wins; 0 means no entry for this model, so the screen size picks
		// the ratio instead.
		double fontdaptionSize=returnFontAdaption(mtype);
		if(fontdaptionSize!=0){
			GlobalManager.spProportion=(float) fontdaptionSize;
		}else{
			// A 5.5 inch screen gets 0.88 and a 6.0 inch screen gets 0.86. Because getScreenInch
			// returns 0 on failure, a failed measurement also gets 0.88.
			if(getScreenInch(this)<6){
				GlobalManager.spProportion=0.88f;
			}else{
				GlobalManager.spProportion=0.86f;
			}
		}
		
    	// In a process where the client was never set up, init() runs on its own thread and the
    	// rest of this branch is skipped.
    	if(!ClientInitManager.isInited()) {
    		init();
    	} else { 
    		// Client init can be marked done while the config is not loaded in this process, so
    		// the config is loaded here before any getter on it is used.
    		if(ConfigManager.getClientConfig() == null ){
    			ConfigManager.init();
    		}
    		//非调试模式下需要重新初始化时，重新初始化
    		if(ClientInitManager.isEmpClientNeedReInit(this)&&"false".equals(ConfigManager.getClientConfig().getDebugMode())
    				){
    			// In debug mode a pending re-init is skipped and the existing state is used.
    			init();
    		}else{
        		//如果 showStatusBar 为false  则不显示顶部
        		if("false".equals(ConfigManager.getClientConfig().getShowStatusBar())) {
        			// The fullscreen flag is set before any content view, so the status bar is
        			// hidden from the first frame.
        			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        					WindowManager.LayoutParams.FLAG_FULLSCREEN);
        		}
        		
        		//获取全局共享的 app容器
        		app = (App) this.getApplication(); 
        		Intent intent = getIntent();
        		
        		//横竖屏控制：horizontal 横屏, vertical 竖屏
				String orientation= ConfigManager.getClientConfig().getOrientation();
				// A non-empty "orientation" extra in the launching intent overrides the configured
				// orientation.
				if(intent.getStringExtra("orientation") !=null &&
						!intent.getStringExtra("orientation").equals("")){
					orientation=intent.getStringExtra("orientation");
				}
        		// The orientation is only fixed while it is still UNSPECIFIED, so a recreated
        		// activity whose orientation is already set does not request it again.
        		if("horizontal".equals(orientation)){ 
        			// 只能是横屏
            		if(this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            			isRecreate = true;
            			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            			// The layout is set right after the orientation is fixed; showLogoPage
            			// sets it again below.
            			this.setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
            		}
        		}else if("vertical".equals(orientation)) { 
        			// 只能是竖屏
        			if(this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                		isRecreate = true;
        				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            			this.setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
            		}
        		}

        	  //初始化启动js引擎
        		 initJsContextCache();
        		 //显示起始页
        		 showLogoPage();
        		 // On this path the upload and value loading run on the main thread, whereas
        		 // init() runs them on its worker thread.
        		 uploadDevice();
        		 ValuesManager.initValues(this);
    		}
    		
    	} 
		// Push registration, analytics and the push service are started on both paths, whether or
		// not init() is still running on its thread. ConfigManager.getClientConfig() loads the
		// config on first read, waiting for init() to copy it from the template.
		registHuaweiToken();
		registXiaomiToken();
		initUmsSDK();
		
		// The restore bundle is kept on the activity for later use; it is null on a fresh launch.
		storedState = savedInstanceState;
		
		requestPhoneGroupPermissions();
		PushService.checkAndStart(this);
	}

	private void requestPhoneGroupPermissions() {
	}

	/**
	 * Reads the analytics server address and app key from the client config; debug logging is
	 * switched on regardless of the config's debug mode.
	 */
	private void initUmsSDK(){
		String urlPrefix=ConfigManager.getClientConfig().getUMSAgentServerAddress();
		String appKey= ConfigManager.getClientConfig().getUMSAppKey();
		UmsAgent.init(this,urlPrefix , appKey);
		UmsAgent.setDebugEnabled(true);
		UmsAgent.updateOnlineConfig(this);
	}

	private void uploadDevice() {
		// 未上传成功过时上传设备信息
		if (!getSharedPreferences("uploadDeviceInfo", MODE_PRIVATE).getBoolean("isUpload", false)) {
			DeviceInfoUpload.uploadInfo(this);
		}
	}

	/**
	 * 显示程序的起始界面
	 */
	public void showLogoPage() {
		
		// Creates the image cache with the application context, so the no-argument getter used
		// below returns a ready cache.
		ImageUtil.getIImageCache(this.getApplicationContext());
		String entryAppid = ConfigManager.getClientConfig().getEntryAppId();
		String entryAppPage = ConfigManager.getClientConfig().getEntryPage();
		// The entry app id and page are resolved to a local HTML path. If no such file is
		// installed, the same page is taken from the assets path.
		String filename = ResourceManager.getResourcePathFromSrc(entryAppid, entryAppPage);
		entryUrl = ResourceManager.convertHtmlFileName(filename);
		//本地文件不存在时使用assets中的路径
		if(!FileUtil.isFileExist(entryUrl)){
			entryUrl=ResourceManager.convertToAssetPath(entryUrl);			
			
		}
					
		// The entry app becomes the current app before its layout and pages are built.
		AppManager.setCurrentAppId(entryAppid);
		AppManager.adapte(entryAppid);
		
		// Setting the layout again replaces any earlier content, so ll_main is looked up again
		// afterwards.
		this.setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
		this.ll_main = (LinearLayout) this.findViewById(ResourceUtil.getId(this, "ll_main"));
		// This full-size child of ll_main only shows the configured entry image as its background.
		LinearLayout entryImageView = new LinearLayout(this);
		this.ll_main.addView(entryImageView);
		entryImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		String image = ConfigManager.getClientConfig().getEntryImage();
		ImageUtil.getIImageCache().setViewsBackGround(entryImageView, image);
		//设置一个EditText
		EditText et=new EditText(this);
		
		// The activity is registered with the shared App so that App can track it with its other
		// activities.
		app = (App) this.getApplication(); 
		app.addActivity(this);
		
	}
	
	/**
	 * 初始化js上下文缓存队列
	 */
	public void initJsContextCache() {
		// Runs off the main thread. It starts a JS context when fewer than 3 are cached, marks the
		// App as initialised and registers it with AppManager. It runs the debug-server check
		// before posting message 1, so that check's result is set before the entry page loads.
		new Thread() {
			public void run() {
				super.run();
				if(app.getContextListSize()<3)
				app.initStartJsContext();
				app.setInit(true);
				AppManager.setApp(app);
				/**检测jsdebug服务器是否能连接*/
				isServerEnable();
				handle.sendEmptyMessage(1);
			}
		}.start();
	}
	
	/**
	 * Pushes an ActivityModel for this page onto the App stack, then prepares a fresh function and
	 * object map. initJsContext runs before loadPage evaluates the script, and the onload event
	 * fires only after evaluation.
	 */
	public void loadEntryPage(String jsfile) {
		AppManager.setHandel(refreshHand);
		this.functions = new HashMap<String, Object>();
		this.ll_main = (LinearLayout) this.findViewById(ResourceUtil.getId(this, "ll_main"));
		App app = (App) this.getApplicationContext();
		ActivityModel model = new ActivityModel(false, "com.peldelia.emp.client.core.StartUpActivity", "utile");
		model.setUsed(true);
		// goBack(url) 按安装路径查找，随包(assets)页面也记安装路径
		model.setPageUrl(jsfile.replace(ResourceManager.convertToAssetPath(ResourceManager.getInstAppDir()), ResourceManager.getInstAppDir()));
		model.setClassName(this.getClass().getName());
		app.getStack().add(model);
		this.objects = new LinkedHashMap<>();
		
		initJsContext();
		loadPage(jsfile);
		fireOnLoadEvent();
	}

	/**
     * 初始化 必要数据
     */
    public void init(){
    	// ClientInitManager.init runs first on this thread. The config, device upload and values
    	// follow in order, and only then is the App marked initialised.
    	new Thread(){
    		public void run() {
    			
		    		ClientInitManager.init(StartUpActivity.this);
		    		if(ConfigManager.getClientConfig() == null ){
		    			ConfigManager.init();
		    		}
		    		app=(App) StartUpActivity.this.getApplication();
		    		//上传设备信息
					uploadDevice();
		    		ValuesManager.initValues(StartUpActivity.this);
		    		app.setInit(true);
		    		// Message 2 goes last, so the pages show once the values are loaded.
		    		handle.sendEmptyMessage(2);
		    	
    		} 
    	}.start();
    }
    
    final class GoEntryHandler extends Handler{
    	@Override
		public void handleMessage(Message msg) {
    		super.handleMessage(msg);
			// Starts the debug services when the config's debug mode is "true", whichever message
			// arrives.
			if("true".equals(ConfigManager.getClientConfig().getDebugMode())){
				//启动调试服务
				DebugServices.startup();
			}
    		// Only message 2 shows the splash here, because the init path skipped showLogoPage in
    		// onCreate; the message 1 path already called it there.
    		if(msg.what == 2) {
        		//如果 showStatusBar 为false  则不显示顶部
    			if("false".equals(ConfigManager.getClientConfig().getShowStatusBar())) {
    				StartUpActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
            				WindowManager.LayoutParams.FLAG_FULLSCREEN);
    			}
    			showLogoPage();
    		}
    		// Both messages end by loading the entry page from entryUrl.
    		goToEntyPage();
    	}
    }
    
    private void isServerEnable(){
    	// The check only runs when the network is up and both debug flags are set. Otherwise
    	// isConnectJSDebugServer is left as it was.
    	if(NetUtil.isNetWorkEnable(StartUpActivity.this) && GlobalManager.isDebugMode && GlobalManager.isJSDebugEnable){
    		String checkServerUrl="http://"+ConfigManager.getClientConfig().getDebugServerUrl()+"/log";
       	 	try{
       	 		DefaultHttpClient  getClient = new DefaultHttpClient();
       	 		HttpGet request = new HttpGet(checkServerUrl);
       	 		HttpResponse response = getClient.execute(request);
       	 		if(response.getStatusLine().getStatusCode()== HttpStatus.SC_OK){
       	 			GlobalManager.isConnectJSDebugServer=true;
       	 		}else{
       	 			
       	 			if(Log.isError()){
       	 				Log.e("DebugServices", "js调试服务器连接失败...");
	            	}
       	 			GlobalManager.isConnectJSDebugServer=false;
       	 		}
       	 		
       	 	}catch(Exception e){
       	 		e.printStackTrace();
       	 		if(Log.isError()){
   	 				Log.e("DebugServices", "js调试服务器连接失败...");
            	}
       	 		GlobalManager.isConnectJSDebugServer=false;
       	 	}
       }
    }

    /**
     * 加载并执行js页面，Intent中带有Uri时将其转换为页面参数
     */
    @SuppressLint("NewApi")
    public void loadPage(String jsUrl) {
    	InputStream jsfile = null;
    	Intent intent = getIntent();
    	try {
    		// The "jsonData" extra is the default page parameter string. paramIsObject defaults to
    		// false when the extra is absent.
    		params = intent.getStringExtra("jsonData");
    		paramIsObject = intent.getBooleanExtra("paramIsObject", false);
    		jsfile = FileUtil.getFileInputStream(jsUrl);
    		Uri uri = intent.getData();
    		// A data Uri replaces the parameters. For example, a Uri with host app1, path /pages/a
    		// and query x=1 becomes {"appId":"app1","url":"/pages/a","urlData":{"x":"1"}}.
    		if (uri != null) {
    			String host = uri.getHost();
    			String path = uri.getPath();
    			JSONObject json = new JSONObject();
    			JSONObject urlData = new JSONObject();
    			Set<String> values = uri.getQueryParameterNames();
    			for (String key : values) {
    				urlData.put(key, uri.getQueryParameter(key));
    			}
    			json.put("appId", host);
    			json.put("url", path);
    			json.put("urlData", urlData);
    			params = json.toJSONString();
    			paramIsObject = false;
    		}
    		// Any failure while opening or evaluating is printed and the page is left unevaluated.
    		// The stream is always closed in finally.
    		getJavascriptEngine().evaluate(jsfile);
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (jsfile != null) {
    			try {
    				jsfile.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * worker threads are handled on the main thread.
     */
    Handler handle=new  GoEntryHandler();
    String entryUrl=null;
    public void goToEntyPage(){
    	// Uses entryUrl as last set by showLogoPage; it is null if showLogoPage has not run yet.
    	loadEntryPage(entryUrl);
    }
	//设置物理键返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key always exits via Act.exit and is consumed, so it never reaches the base
			// class.
			Act.exit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void gotoPage(String jsUrl, String data) {
		App app = (App) this.getApplicationContext();
		// Does nothing when the App has no model to give out. Otherwise the model is marked used,
		// given the new URL and pushed onto the stack before the target activity starts.
		ActivityModel mobel = app.getInstance();
		
		if (mobel != null) { 
			Intent intent = new Intent();
			// The target activity class comes from the model. The page data, page URL and that
			// class name travel as intent extras.
			intent.setClassName(this.getPackageName(), mobel.getClassName());
			intent.putExtra("jsonData", data);
			intent.putExtra("jsUrl", jsUrl);
			intent.putExtra("model", mobel.getClassName());
			
			mobel.setUsed(true);
			mobel.setPageUrl(jsUrl);
			app.getStack().add(mobel);

			startActivity(intent);
		}
	}
	
	 /**
     * 计算屏幕尺寸(英寸)
     * @return
     */
    public double returnFontSize(){
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Because xdpi is a float, the pixel counts are divided as floats. The diagonal is not
        // rounded, unlike getScreenInch.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        return screenInches ;
    }
   /**
    * 计算手机屏幕尺寸(英寸)，保留1位小数
    * @param context
    * @return
    */
    @SuppressLint("NewApi")
	public static double getScreenInch(BaseActivity context) {
        double mInch = 0;
        if (mInch == 0) {
            try {
                @SuppressWarnings("deprecation")
				Display display = context.getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                float x = 0,y = 0;
                int realScreenWidth=0,realScreenHeight=0;
                // On API 17 and later, getRealSize gives the full panel size including system
                // bars. From API 14 to 16 the raw size is read by reflection. Older versions fall
                // back to the display metrics.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    Point size = new Point();
                    display.getRealSize(size);
                    realScreenWidth = size.x;
                    realScreenHeight = size.y;
                }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    @SuppressWarnings("rawtypes")
					Class cls = Display.class;
                    @SuppressWarnings("unchecked")
					Method mGetRawH = cls.getMethod("getRawHeight");
                    @SuppressWarnings("unchecked")
					Method mGetRawW = cls.getMethod("getRawWidth");
                    realScreenWidth = (Integer) mGetRawW.invoke(display);
                    realScreenHeight = (Integer) mGetRawH.invoke(display);
                } else {
                    realScreenWidth = dm.widthPixels;
                    realScreenHeight = dm.heightPixels;
                }
                // For example, 1080 x 1920 at 401 dpi on both axes gives 2.693² + 4.788² ≈ 30.18.
                // Its square root is about 5.49, which rounds to 5.5.
                x = realScreenWidth / dm.xdpi * (realScreenWidth / dm.xdpi);
                y = realScreenHeight / dm.ydpi * (realScreenHeight / dm.ydpi);
                mInch = formatDouble(Math.sqrt(x + y),1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInch ;
    }
    
    private static double formatDouble(double d,int a) {
        BigDecimal bd = new BigDecimal(d);  // 要转换的double值
        // BigDecimal is built from the exact binary value and rounded half-up, so 5.4935 becomes
        // 5.5 and 5.44 becomes 5.4.
        bd = bd.setScale(a, BigDecimal.ROUND_HALF_UP);  // 保留a位小数，四舍五入
        return bd.doubleValue();
    }
    /**
     * 分别存入不同的手机型号
     * @return
     */
    public boolean saveIphoneType(){
    	// Each key is a Build.MODEL value holding a small JSON object. returnFontAdaption only
    	// finds a model's ratio once these entries have been committed.
    	SharedPreferences sp = getSharedPreferences("iphoneType", MODE_PRIVATE);
    	SharedPreferences.Editor se = sp.edit();
    	se.putString("HUAWEI MT1-U06","{\"inmc\":\"6.0\",\"newfontsixe\":\"0.86\"}");
    	se.putString("HUAWEI Mate7 min","{\"inmc\":\"6.0\",\"newfontsixe\":\"0.86\"}");
    	se.putString("ZTE M901C","{\"inmc\":\"6.0\",\"newfontsixe\":\"0.86\"}");
    	se.putString("Le X620","{\"inmc\":\"5.5\",\"newfontsixe\":\"1.0\"}");
		return se.commit();
    	
    }
    /**
     * 根据手机型号读取保存的字体比例，未保存时返回0
     * @param iphoneType
     * @return
     */
    
    public double returnFontAdaption(String iphoneType){
    	double d=0;
    	SharedPreferences sp = getSharedPreferences("iphoneType",MODE_PRIVATE);
    	// An absent model returns 0. For example, "Le X620", once saved, gives newfontsixe "1.0"
    	// and so returns 1.0.
    	String iphoneTypeValue = sp.getString(iphoneType,"");
    	if(!iphoneTypeValue.equals("")){
    		JSONObject json = JSONObject.parseObject(iphoneTypeValue);
    		String newfontsixe = json.getString("newfontsixe");
    		if(!newfontsixe.equals("")){
    			d=Double.valueOf(newfontsixe);
    		}
    	}
		return d;
    }
    
    // 注册华为手机的token
 	protected void registHuaweiToken() {
 		// The manufacturer is compared case-insensitively, so only devices reporting Huawei take
 		// this path.
 		if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
 			// The connect result code is only logged.
 			HMSAgent.connect(this, new ConnectHandler() {
 				@Override
 				public void onConnect(int rst) {
 					android.util.Log.w("huawei-push", "华为服务连接=" + rst);
 				}
 			});
// 			获取token
 			HMSAgent.Push.getToken(new GetTokenHandler() {
 				@Override
 				public void onResult(int rtnCode, TokenResult tokenResult) {
 				}
 			});
// 			设置是否接受消息推送
 			HMSAgent.Push.enableReceiveNotifyMsg(true);
 			HMSAgent.Push.getPushState();
// 			从本地的本存储空间获取token
 			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 			if (sp != null) {
 				String token = sp.getString("huawei_msg_token", "");
 				HuaweiPushReceiver.setHuaweiToken(token);
 			}
 		}
 	}
 	
 	/**
 	 * 注册小米推送token
 	 */
 	@SuppressWarnings("deprecation")
	public void registXiaomiToken() {
 		// The token from MsgUtil is set as the Xiaomi push alias. An empty token is logged to both
 		// logs and nothing is registered.
 		if (XiaomiPushReceiver.canUserMiPush()) {
 			String token = MsgUtil.getTokenId(this);   
 			
 			if (TextUtils.isEmpty(token)) {
 				android.util.Log.e("xiaomi-push", "XiaomiPushService alias token is null");
 				Log.e("xiaomi-push", "XiaomiPushService alias token is null");
 				return;
 			}
 			//注册应用的推送服务
 			MiPushClient.setAlias(getApplicationContext(), token, null);
 			android.util.Log.i("xiaomi-push", "XiaomiPushService regist alias:" + token);
 			Log.i("xiaomi-push", "XiaomiPushService regist alias:" + token);
 		}
 	}
 	public static int getDefautlTaskID() {
 		// Returns -1 until the first onCreate of this activity has stored its task id.
 		return defaultTaskID;
 	} 
}

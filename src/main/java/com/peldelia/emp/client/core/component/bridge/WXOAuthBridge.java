/*
 * Signs in with WeChat. oauth() and oauthNew() send the same authorization request and register a
 * receiver for "onWebchatResponse", which delivers the result code and an authorization code. In
 * oauthNew mode the code goes straight to the page as onWXOauthNewResponseSuccess. In oauth mode
 * the handler chains the steps: the code is exchanged for an access token and openid over HTTP,
 * then the user info is fetched and sent as onWebPayResponseSuccess. The fields code, token and
 * openid carry data between these steps. Each step posts a message code to the handler to start
 * the next one. Cancel and failure paths send onWebPayResponsefailure and release the receiver.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.WXToken;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * @Description: 微信授权
 */
public class WXOAuthBridge extends BaseBridge {

	// 微信授权信息
	public static final String WXAPI_KEY = "webchat_key";
	/**
	 * Message codes for the handler; any negative value is handled as a failure.
	 */
	private static final int GET_CODE_FAIL = -1;
	private static final int GET_CODE_OK = 1;
	private static final int GET_TOKEN_FAIL = -2;
	private static final int GET_TOKEN_OK = 2;
	private static final int GET_USER_FAIL = -3;
	private static final int GET_USER_OK = 3;

	IWXAPI api;

	WXOAuthBroadcast receiver;
	private String code = ""; 
	private String token = ""; 
	private String openid = ""; 
	private WXToken wxToken = null;
	/**
	 * Chosen by the last oauth()/oauthNew() call and read when the broadcast arrives.
	 */
	private Boolean isNewOauth = false;
	
	// 取得 code 后换 token，再取用户信息；任一步失败回调 onWebPayResponsefailure
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler is bound to the looper of the thread that built it, so HTTP
			// callbacks post here and the next request starts on that thread.
			if (msg.what == GET_CODE_OK) {
				getToken();
			} else if (msg.what == GET_TOKEN_OK) {
				getUserInfo();
			} else if (msg.what < 0) {
				EventManager.callBack(context, "onWebPayResponsefailure", "授权失败", "");
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		}
	};

	private BaseActivity context;
	private JSONObject result = JSONObject.parseObject("{}"); 

	public WXOAuthBridge(BaseActivity context) {
		super(context);

		this.context = context;
		api = WXAPIFactory.createWXAPI(context, ShareUtil.getMetaInfo(context, WXAPI_KEY));
		
		// Registers the same app id that created the handle, before any request is sent.
		api.registerApp(ShareUtil.getMetaInfo(context, WXAPI_KEY));
	}

	private void registReceiveWebchatResponse() {
		if (receiver != null) {
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("onWebchatResponse");
		receiver = new WXOAuthBroadcast();
		// From Android 13 (TIRAMISU), RECEIVER_NOT_EXPORTED keeps other apps from reaching this
		// receiver; older versions only have the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	// 每次调用都是新的桥对象：只在授权时注册应答接收器，收到应答后注销；上次的仍在等应答时沿用，不重复注册
	public void oauth() {
		registReceiveWebchatResponse();
		isNewOauth = false;
		SendAuth.Req req = new SendAuth.Req();
		// snsapi_userinfo is the scope under which the token later fetches user info.
		req.scope = "snsapi_userinfo";
		req.state = "sampleapp_login_wx";
		api.sendReq(req);
	}
	
	/**
	 * Same request as oauth(), but the answer ends once the code reaches the page, with no token
	 * exchange.
	 */
	public void oauthNew() {
		registReceiveWebchatResponse();
		isNewOauth = true;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "sampleapp_login_wx";
		api.sendReq(req);
	}

	/**
	 * Scans every installed package for the WeChat client package name and returns a ResultUtil
	 * JSON string.
	 */
	public String isWeixinAvilible(){
		
	      // 获取所有已安装程序的包信息
	      List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
	      if(packageInfos != null){
	         for(int i = 0; i < packageInfos.size(); i++){
	          if (packageInfos.get(i).packageName.equals("com.tencent.mm")) {
	        	  return ResultUtil.getSuccessResult().toString();
	          }
	         }
	      }
			
		return ResultUtil.getFailureResult("没有安装微信").toString();
		
	}
	
	private void getToken() {

		HttpUtils httpUtils = new HttpUtils();
		// Request timeout of 10000 ms.
		httpUtils.configTimeout(10000);
		String wxSecret = ConfigManager.getClientConfig().getWXSecret();
		// The URL is built from the app id in meta-data, the secret from client config and the
		// code stored by the last broadcast.
		String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", ShareUtil.getMetaInfo(context, WXAPI_KEY), wxSecret, code);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			// 请求异常后的回调方法
			@Override
			public void onFailure(HttpException exception, String msg) {
				handler.sendEmptyMessage(GET_TOKEN_FAIL);
			}

			// 请求成功后的回调方法
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				wxToken = new WXToken();
				Gson gson = new Gson();
				try {
					wxToken = gson.fromJson(responseInfo.result, WXToken.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				// A null errcode counts as success; a body carrying errcode, or one Gson could not
				// turn into an object, sends GET_TOKEN_FAIL.
				if ((wxToken != null) && (wxToken.getErrcode() == null)) {
					token = wxToken.getAccess_token();
					openid = wxToken.getOpenid();
					handler.sendEmptyMessage(GET_TOKEN_OK);
				} else {
					handler.sendEmptyMessage(GET_TOKEN_FAIL);
				}

			}
		});
	}

	
	private void getUserInfo() {

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(10000);
		// token and openid were stored by getToken before it posted GET_TOKEN_OK.
		String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", token, openid);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			// 请求异常后的回调方法
			@Override
			public void onFailure(HttpException exception, String msg) {
				handler.sendEmptyMessage(GET_USER_FAIL);
			}

			// 请求成功后的回调方法
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
	            
				JSONObject userInfo = JSONObject.parseObject(responseInfo.result);

				String nickName = userInfo.getString("nickname");
				
				// The nickname field is the success test; a body without it sends GET_USER_FAIL.
				if(nickName != null){
					StringBuffer nickBuffer = new StringBuffer();
					for (int a = 0, len = nickName.length(); a < len; a++) {
						char ch = nickName.charAt(a);
						int c1 = nickName.codePointAt(a);
						// Keeps code points 34 to 126 and CJK ideographs 0x4E00 to 0x9FA5 and
						// drops the rest; for example "Tom 李!" becomes "Tom李", since space (32)
						// and '!' (33) fall at or below 33.
						if (c1 <= 33 || c1 >= 127) {
							if (c1 >= 0x4E00 && c1 <= 0x9FA5) {
								nickBuffer.append(ch);
							}
						} else {
							nickBuffer.append(ch);
						}
					}
					// Sends the whole parsed user-info object; afterwards the receiver is released
					// and the chain ends.
					EventManager.callBack(context, "onWebPayResponseSuccess",userInfo);
					
					context.unregisterReceiver(receiver);
					receiver = null;
				} else {
					handler.sendEmptyMessage(GET_USER_FAIL);
				}
			
				
			}
		});
	}
	
	
	private class WXOAuthBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context _context, Intent intent) {
			int retCode = intent.getIntExtra("retCode", 0);
			// The code extra may be absent on failure; it is stored before the result code is
			// checked.
			code = intent.getStringExtra("code");

			if (retCode == BaseResp.ErrCode.ERR_OK) {
				if(isNewOauth){
					// In the new mode nothing follows, so the receiver is released right away.
					EventManager.callBack(context, "onWXOauthNewResponseSuccess", code,"");
					context.unregisterReceiver(receiver);
					receiver = null;
				}else{
					// The receiver stays registered; it is released later by getUserInfo's success
					// path or by the handler's failure branch.
					handler.sendEmptyMessage(GET_CODE_OK);
				}
			} else {
				EventManager.callBack(context, "onWebPayResponsefailure",
						"用户取消授权", "");
				context.unregisterReceiver(receiver);
				receiver = null;
			}

		}

	}

}

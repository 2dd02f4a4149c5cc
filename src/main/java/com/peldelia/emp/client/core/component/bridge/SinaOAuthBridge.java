/*
 * Signs in with Weibo and hands a small user profile to the page. The constructor installs the SDK
 * with the app key from meta-data and stores an SsoHandler on the activity. oauth() reads that
 * handler back, so the constructor must run first. When authorization succeeds, the listener
 * requests the user's profile with the uid and token. It renames the profile fields and sends them
 * as onSinaLoginResponseSuccess. Cancel, failure and an empty profile response each send
 * onSinaLoginResponsefailure.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.HttpManager;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 新浪微博授权
 */
public class SinaOAuthBridge extends BaseBridge {

	// AppKey在meta-data中的键名
	public static final String SinaWEIBO_APPKEY = "sinaWeiboAppKey";

	// 申请应用时分配
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	/**
	 * Comma-separated list of permissions requested during authorization.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	public SinaOAuthBridge(BaseActivity context) {
		super(context);

		// The app key is the meta-data value with its first four characters removed; onSuccess
		// strips it the same way, so the two must stay in step.
		WbSdk.install(context, new AuthInfo(context, ShareUtil.getMetaInfo(context, SinaWEIBO_APPKEY).substring(4),
				REDIRECT_URL, SCOPE));

		context.mSsoHandler = new SsoHandler(context);

	}

	/**
	 * Returns a ResultUtil JSON string: success when the Weibo client is installed, otherwise
	 * failure with a message.
	 */
	public String isSinaWeiboAvilible(){

		if (WbSdk.isWbInstall(getContext())) {
			return ResultUtil.getSuccessResult().toString();
		}else{
			return ResultUtil.getFailureResult("没有安装微博").toString();
		}

	}

	
	public void oauth() {
		getContext().mSsoHandler.authorize(new SelfWbAuthListener());
	}

	/**
	 * 微博授权回调类，授权成功后获取用户信息并回调给页面。
	 */
	private class SelfWbAuthListener implements WbAuthListener {

		
		@Override
		public void onSuccess( final Oauth2AccessToken token ) {

			WeiboParameters parameters = new WeiboParameters(ShareUtil.getMetaInfo(SinaOAuthBridge.this.context, SinaWEIBO_APPKEY).substring(4));
			parameters.put("uid", token.getUid());
			parameters.put("access_token", token.getToken());
			// The profile is fetched with HttpManager.openUrl; a null response sends the failure
			// event.
			String responseInfoString = HttpManager.openUrl(SinaOAuthBridge.this.getContext(),  "https://api.weibo.com/2/users/show.json",  "GET",  parameters);
			
			if(responseInfoString != null){
				try {
					JSONObject infoJson = new JSONObject(responseInfoString);
					
					com.alibaba.fastjson.JSONObject userInfoNeed = new com.alibaba.fastjson.JSONObject();
					
					// Renames profile fields to the keys the page expects: location to city,
					// profile_image_url to headimgurl, screen_name to nickname, gender to sex and
					// idstr to unionid; a missing field makes get throw JSONException, so no
					// success event is sent.
					userInfoNeed.put("city", infoJson.get("location"));
					userInfoNeed.put("headimgurl", infoJson.get("profile_image_url"));
					userInfoNeed.put("nickname", infoJson.get("screen_name"));
					userInfoNeed.put("province", infoJson.get("province"));
					userInfoNeed.put("sex", infoJson.get("gender"));
					userInfoNeed.put("unionid", infoJson.get("idstr"));
					
					EventManager.callBack(context, "onSinaLoginResponseSuccess", userInfoNeed);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Failure events carry a message and an empty second argument.
				EventManager.callBack(context, "onSinaLoginResponsefailure","登录失败","");
			}
			
		}

		@Override
		public void cancel() {
			EventManager.callBack(context, "onSinaLoginResponsefailure","取消授权","");
		}

		@Override
		public void onFailure( WbConnectErrorMessage errorMessage ) {
			EventManager.callBack(context, "onSinaLoginResponsefailure","登录失败","");
		}
	}

}

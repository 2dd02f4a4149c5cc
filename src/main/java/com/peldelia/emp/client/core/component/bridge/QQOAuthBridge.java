/*
 * Runs QQ login through the Tencent SDK and reports the outcome through EventManager events.
 * oauth() logs in, stores the token, then sends two requests, one for the profile and one for the
 * unionid. Each fills its part of userInfoJson, and whichever finishes second sends a single
 * onQQLoginResponseSuccess holding both. oauthNew() stops after the login and sends
 * onQQLoginNewResponseSuccess with the access token. Both listeners extend BaseUiListener, which
 * turns empty replies, errors and cancels into onQQLoginResponsefailure.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;

public class QQOAuthBridge extends BaseBridge {

	/**
	 * Static, so each new bridge replaces the instance every other bridge uses; it is built from
	 * the value ShareUtil.getMetaInfo returns for QQAPI_AppId.
	 */
	public static Tencent mTencent;
	public static final String QQAPI_AppId = "tencentAppId";
	private JSONObject userInfoJson = new JSONObject();
	/**
	 * Reset by each oauth, so every login sends its own profile and unionid.
	 */
	private boolean hasReturnUserInfo = false;
	/**
	 * Set by oauthNew and cleared by oauth; initOpenidAndToken reads it to decide whether to send
	 * the token event.
	 */
	private boolean isNewOauth = false;

	public QQOAuthBridge(BaseActivity context) {
		super(context);
		mTencent = Tencent.createInstance(ShareUtil.getMetaInfo(context, QQAPI_AppId), context);
		// The activity holds the active login listener in tencentLoginListener; oauth and oauthNew
		// each put their own listener there before logging in.
		getContext().tencentLoginListener = loginListener;

	}

	public void oauth() {
		isNewOauth = false;
		hasReturnUserInfo = false;
		userInfoJson.clear();
		getContext().tencentLoginListener = loginListener;
		mTencent.login(getContext(), "all", loginListener);
	}
	public void oauthNew() {
		isNewOauth = true;
		getContext().tencentLoginListener = loginNewListener;
		mTencent.login(getContext(), "all", loginNewListener);
	}

	// 是否安装qq
	public String isQQAvilible() {
		String resText = null;
		if (mTencent.isQQInstalled(getContext())) {
			resText = ResultUtil.getSuccessResult().toString();
		} else {
			resText = ResultUtil.getFailureResult("没有安装QQ").toString();
		}
		return resText;
	}

	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(org.json.JSONObject values) {

			initOpenidAndToken(values);
			updateUserInfo();
			getUnionId();

		}
	};
	IUiListener loginNewListener = new BaseUiListener() {
		@Override
		protected void doComplete(org.json.JSONObject values) {

			initOpenidAndToken(values);
		}
	};
	/**
	 * A missing key makes getString throw, and the catch swallows it, so neither the token nor the
	 * event follows. Token and openid are stored only when all three values are non-empty, but the
	 * oauthNew event is still sent once the three keys exist, even if some are empty.
	 */
	public void initOpenidAndToken(org.json.JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}

			if(isNewOauth){
				EventManager.callBack(context, "onQQLoginNewResponseSuccess", token, "");
			}
		} catch (Exception e) {
		}
	}

	private void updateUserInfo() {
		// Without a valid session no request is made, so the oauth flow then sends no success
		// event.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					org.json.JSONObject json = (org.json.JSONObject) response;
					// The flag makes the event fire once per oauth; it fires from here only when
					// the unionid reply came first. If a getString throws, fields already put stay
					// and no event is sent.
					if (!hasReturnUserInfo) {
						try {
							userInfoJson.put("headimgurl", json.getString("figureurl_qq"));
							userInfoJson.put("city", json.getString("city"));
							userInfoJson.put("sex", json.getString("gender"));
							userInfoJson.put("province", json.getString("province"));
							userInfoJson.put("nickname", json.getString("nickname"));

							if (userInfoJson.containsKey("unionid")) {
								hasReturnUserInfo = true;
								EventManager.callBack(context, "onQQLoginResponseSuccess", userInfoJson);
							}
						} catch (JSONException e) {
						}
					}
				}

				@Override
				public void onCancel() {

				}
			};
			UserInfo mInfo = new UserInfo(getContext(), mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
		}

    private void getUnionId(){
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(Object response) {
					if (null == response) {
						return;
					}
					org.json.JSONObject jsonObject = (org.json.JSONObject) response;
					if (!hasReturnUserInfo) {
						try {
							String unionid = jsonObject.getString("unionid");
							userInfoJson.put("unionid", unionid);

							// 用户资料与 unionid 都已返回时才回调
							if (userInfoJson.containsKey("headimgurl")) {
								hasReturnUserInfo = true;
								EventManager.callBack(getContext(), "onQQLoginResponseSuccess", userInfoJson);
							}
						} catch (Exception e) {
						}
					}

				}

				@Override
				public void onCancel() {

				}

			};

			UnionInfo unionInfo = new UnionInfo(getContext(), mTencent.getQQToken());// 创建UnionInfo实例
			unionInfo.getUnionId(listener);// 获取用户UnionID资料
		}
    }

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// A null or empty JSON reply counts as a failed login; only a non-empty object reaches
			// doComplete.
			if (null == response) {
				EventManager.callBack(context, "onQQLoginResponsefailure", "登录失败", "");
				return;
			}

			org.json.JSONObject jsonResponse = (org.json.JSONObject) response;
			if (jsonResponse != null && jsonResponse.length() == 0) {
				EventManager.callBack(context, "onQQLoginResponsefailure", "登录失败", "");
				return;
			}
			doComplete(jsonResponse);
		}

		protected void doComplete(org.json.JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			EventManager.callBack(context, "onQQLoginResponsefailure", "登录失败", "");
		}

		@Override
		public void onCancel() {
			EventManager.callBack(context, "onQQLoginResponsefailure", "取消登录", "");
		}

	}

}

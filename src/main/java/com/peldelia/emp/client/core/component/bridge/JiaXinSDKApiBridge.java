/*
 * Opens a customer-service chat screen from a third-party chat SDK, after loading customer
 * details, a channel number or a service group into that SDK's singletons. The constructor turns
 * on robot transfer, the message box and the end-session option once on the shared UI helper. Each
 * request method writes what it needs onto the singletons and then starts JXInitActivity. Values
 * are not reset between calls, so a later launch still sees the customer config or channel an
 * earlier call set unless it writes its own.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quavenia.im.chat.common.entity.JXCustomerConfig;
import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.ui.JXUiHelper;
import com.quavenia.ui.entities.JXCommodity;
import com.quavenia.ui.view.JXInitActivity;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class JiaXinSDKApiBridge extends BaseBridge {

	public JiaXinSDKApiBridge(BaseActivity context) {
		super(context);
		JXUiHelper.getInstance().setShowRobotTransferEnable(true);
		JXUiHelper.getInstance().setMsgBoxEnable(true);
		JXUiHelper.getInstance().setShowEndSessionEnable(true); // 结束会话
		JXUiHelper.getInstance().setHasRobot(true);
	}

	public void divideMessageByChannelNo(){
        JXImManager.getInstance();
	}

	/**
	 * 跳转到客服聊天界面
	 */
	public void requestCustomerService(){
		// Launches with whatever customer config and channel the singletons already hold; nothing
		// is set here.
		Intent jxIntent = new Intent(getContext(), JXInitActivity.class);
		getContext().startActivity(jxIntent);
	}

	/**
	 * 设置客户信息后跳转到客服聊天界面
	 */
	public void requestCustomerServiceWithCid(JSONObject jsonObject){
		JXCustomerConfig cusConfig = getCustomerInformation(jsonObject);
		// The new config replaces the one held by the SDK's config singleton and stays there for
		// later launches.
		JXImManager.Config.getInstance().setCustomerConfig(cusConfig);

		getContext().startActivity(new Intent(getContext(), JXInitActivity.class));
	}

	/**
	 * 按渠道号设置后跳转到客服聊天界面
	 */
	public void requestCustomerServiceWithChannelNo(JSONObject jsonObject){
    	// A missing "channelNo" gives null, which is passed to both setters as is.
    	String channelNo = JsonUtil.getJsonString(jsonObject, "channelNo");

    	JXUiHelper.getInstance().setCurrentChannelNo(channelNo);
    	JXImManager.getInstance().setChannelNumber(channelNo);
		getContext().startActivity(new Intent(getContext(), JXInitActivity.class));
	}

	/**
	 * 设置客户信息及可选的前置咨询信息，按业务组跳转到客服聊天界面
	 */
	public void requestCustomerServiceWithServiceId(JSONObject jsonObject){
		JXCustomerConfig cusConfig = getCustomerInformation(jsonObject);

		JXImManager.Config.getInstance().setCustomerConfig(cusConfig);

		// 前置信息 可以 为 null 入参
		String preInfoTitle = JsonUtil.getJsonString(jsonObject, "preInfoTitle");
		String preInfoContent = JsonUtil.getJsonString(jsonObject, "preInfoContent");
		String preInfoImageUrl = JsonUtil.getJsonString(jsonObject, "preInfoImageUrl");
		String preInfoUrl = JsonUtil.getJsonString(jsonObject, "preInfoUrl");

		// Pre-consultation info is attached only when a title or content is given; otherwise the
		// card of an earlier call is cleared.
		if(preInfoTitle != null || preInfoContent != null){
			JXCommodity commodity = new JXCommodity();
			commodity.setTitle(preInfoTitle);
			commodity.setContent(preInfoContent);
			commodity.setImgUrl(preInfoImageUrl);
			commodity.setUrl(preInfoUrl);
			JXUiHelper.getInstance().setJxCommodity(commodity);
		} else {
			JXUiHelper.getInstance().setJxCommodity(null);
		}
		// 产品业务组
		String serviceId = JsonUtil.getJsonString(jsonObject, "serviceId");
		String serviceTitle = JsonUtil.getJsonString(jsonObject, "serviceTitle");

		Intent jxIntent = new Intent(getContext(), JXInitActivity.class);
		// serviceId may be null when the key is absent; the extra is then null.
		jxIntent.putExtra("EXTRA_CHAT_KEY", serviceId);

		// Without "serviceTitle" the chat title falls back to the fixed default in the else
		// branch.
		if(serviceTitle!=null){
			jxIntent.putExtra("EXTRA_CHAT_TITLE_KEY", serviceTitle);
		}else{
			jxIntent.putExtra("EXTRA_CHAT_TITLE_KEY", "客服咨询");
		}
		getContext().startActivity(jxIntent);
	}

	/**
	 * 退出用户
	 */
	public void logOut(){
		JXImManager.Login.getInstance().logout();
		// The success event is sent as soon as logout() returns, without waiting on any result
		// from the SDK.
		EventManager.callBack(context, "jiaxin_logOut_suc", "退出成功", "");
	}

	public void sendAdvanceMessageBeforChatView() {

	}
	/**
	 * Builds a fresh config per call. Standard fields are set only for keys present, while gender,
	 * weixin_open_id, cert_code and userId go into extendFields as sex, openId, ID_NUMBER and
	 * extend1. Example: {"cid":"c1","userId":"u9"} sets cid and extendFields {extend1: u9}.
	 * extendFields is always set, and it is empty when none of those four keys is given.
	 */
	private JXCustomerConfig getCustomerInformation(JSONObject jsonObject) {
		String cusCid = JsonUtil.getJsonString(jsonObject, "cid");
		String nameStr = JsonUtil.getJsonString(jsonObject, "user_name");
		String sexStr = JsonUtil.getJsonString(jsonObject, "gender");
		String mobileStr = JsonUtil.getJsonString(jsonObject, "mobile");
		String phoneStr = JsonUtil.getJsonString(jsonObject, "phone");
		String emailStr = JsonUtil.getJsonString(jsonObject, "email_box");
		String openIdStr = JsonUtil.getJsonString(jsonObject, "weixin_open_id");
		String addressStr = JsonUtil.getJsonString(jsonObject, "address");
		String ID_NUMBER = JsonUtil.getJsonString(jsonObject, "cert_code");
		String extend1Str = JsonUtil.getJsonString(jsonObject, "userId");
		JXCustomerConfig cusConfig = new JXCustomerConfig();// 客户配置
		Map<String,String> extendFields = new HashMap<String, String>();

		if (cusCid != null) {
			cusConfig.setCid(cusCid);
		}
		if (sexStr != null) {
			extendFields.put("sex", sexStr);
		}
		if (nameStr != null) {
			cusConfig.setName(nameStr);
		}
		if (mobileStr != null) {
			cusConfig.setMobile(mobileStr);
		}
		if (phoneStr != null) {
			cusConfig.setPhone(phoneStr);
		}
		if (emailStr != null) {
			cusConfig.setEmail(emailStr);
		}
		if (openIdStr != null) {
			extendFields.put("openId", openIdStr);
		}
		if (addressStr != null) {
			cusConfig.setAddress(addressStr);
		}
		if (ID_NUMBER != null) {
			extendFields.put("ID_NUMBER", ID_NUMBER);
		}
		if (extend1Str != null) {
			extendFields.put("extend1", extend1Str);
		}
		cusConfig.setExtendFields(extendFields);
		return cusConfig;
	}

	/**获取技能组
	 *
	 */
	public void getCustomerServiceSkillsGroup(){

	}
}

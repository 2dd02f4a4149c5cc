/*
 * Shows the customer-service conversations that the IM manager holds in memory, after opening the
 * local user database chosen from stored preferences. onCreate runs initView (layout, back button,
 * event registration), then initConversation (picks a username and loads conversations), then
 * loadingConversations (builds the adapter and the row click handler), then applies any title
 * style overrides. New-message events, conversation-change callbacks and returning from the chat
 * screen all call refreshConversationList. That method refilters into the same list instance the
 * adapter holds and then notifies the adapter. The listeners registered during creation are
 * removed in onDestroy, and onResume and onStop toggle the helper's conversation-page flag.
 */
package com.quavenia.ui.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavenia.im.callback.JXEventListner;
import com.quavenia.im.chat.common.entity.JXTraderConfig;
import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.im.chat.common.message.JXMessage;
import com.quavenia.im.chat.common.message.JXMessageAttribute;
import com.quavenia.im.chat.manager.JXConfigManager;
import com.quavenia.im.chat.manager.JXEventNotifier;
import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.im.util.JIDUtil;
import com.quavenia.im.util.log.JXLog;
import com.quavenia.jivesoftware.smack.util.MD5;
import com.quavenia.jivesoftware.smack.util.stringencoder.Base64;
import com.quavenia.ui.JXAccountHelper;
import com.quavenia.ui.JXUiHelper;
import com.quavenia.ui.R;
import com.quavenia.ui.view.adapter.JXConversationAdatpter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 会话列表activity
 */
public class JXConversationActivity extends JXBaseActivity implements View.OnClickListener,
		JXEventListner , JXUiHelper.OnConversationListener{
	/**
	 * Preferences file "mcs_config", opened in initConversation and read there to pick the
	 * account's username.
	 */
	private SharedPreferences sharedPreferences;
	
	/**
	 * The adapter is built on this exact instance, so refreshes must change its contents in place
	 * rather than assign a new list.
	 */
	private List<JXConversation> conversations;

	/**
	 * 会话列表view
	 */
	private ListView mConversationLV;

	/**
	 * 返回按键
	 */
	private ImageView mbackImg;

	private ProgressBar mloadingPB;

	/**
	 * 会话列表adatper
	 */
	private JXConversationAdatpter mConversationAdatpter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView must set mConversationLV before loadingConversations uses it,
		// and initConversation must fill the in-memory conversations before they are read.
		initView();
		initConversation();
		loadingConversations();
		
		// Makes this activity receive onConversationChanged; it is cleared again in onDestroy.
		JXUiHelper.getInstance().setConversationListListener(this);
		
		//Style Color setting
		if(JXUiHelper.getInstance().getmTitleBgColorId() != -1){
			int titleBgColor = getResources().getColor(JXUiHelper.getInstance().getmTitleBgColorId());
			findViewById(R.id.rl_root).setBackgroundColor(titleBgColor);
		}

		// Each style override uses -1 to mean not set, leaving the layout's own colour or image.
		if(JXUiHelper.getInstance().getmTitleTextColorResId() != -1){

			int titleColor = getResources().getColor(JXUiHelper.getInstance().getmTitleTextColorResId());
			((TextView)findViewById(R.id.tv_actionTitle)).setTextColor(titleColor);
		}
		if(JXUiHelper.getInstance().getmTitleLeftImgResId() != -1){
			((ImageView)findViewById(R.id.iv_left)).setImageResource(JXUiHelper.getInstance().getmTitleLeftImgResId());
		}
	}

	private String Tag = "JXConversationActivity";

	/**
	 * 初始化View
	 */
	public void initView() {
		setContentView(R.layout.jx_activity_conversation);

		mbackImg = (ImageView) findViewById(R.id.iv_left);
		mConversationLV = (ListView) findViewById(R.id.lv_conversations);
		mloadingPB = (ProgressBar) findViewById(R.id.pb_loading);

		mbackImg.setOnClickListener(this);
		// Registers for message events handled in onEvent; the matching removal is in onDestroy.
		JXImManager.Message.getInstance().registerEventListener(this);
	}
	
	/**
	 * 初始化会话信息
	 */
	public void initConversation() {
		// Username choice: with a configured cid, a stored short token is used only if the flag is
		// set and the stored cid matches; otherwise the MD5 hex of the cid is used. Without a cid,
		// a stored visitor username is used if one exists.
		sharedPreferences = getSharedPreferences("mcs_config", MODE_PRIVATE);
		sharedPreferences.edit();
		String userName = null;
		if(JXAccountHelper.getCustomerConfigCid() != null){
			JXLog.d(JXLog.Module.mcs, Tag, "initConversation", "cid not null , init by cid");
			boolean hasAccount = sharedPreferences.getBoolean(JXImManager.getInstance().getAppKey() + "hasShortToken", false);
			// If no cid was stored, this default is compared instead, so isSameUser is true only
			// when the configured cid has that same value.
			String cid = sharedPreferences.getString(JXImManager.getInstance().getAppKey() + "mcs_cid", "jxtest123");
			boolean isSameUser = cid.equals(JXAccountHelper.getCustomerConfigCid());
			if(hasAccount && isSameUser){
				String shortToken = sharedPreferences.getString(JXImManager.getInstance().getAppKey() + "_mcs_short_token", "");
				String _userName = Base64.decodeToString(shortToken);
				userName = JIDUtil.getUsernameFromPrefixName(_userName);
			}else{
				// The same cid always hashes to the same hex string, so the same username and
				// database are used on every launch with that cid.
				userName = MD5.hex(JXAccountHelper.getCustomerConfigCid());
			}
		}else{
			JXLog.d(JXLog.Module.mcs, Tag, "initConversation", "cid is null , init normal");
			boolean hasAccount = sharedPreferences.getBoolean(JXConfigManager.getInstance().getAppKey() + "hasAccount", false);
			if (hasAccount) {
				// 有游客帐号
				String un = sharedPreferences.getString(JXConfigManager.getInstance().getAppKey() + "_mcs_username", "");
				String _userName = Base64.decodeToString(un);
				userName = JIDUtil.getUsernameFromPrefixName(_userName);
				String pw = sharedPreferences.getString(JXImManager.getInstance().getAppKey() + "_mcs_password", "");
				String _password = Base64.decodeToString(pw);
				JIDUtil.getUsernameFromPrefixName(_password);
			}
		}
		// With no username, neither the database nor the conversations are loaded here, and the
		// list shows whatever the manager already holds.
		if (!TextUtils.isEmpty(userName)) {

			/** 初始化内存DB */
			JXImManager.McsUser.getInstance().initDbWithUsername(userName);

			/** 加载会话列表到内存 */
			JXImManager.Conversation.getInstance().loadAllConversations();
		}

	}
	
	/**
	 * 加载会话列表
	 */
	public void loadingConversations(){
		/** 从内存中获取会话列表 */
		List<JXConversation> conversation = JXImManager.Conversation
					.getInstance().getAllConversations();
		JXLog.d(JXLog.Module.mcs, Tag, "loadingConversations", "conversation = " + conversation);
		conversations = new ArrayList<>();

		Object[] objectList = conversation.toArray();
		List<JXConversation> templist = new ArrayList<>();

		for (Object object : objectList) {
			JXConversation conversation_ = (JXConversation) object;
			// Only CUSTOMER_SERVICE conversations are shown; other chat types are dropped.
			if (conversation_.getChatType() == JXMessage.ChatType.CUSTOMER_SERVICE){
				templist.add(conversation_);
			}
		}

		// Removes duplicates by equals and hashCode while keeping first-seen order; for example
		// [A, B, A] becomes [A, B].
		LinkedHashSet<JXConversation> set = new LinkedHashSet<>(templist.size());
		set.addAll(templist);
		templist.clear();
		templist.addAll(set);
		conversations.addAll(templist);

		mConversationAdatpter = new JXConversationAdatpter(this, conversations);
		mConversationLV.setAdapter(mConversationAdatpter);
		mConversationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes conversations, the same list the adapter displays, so the row
				// and the conversation match.
				JXConversation jxConversation = conversations.get(position);

				 JXTraderConfig jxTraderConfig = new JXTraderConfig();
				// 会话标题
				 jxTraderConfig.setName(jxConversation.getSubject());
				 jxTraderConfig.setPid(jxConversation.getPid());
				 jxTraderConfig.setLogoUrl(jxConversation.getLogoUrl());
				 jxTraderConfig.setSuborgId(jxConversation.getSuborgId());
				 // The trader config is set globally before the chat screen starts, carrying this
				 // conversation's subject, pid, logo and suborg id.
				 JXImManager.Config.getInstance().setTraderConfig(jxTraderConfig);

				Intent intent = new Intent(JXConversationActivity.this, JXInitActivity.class)
						.putExtra("EXTRA_SUBORG_ID_KEY", jxConversation.getSuborgId());

				startActivityForResult(intent, 101);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Refreshes for any request code and result, so the list reflects messages exchanged
			// on the chat screen.
			refreshConversationList();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JXImManager.Message.getInstance().removeEventListener(this);
		JXUiHelper.getInstance().setConversationListListener(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Together with onResume, the flag is true only while this screen is in the foreground.
		JXUiHelper.getInstance().setConversationPage(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JXUiHelper.getInstance().setConversationPage(true);
	}
	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left){
			finish();
		}
	}

	@Override
	public void onEvent(JXEventNotifier jxEventNotifier) {
		switch( jxEventNotifier.getEvent()) {
			case MESSAGE_NEW:
				final JXMessage message = (JXMessage) jxEventNotifier.getData();
				final String type = (String) (message.getAttributes().get(JXMessageAttribute.TYPE.value()));
				// When end-message notification is off and the type attribute is K, E, ACFA or
				// ACFV, or the message is an evaluation, the refresh waits 100 ms; every other new
				// message refreshes at once.
				if(!JXUiHelper.getInstance().isNotifyEndMsg() && !TextUtils.isEmpty(type) && (type.equals("K") || type.equals("E") || type.equals("ACFA") || type.equals("ACFV") || message.getType() == JXMessage.Type.EVALUATION)){
					mConversationLV.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshConversationList();
						}
					}, 100);

				}else {
					refreshConversationList();
				}
			break;
			default:
			break;
		}
		
	}

	@Override
	public void onConversationChanged() {
		refreshConversationList();
	}
	
	/**
	 * 更新会话列表
	 */
	public void refreshConversationList() {
		// Runs the update on the UI thread, so callers on any thread can use it; the list and
		// adapter are changed only there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				List<JXConversation> _conversations = JXImManager.Conversation
						.getInstance().getAllConversations();

				Object[] objectList = _conversations.toArray();
				List<JXConversation> templist = new ArrayList<>();

				for (Object object : objectList) {
					JXConversation conversation_ = (JXConversation) object;
					if (conversation_.getChatType() == JXMessage.ChatType.CUSTOMER_SERVICE){
						templist.add(conversation_);
					}
				}
				LinkedHashSet<JXConversation> set = new LinkedHashSet<>(templist.size());
				set.addAll(templist);
				templist.clear();
				templist.addAll(set);
				// Clearing and refilling keeps the instance the adapter holds, which
				// notifyDataSetChanged then redraws.
				conversations.clear();
				conversations.addAll(templist);
				mConversationAdatpter.notifyDataSetChanged();;
			}
		});
	}
	

}

/*
 * Runs one customer-service chat: onCreate logs in, settles the suborg and title, opens the
 * conversation, builds the views, then registers for IM events and send results, both removed in
 * onDestroy. Each new message for this suborg, and each successful send, rebuilds the whole list
 * from the conversation. onResume and onStop record in JXUiHelper whether this chat is showing,
 * which onEvent reads to keep the unread count at zero.
 */
package com.quavenia.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavenia.im.callback.JXEventListner;
import com.quavenia.im.chat.common.entity.JXTraderConfig;
import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.im.chat.common.message.JXMessage;
import com.quavenia.im.chat.common.message.TextMessage;
import com.quavenia.im.chat.manager.JXEventNotifier;
import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.ui.JXUiHelper;
import com.quavenia.ui.R;
import com.quavenia.ui.entities.JXCommodity;
import com.quavenia.ui.listeners.JXDemoMessageListener;
import com.quavenia.ui.service.JXNotifyManager;

/**
 * 客服聊天界面：登录，打开会话（EXTRA_SUBORG_ID_KEY，或业务组 EXTRA_CHAT_KEY，或渠道号），显示消息，发送输入的文字
 */
public class JXInitActivity extends JXBaseActivity implements View.OnClickListener, JXEventListner,
		JXDemoMessageListener {

	private String suborgId;
	private JXConversation conversation;
	private ArrayAdapter<String> adapter;
	private ListView messageList;
	private EditText inputEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jx_activity_chat);
		JXImManager.Login.getInstance().login();

		Intent intent = getIntent();
		// Candidates in priority order: suborg extra, chat key extra, channel number, app key; the
		// first non-empty one becomes suborgId.
		String[] ids = {intent.getStringExtra("EXTRA_SUBORG_ID_KEY"), intent.getStringExtra("EXTRA_CHAT_KEY"),
				JXImManager.getInstance().getChannelNumber(), JXImManager.getInstance().getAppKey()};
		for (String id : ids) {
			if (!TextUtils.isEmpty(id)) {
				suborgId = id;
				break;
			}
		}
		String title = intent.getStringExtra("EXTRA_CHAT_TITLE_KEY");
		JXTraderConfig trader = JXImManager.Config.getInstance().getTraderConfig();
		// Without a title extra, the trader's name is used only when the trader config belongs to
		// this very suborg.
		if (title == null && trader != null && suborgId.equals(trader.getSuborgId())) {
			title = trader.getName();
		}
		conversation = JXImManager.Conversation.getInstance().openConversation(suborgId, title);
		// A conversation without a subject gets the default chat title, which also labels incoming
		// lines in the list.
		if (conversation.getSubject() == null) {
			conversation.setSubject(getString(R.string.jx_chat_title));
		}
		((TextView) findViewById(R.id.tv_actionTitle)).setText(conversation.getSubject());
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.et_input);

		// 前置咨询的商品卡片
		JXCommodity commodity = JXUiHelper.getInstance().getJxCommodity();
		if (commodity != null) {
			TextView card = (TextView) findViewById(R.id.tv_commodity);
			// Joins title and content with a newline only when both are present; a null title with
			// content "M" gives "M".
			String text = commodity.getTitle() == null ? "" : commodity.getTitle();
			if (commodity.getContent() != null) {
				text += (text.length() > 0 ? "\n" : "") + commodity.getContent();
			}
			card.setText(text);
			card.setVisibility(View.VISIBLE);
		}

		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		messageList = (ListView) findViewById(R.id.lv_messages);
		messageList.setAdapter(adapter);
		refreshMessages();
		// Both registrations here are undone in onDestroy, so a finished screen stops receiving
		// callbacks.
		JXImManager.Message.getInstance().registerEventListener(this);
		JXNotifyManager.getInstance().addMessagListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JXUiHelper.getInstance().setChatPage(true);
		// Publishes which conversation is showing, read back by onEvent; setSuborgId turns null
		// into "".
		JXUiHelper.getInstance().setSuborgId(suborgId);
		// Opening the screen counts every message of this conversation as read.
		conversation.setUnreadCount(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared on stop, so messages arriving while the screen is hidden keep their unread
		// count.
		JXUiHelper.getInstance().setChatPage(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JXImManager.Message.getInstance().removeEventListener(this);
		JXNotifyManager.getInstance().removeMessageListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left) {
			finish();
		} else if (v.getId() == R.id.btn_send) {
			// Trimmed, so input of only spaces sends nothing and leaves the field as typed.
			String text = inputEdit.getText().toString().trim();
			if (text.length() > 0) {
				JXImManager.Message.getInstance().sendMessage(new TextMessage(suborgId, text));
				inputEdit.setText("");
			}
		}
	}

	/**
	 * Rebuilds the list from scratch: own messages get the "me" string, others the conversation
	 * subject, then a full-width colon and the text or a placeholder for non-text messages.
	 */
	private void refreshMessages() {
		adapter.clear();
		for (JXMessage message : conversation.getAllMessages()) {
			String text = message instanceof TextMessage ? ((TextMessage) message).getContent()
					: getString(R.string.jx_new_message);
			adapter.add((message.isSelf() ? getString(R.string.jx_me) : conversation.getSubject()) + "：" + text);
		}
		messageList.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onEvent(JXEventNotifier eventNotifier) {
		// Only new-message events whose data, cast to JXMessage, belongs to this suborg; other
		// events and conversations are ignored.
		if (eventNotifier.getEvent() == JXEventNotifier.Event.MESSAGE_NEW
				&& suborgId.equals(((JXMessage) eventNotifier.getData()).getSuborgId())) {
			// 正在看这个会话时不计未读
			if (JXUiHelper.getInstance().isChatPage() && suborgId.equals(JXUiHelper.getInstance().getSuborgId())) {
				conversation.setUnreadCount(0);
			}
			refreshMessages();
		}
	}

	@Override
	public void onSuccess(JXMessage message) {
		if (suborgId.equals(message.getSuborgId())) {
			refreshMessages();
		}
	}

	@Override
	public void onError(JXMessage message, int code, String description) {
		// Shown for any failed message, whichever conversation it belongs to.
		Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTransfered(JXMessage message, long totalFileSize, long currentFileSize) {
	}
}

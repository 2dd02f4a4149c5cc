/*
 * Keeps customer-service UI state in one singleton created with the class: feature switches, which
 * page shows, the commodity card, locale, unread count, queue text and title-bar ids. Screens
 * share it through getInstance; JXInitActivity, for one, sets chatPage and suborgId on resume so
 * its event handler can tell whether its conversation is on screen. No access here is
 * synchronized.
 */
package com.quavenia.ui;

import com.quavenia.ui.entities.JXCommodity;

import java.util.Locale;

/**
 * 客服界面的全局状态：开关、当前页面、商品卡片、排队位置等
 */
public class JXUiHelper {

	/**
	 * Created at class load, so getInstance never returns null and needs no locking.
	 */
	private static final JXUiHelper instance = new JXUiHelper();

	private boolean showRobotTransferEnable;
	private boolean msgBoxEnable;
	private boolean showEndSessionEnable;
	private boolean hasRobot;
	private boolean notifyEndMsg;
	private String currentChannelNo;
	private JXCommodity jxCommodity;
	/**
	 * When null, JXContextWrapper.wrap returns the context unchanged, so screens keep the system
	 * language.
	 */
	private Locale languge;
	/**
	 * JXInitActivity sets it true in onResume and false in onStop; its onEvent reads it to keep
	 * the unread count at zero.
	 */
	private boolean chatPage;
	private boolean conversationPage;
	/** 当前聊天页面的 suborg，不为 null */
	private String suborgId = "";
	private int messageBoxUnreadCount;
	/**
	 * Starts at -1 before any position is set.
	 */
	private int currentPosition = -1;
	private String ququeMsg;
	private OnConversationListener conversationListListener;
	/** 标题栏颜色、返回图标的资源 id，-1 为未设置 */
	private int mTitleBgColorId = -1;
	private int mTitleTextColorResId = -1;
	private int mTitleLeftImgResId = -1;

	public interface OnConversationListener {
		void onConversationChanged();
	}

	public static JXUiHelper getInstance() {
		return instance;
	}

	public void setShowRobotTransferEnable(boolean showRobotTransferEnable) {
		this.showRobotTransferEnable = showRobotTransferEnable;
	}

	public void setMsgBoxEnable(boolean msgBoxEnable) {
		this.msgBoxEnable = msgBoxEnable;
	}

	public boolean msgBoxEnable() {
		return msgBoxEnable;
	}

	public void setShowEndSessionEnable(boolean showEndSessionEnable) {
		this.showEndSessionEnable = showEndSessionEnable;
	}

	public void setHasRobot(boolean hasRobot) {
		this.hasRobot = hasRobot;
	}

	public boolean isNotifyEndMsg() {
		return notifyEndMsg;
	}

	public void setCurrentChannelNo(String currentChannelNo) {
		this.currentChannelNo = currentChannelNo;
	}

	public JXCommodity getJxCommodity() {
		return jxCommodity;
	}

	public void setJxCommodity(JXCommodity jxCommodity) {
		this.jxCommodity = jxCommodity;
	}

	public Locale getLanguge() {
		return languge;
	}

	public boolean isChatPage() {
		return chatPage;
	}

	public void setChatPage(boolean chatPage) {
		this.chatPage = chatPage;
	}

	public String getSuborgId() {
		return suborgId;
	}

	public void setSuborgId(String suborgId) {
		// Null becomes "", keeping the non-null rule so callers such as JXInitActivity.onEvent can
		// call equals on the result without a check.
		this.suborgId = suborgId == null ? "" : suborgId;
	}

	public boolean isConversationPage() {
		return conversationPage;
	}

	public void setConversationPage(boolean conversationPage) {
		this.conversationPage = conversationPage;
	}

	public int getMessageBoxUnreadCount() {
		return messageBoxUnreadCount;
	}

	public void setMessageBoxUnreadCount(int messageBoxUnreadCount) {
		this.messageBoxUnreadCount = messageBoxUnreadCount;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setQuqueMsg(String ququeMsg) {
		this.ququeMsg = ququeMsg;
	}

	public void setConversationListListener(OnConversationListener conversationListListener) {
		this.conversationListListener = conversationListListener;
	}

	public int getmTitleBgColorId() {
		return mTitleBgColorId;
	}

	public int getmTitleTextColorResId() {
		return mTitleTextColorResId;
	}

	public int getmTitleLeftImgResId() {
		return mTitleLeftImgResId;
	}
}

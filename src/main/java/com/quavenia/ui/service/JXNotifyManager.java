/*
 * Process-wide bridge between instant-message events and the UI layer. setApplicationContext
 * stores a locale-wrapped context and registers three listeners with the IM managers: one that
 * vibrates, posts notifications or adjusts unread counts for incoming messages and pushes, one
 * that copies queue position and tips into JXUiHelper, and one that relays send results to every
 * listener added through addMessagListener. No event is handled until setApplicationContext has
 * been called. removeLintner undoes the registration, and a later setApplicationContext registers
 * the listeners again.
 */
package com.quavenia.ui.service;

import android.content.Context;
import android.text.TextUtils;

import com.quavenia.im.callback.JXEventListner;
import com.quavenia.im.callback.JXMessageCallback;
import com.quavenia.im.callback.JXUserSelfQueueListener;
import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.im.chat.common.message.JXMessage;
import com.quavenia.im.chat.common.message.JXMessageAttribute;
import com.quavenia.im.chat.common.message.TextMessage;
import com.quavenia.im.chat.manager.JXEventNotifier;
import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.im.util.log.JXLog;
import com.quavenia.ui.JXUiHelper;
import com.quavenia.ui.R;
import com.quavenia.ui.listeners.JXDemoMessageListener;
import com.quavenia.ui.utils.JXContextWrapper;
import com.quavenia.ui.utils.JXNotificationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JXNotifyManager {

    private static JXNotifyManager jxNotifyManager;
    private Context applicationContext;
    /**
     * Guards against registering the same listeners twice; only addListner sets it and only
     * removeLintner clears it.
     */
    private boolean listnerAdded = false;

    /**
     * Receives send results from messageCallback, in the order the listeners were added.
     */
    private List<JXDemoMessageListener> sendMessageListeners = new ArrayList<>();

    /**
     * Double-checked lazy creation; the lock is taken on JXUiHelper.class rather than on this
     * class.
     */
    public static JXNotifyManager getInstance() {
        if (jxNotifyManager == null) {
            synchronized (JXUiHelper.class) {
                if (jxNotifyManager == null) {
                    jxNotifyManager = new JXNotifyManager();
                }
            }
        }
        return jxNotifyManager;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The context is wrapped with the UI language, so strings read through it for notifications
     * follow that language. Calling this again rewraps the context but does not register the
     * listeners a second time.
     */
    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
        Locale mLocate = JXUiHelper.getInstance().getLanguge();
        this.applicationContext = JXContextWrapper.wrap(this.applicationContext, mLocate);
        if(!listnerAdded){
            addListner();
        }
    }

    private void addListner(){
        JXLog.d("[JXNotifyManager.addListner] add it.");
        JXImManager.Message.getInstance().registerEventListener(messageEventListner);
        JXImManager.McsUser.getInstance().addUserSelfQueueListeners(jxUserSelfQueueListener);
        JXImManager.Message.getInstance().setMessageCallback(messageCallback);
        listnerAdded = true;
    }

    public void removeLintner() {
        JXImManager.Message.getInstance().removeEventListener(messageEventListner);
        JXImManager.McsUser.getInstance().removeUserSelfQueueListeners(jxUserSelfQueueListener);
        JXImManager.Message.getInstance().setMessageCallback(null);
        listnerAdded = false;
    }

    /**
     * Null and duplicate listeners are ignored, so each one is notified once per result.
     */
    public void addMessagListener(JXDemoMessageListener listener) {
        if (listener != null && !sendMessageListeners.contains(listener)) {
            sendMessageListeners.add(listener);
        }
    }

    public void removeMessageListener(JXDemoMessageListener listener) {
        if (listener != null) {
            sendMessageListeners.remove(listener);
        }
    }

    JXEventListner messageEventListner = new JXEventListner() {
        @Override
        public void onEvent(JXEventNotifier eventNotifier) {
            JXLog.d("[JXNotifyManager.messageEventListner] , eventNotifier:" + eventNotifier.getEvent());
            // The event data is cast to JXMessage before the switch, for every event type.
            JXMessage message = (JXMessage) eventNotifier.getData();
            switch (eventNotifier.getEvent()) {
                case MESSAGE_NEW:
                case MESSAGE_REVOKE:
                case MESSAGE_OFFLINE:
                    JXLog.d("[JXNotifyManager.messageEventListner], has new message incoming.");
                    String type = (String) message.getAttributes().get(JXMessageAttribute.TYPE.value());
                    // Session-end and evaluation messages are handled here only when end-message
                    // notification is off and the type attribute is non-empty. Their unread count
                    // is lowered by one, and the break skips both the notification and the shared
                    // vibration below.
                    if (!JXUiHelper.getInstance().isNotifyEndMsg() && !TextUtils.isEmpty(type) &&
                            (type.equals("K") || type.equals("E") || type.equals("ACFA") || type.equals("ACFV")
                                    || message.getType() == JXMessage.Type.EVALUATION)) {
                        //用户主动结束或者客服结束会话或者评价
                        if (JXUiHelper.getInstance().isChatPage() && eventNotifier.getEvent() != JXEventNotifier.Event.MESSAGE_REVOKE) {
                            //在聊天页面时候震动提醒
                            JXNotificationUtils.vibrate(getApplicationContext());
                        }
                        JXConversation conversation = JXImManager.Conversation
                                .getInstance().getConversation(message.getSuborgId(), JXMessage.ChatType.CUSTOMER_SERVICE);
                        if (conversation != null) {
                            conversation.setUnreadCount(conversation.getUnreadCount() - 1);
                            conversation.updateUnreadCount(conversation.getUnreadCount());
                        }
                        break;
                    } else if (type != null && type.equals("S")) {
                        if (JXUiHelper.getInstance().isChatPage()) {
                            //在聊天页面时候震动提醒
                            JXNotificationUtils.vibrate(getApplicationContext());
                        }
                        break;
                    } else if ((!JXUiHelper.getInstance().isChatPage() || (!TextUtils.isEmpty(message.getSuborgId())
                            && !JXUiHelper.getInstance().getSuborgId().equals(message.getSuborgId())))
                            && !JXUiHelper.getInstance().isConversationPage()) {
                        // HKBN 配置下替换自动结束消息的文案
                        if (message instanceof TextMessage && JXImManager.Config.getInstance().isHKBN()) {
                            // Under the configuration flag checked above, auto-end texts are
                            // replaced by localized strings before the notification is built.
                            Object typeValue = message.getAttributes().get(JXMessageAttribute.TYPE.value());
                            if (typeValue != null && "ACFV".equals(typeValue)) {
                                ((TextMessage) message).setContent(getApplicationContext().getString(R.string.jx_auto_end_message));
                            }
                            // 判断为人工座席结束对话
                            if (typeValue != null && "ACFA".equals(typeValue)) {
                                ((TextMessage) message).setContent(getApplicationContext().getString(R.string.jx_auto_end_message_by_agent));
                            }
                        }
                        JXNotificationUtils.showIncomingMessageNotify(getApplicationContext(), message);
                    }
                    // Reached after the notification branch or when no branch matched. On the chat
                    // page of suborg A, a message from suborg B both posts a notification and
                    // vibrates. Revoked messages never vibrate.
                    if ((JXUiHelper.getInstance().isConversationPage() || JXUiHelper.getInstance().isChatPage()) &&
                            eventNotifier.getEvent() != JXEventNotifier.Event.MESSAGE_REVOKE) {
                        //在聊天页面和会话列表页面时候震动提醒
                        JXNotificationUtils.vibrate(getApplicationContext());
                    }
                    break;
                // Pushes only count and notify when the message box is enabled; otherwise they are
                // dropped. Events with no case here are ignored.
                case MESSAGE_PUSH:
                    //当前使用了消息盒子功能
                    if (JXUiHelper.getInstance().msgBoxEnable()) {
                        //推送计数加1
                        int messagePushCount = JXUiHelper.getInstance().getMessageBoxUnreadCount();
                        JXUiHelper.getInstance().setMessageBoxUnreadCount(messagePushCount + 1);
                        //收到页面推送
                        JXNotificationUtils.showMessagePushNotify(getApplicationContext(), message);
                    }
                    break;
            }
        }
    };

    JXUserSelfQueueListener jxUserSelfQueueListener = new JXUserSelfQueueListener(){

        @Override
        public void onUserSelfQueueUpdate(String suborgId, int inQueueSize, String queueTips) {
            // Stores the queue position and tip text for the UI to read.
            JXUiHelper.getInstance().setCurrentPosition(inQueueSize);
            JXUiHelper.getInstance().setQuqueMsg(queueTips);
        }

        @Override
        public void onUserSelfStatus(String subOrgId, int status, String unavailableTip) {
            // Any status other than 1 or 2 resets the stored position to -1.
            if(status != 2 && status != 1){
                JXUiHelper.getInstance().setCurrentPosition(-1);
            }

            // Status 5 raises a recall notification only when the chat page is not showing.
            if(status == 5 && !JXUiHelper.getInstance().isChatPage()){
                JXNotificationUtils.notifyRecallIncoming(getApplicationContext(), subOrgId);
            }
        }

        @Override
        public void onEnded(String suborgId, int reason) {
            // -1 is also stored when the session ends, as it is for statuses other than 1 and 2.
            JXUiHelper.getInstance().setCurrentPosition(-1);
        }
    };

    /**
     * Every result from the message manager is forwarded unchanged to all registered listeners;
     * with none registered, results are dropped.
     */
    JXMessageCallback messageCallback = new JXMessageCallback(){

        @Override
        public void onSuccess(JXMessage message) {
            for (JXDemoMessageListener listener : sendMessageListeners) {
                listener.onSuccess(message);
            }
        }

        @Override
        public void onError(JXMessage message, int code, String description) {
            for (JXDemoMessageListener listener : sendMessageListeners) {
                listener.onError(message, code, description);
            }
        }

        @Override
        public void onTransfered(JXMessage message, long totalFileSize, long currentFileSize) {
            for (JXDemoMessageListener listener : sendMessageListeners) {
                listener.onTransfered(message, totalFileSize, currentFileSize);
            }
        }
    };
}

// Stand-in for the chat SDK: there is no chat server here. Conversations and messages are kept in
// memory on this device, listeners are called on the main thread, and nothing answers a message.
package com.quavenia.im.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavenia.im.callback.JXEventListner;
import com.quavenia.im.callback.JXMessageCallback;
import com.quavenia.im.callback.JXUserSelfQueueListener;
import com.quavenia.im.chat.common.entity.JXCustomerConfig;
import com.quavenia.im.chat.common.entity.JXTraderConfig;
import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.im.chat.common.message.JXMessage;
import com.quavenia.im.util.JIDUtil;
import com.quavenia.jivesoftware.smack.util.MD5;
import com.quavenia.jivesoftware.smack.util.stringencoder.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class JXImManager {
	private static final JXImManager instance = new JXImManager();
	private Context context;
	private String appKey = "local";
	private String channelNumber;
	private boolean debugMode;

	public static JXImManager getInstance() {
		return instance;
	}

	public void init(Context ctx, String appKey) {
		context = ctx.getApplicationContext();
		// 没有 appKey 时用 "local"，偏好设置的键前缀保持不变
		this.appKey = TextUtils.isEmpty(appKey) ? "local" : appKey;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setChannelNumber(String channelNumber) {
		this.channelNumber = channelNumber;
	}

	public String getChannelNumber() {
		return channelNumber;
	}

	public String getAppKey() {
		return appKey;
	}

	/** 在主线程上执行；已在主线程时立即执行，保持调用顺序 */
	static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	public static class Config {
		private static final Config instance = new Config();
		private JXCustomerConfig customerConfig;
		private JXTraderConfig traderConfig;
		private ServerAddress serverAddress = new ServerAddress();

		public static Config getInstance() {
			return instance;
		}

		public void setCustomerConfig(JXCustomerConfig customerConfig) {
			this.customerConfig = customerConfig;
		}

		public JXCustomerConfig getCustomerConfig() {
			return customerConfig;
		}

		public void setTraderConfig(JXTraderConfig traderConfig) {
			this.traderConfig = traderConfig;
		}

		public JXTraderConfig getTraderConfig() {
			return traderConfig;
		}

		public ServerAddress getServerAddress() {
			return serverAddress;
		}

		public boolean isHKBN() {
			return false;
		}

		/** 没有服务器：只是本机 */
		public static class ServerAddress {
			public String protocol = "local";
			public String ip = "127.0.0.1";
			public int port = 0;
		}
	}

	public static class Login {
		private static final Login instance = new Login();

		public static Login getInstance() {
			return instance;
		}

		/**
		 * 登录本机用户：有 cid 时用户名为 MD5(cid)，否则用保存在 "mcs_config" 中的游客帐号（没有时新建），
		 * 与会话列表读取的方式相同。
		 */
		public void login() {
			JXCustomerConfig customer = Config.getInstance().getCustomerConfig();
			String username;
			if (customer != null && !TextUtils.isEmpty(customer.getCid())) {
				username = MD5.hex(customer.getCid());
			} else {
				SharedPreferences sp = JXImManager.getInstance().context.getSharedPreferences("mcs_config", Context.MODE_PRIVATE);
				String key = JXImManager.getInstance().getAppKey();
				if (sp.getBoolean(key + "hasAccount", false)) {
					username = JIDUtil.getUsernameFromPrefixName(Base64.decodeToString(sp.getString(key + "_mcs_username", "")));
				} else {
					username = UUID.randomUUID().toString().replace("-", "");
					sp.edit().putBoolean(key + "hasAccount", true)
							.putString(key + "_mcs_username", Base64.encode("guest_" + username)).commit();
				}
			}
			McsUser.getInstance().initDbWithUsername(username);
		}

		/** 退出：回到空的默认库，清除渠道号和商户配置（客户配置保留） */
		public void logout() {
			McsUser.getInstance().initDbWithUsername(null);
			JXImManager.getInstance().channelNumber = null;
			Config.getInstance().traderConfig = null;
		}
	}

	public static class Message {
		private static final Message instance = new Message();
		private List<JXEventListner> eventListeners = new CopyOnWriteArrayList<>();
		private JXMessageCallback messageCallback;

		public static Message getInstance() {
			return instance;
		}

		public void registerEventListener(JXEventListner listener) {
			eventListeners.add(listener);
		}

		public void removeEventListener(JXEventListner listener) {
			eventListeners.remove(listener);
		}

		public void setMessageCallback(JXMessageCallback callback) {
			messageCallback = callback;
		}

		/** 发送：记入该 suborg 的会话，并在主线程上报告成功（没有服务器，也没有回复） */
		public void sendMessage(final JXMessage message) {
			message.setSelf(true);
			runOnMain(new Runnable() {
				@Override
				public void run() {
					Conversation.getInstance().openConversation(message.getSuborgId(), null).addMessage(message);
					if (messageCallback != null) {
						messageCallback.onSuccess(message);
					}
				}
			});
		}

		/** 收到消息（服务器连接会从这里交来）：记入会话，未读数加一，通知事件监听者 */
		public void receiveMessage(final JXMessage message) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					JXConversation conversation = Conversation.getInstance().openConversation(message.getSuborgId(), null);
					conversation.addMessage(message);
					conversation.setUnreadCount(conversation.getUnreadCount() + 1);
					for (JXEventListner listener : eventListeners) {
						listener.onEvent(new JXEventNotifier(JXEventNotifier.Event.MESSAGE_NEW, message));
					}
				}
			});
		}
	}

	public static class McsUser {
		private static final McsUser instance = new McsUser();
		private List<JXUserSelfQueueListener> queueListeners = new CopyOnWriteArrayList<>();

		public static McsUser getInstance() {
			return instance;
		}

		public void addUserSelfQueueListeners(JXUserSelfQueueListener listener) {
			queueListeners.add(listener);
		}

		public void removeUserSelfQueueListeners(JXUserSelfQueueListener listener) {
			queueListeners.remove(listener);
		}

		/** 切换到该用户的内存库；null 为空的默认库 */
		public void initDbWithUsername(String username) {
			Conversation.getInstance().useStore(username);
		}
	}

	public static class Conversation {
		private static final Conversation instance = new Conversation();
		private Map<String, List<JXConversation>> stores = new HashMap<>();
		private List<JXConversation> current = new ArrayList<>();

		public static Conversation getInstance() {
			return instance;
		}

		synchronized void useStore(String username) {
			if (username == null) {
				current = new ArrayList<>();
				return;
			}
			current = stores.get(username);
			if (current == null) {
				current = new ArrayList<>();
				stores.put(username, current);
			}
		}

		/** 会话已在内存中 */
		public void loadAllConversations() {
		}

		public synchronized List<JXConversation> getAllConversations() {
			return new ArrayList<>(current);
		}

		public synchronized JXConversation getConversation(String suborgId, JXMessage.ChatType chatType) {
			for (JXConversation c : current) {
				if (c.getSuborgId().equals(suborgId) && c.getChatType() == chatType) {
					return c;
				}
			}
			return null;
		}

		/** 取得与该 suborg 的客服会话，没有时新建；商户配置是这个 suborg 的时带上其 pid 和 logo */
		public synchronized JXConversation openConversation(String suborgId, String subject) {
			JXConversation c = getConversation(suborgId, JXMessage.ChatType.CUSTOMER_SERVICE);
			if (c == null) {
				c = new JXConversation(suborgId, JXMessage.ChatType.CUSTOMER_SERVICE);
				current.add(c);
			}
			if (subject != null) {
				c.setSubject(subject);
			}
			JXTraderConfig trader = Config.getInstance().getTraderConfig();
			if (trader != null && suborgId.equals(trader.getSuborgId())) {
				c.setPid(trader.getPid());
				c.setLogoUrl(trader.getLogoUrl());
			}
			return c;
		}
	}
}

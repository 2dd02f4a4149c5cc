/*
 * Hands out bridge objects by name for a BaseActivity, keeping some of them in a shared static
 * cache. getBridge first looks the name up in that cache. It then decides by name whether to build
 * a fresh bridge on every call, build and cache one, or rebind a cached one to the caller. Names
 * it does not know are resolved by createBridge through the extension map or reflection, and those
 * results are not cached.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.BroadcastBridge;
import com.peldelia.emp.client.core.nativeAbility.ContactsBridge;
import com.peldelia.emp.client.core.nativeAbility.TimeZoneBridge;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;

import java.util.HashMap;

/**
 * EmpBridgeManager 将EMP消息转化到不同的类，Page和Bridge<br>
 * 之间通信的桥类
 * 
 * 
 */
public class EmpBridgeManager {
	/**
	 * Static and shared by every activity; only the five names stored in getBridge are put here,
	 * and nothing in this class removes entries.
	 */
	public static HashMap<String, BaseBridge> bridges = new HashMap<String, BaseBridge>();

	/**
	 * 根据名称返回相应的桥
	 * 
	 * @param bridgeName
	 *            桥所对应的名称
	 * @return 相应名称的桥对象
	 */
	public static BaseBridge getBridge(BaseActivity context, String bridgeName) {
		BaseBridge bridge = bridges.get(bridgeName);

		// 每次注册广播时都要创建新对象
		if ("broadcastBridge".equals(bridgeName)) {
			bridge = new BroadcastBridge(context);
		}
		else if ("serverBridge".equals(bridgeName)) {
			bridge = new ServerBridge(context);
		}

		// 平台不同模块的调用
		else if (bridge == null) {
			if ("pageBridge".equals(bridgeName)) {
				bridge = new PageBridge(context);
				bridges.put(bridgeName, bridge);
			}
			else if ("baseCapacityBridge".equals(bridgeName)) {
				bridge = new BaseCapacityBridge(context);
				bridge.setContext(context);
				bridges.put(bridgeName, bridge);
			}
			else if ("donwFileBridge".equals(bridgeName)) {
				bridge = new DonwFileBridge(context);
				bridges.put(bridgeName, bridge);
			}
			else if ("globalDataBridge".equals(bridgeName)) {
				bridge = new GlobalDataBridge(context);
				bridges.put(bridgeName, bridge);
			}
			else if ("empFileBridge".equals(bridgeName)) {
				bridge = new EmpFileBridge(context);
				bridges.put(bridgeName, bridge);
			}
			else if ("contactsBridge".equals(bridgeName)) {
				// From here on, bridges are created with the context but are not stored, so each
				// call returns a separate instance.
				bridge = new ContactsBridge(context);
			}
			else if ("shareBridge".equals(bridgeName)) {
				bridge = new ShareBridge(context);
			}
			else if ("wxPayshareBridge".equals(bridgeName)) {
				bridge = new WXPayBridge(context);
			}
			else if ("wxOAuthBridge".equals(bridgeName)) {
				bridge = new WXOAuthBridge(context);
			}
			else if ("aliPayBridge".equals(bridgeName)) {
				bridge = new ALIPayBridge(context);
			}
			else if ("timeZoneBridge".equals(bridgeName)) {
				bridge = new TimeZoneBridge(context);
			}else if ("qqOAuthBridge".equals(bridgeName)) {
				bridge = new QQOAuthBridge(context);
			}else if ("sinaOAuthBridge".equals(bridgeName)) {
				bridge = new SinaOAuthBridge(context);
			}else if ("JiaXinSDKApiBridge".equals(bridgeName)) {
				bridge = new JiaXinSDKApiBridge(context);
			}
			else {
				bridge = createBridge(bridgeName, context);
			}
		}
		else {
			// A cached bridge is reused but rebound to the calling activity, so it acts on the
			// most recent caller's context.
			bridge.setContext(context);
		}

		return bridge;
	}

	@SuppressWarnings("unchecked")
	public static BaseBridge createBridge(String bridgeName, BaseActivity context) {
		try {
			// Looks the name up in ExtenedManager.extendWidgetModel, the same map that
			// ModelFactory.createModel uses. If it is absent, it falls back to a fully qualified
			// class name loaded through this class's loader.
			Class<BaseBridge> clazz = (Class<BaseBridge>) ExtenedManager.extendWidgetModel.get(bridgeName);
			if (clazz == null) {
				Class<?> found = Class.forName(bridgeName, false, EmpBridgeManager.class.getClassLoader());
				if (!BaseBridge.class.isAssignableFrom(found)) {
					throw new ClassNotFoundException(bridgeName);
				}
				clazz = (Class<BaseBridge>) found;
			}
			BaseBridge bridge = clazz.newInstance();
			bridge.setContext(context);
			return bridge;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Reached only after one of the caught exceptions, each already printed, so the caller of
		// getBridge receives null.
		Log.e("create bridge", "create model error:" + bridgeName);
		return null;

	}
}

/*
 * Holds the request-code constants for permission groups, maps each group code to a Chinese
 * display name, and shows a plain warning dialog for permission messages. The group codes run
 * consecutively from 0x200 to 0x208.
 */
package com.peldelia.emp.client.core.permissions;

import android.app.AlertDialog;
import android.content.Context;

public class PermissionUtils {
	
	public static final String REQUEST_IDENTIFIER = "REQUEST_FOR_PERMISSION";
	
	public static final String ERROR_CONTEXT_TYPE = "Context type is not an Activity, can't use for request permission!";
	
	/**
	 * 权限分组 - 日历
	 */
	public static final int REQUEST_PERMISSION_GROUP_CALENDAR = 0x200;
	
	/**
	 * 权限分组 - 通话记录
	 */
	public static final int REQUEST_PERMISSION_GROUP_CALLS = 0x201;
	
	/**
	 * 权限分组 - 照相机
	 */
	public static final int REQUEST_PERMISSION_GROUP_CAMERA = 0x202;
	
	/**
	 * 权限分组 - 手机联系人
	 */
	public static final int REQUEST_PERMISSION_GROUP_CONTACTS = 0x203;
	
	/**
	 * 权限分组 - 位置
	 */
	public static final int REQUEST_PERMISSION_GROUP_LOCATION = 0x204;
	
	/**
	 * 权限分组 - 麦克风
	 */
	public static final int REQUEST_PERMISSION_GROUP_AUDIO = 0x205;
	
	/**
	 * 权限分组 - 手机
	 */
	public static final int REQUEST_PERMISSION_GROUP_PHONE = 0x206;
	
	/**
	 * 权限分组 - 短信
	 */
	public static final int REQUEST_PERMISSION_GROUP_SMS = 0x207;
	
	/**
	 * 权限分组 - 存储
	 */
	public static final int REQUEST_PERMISSION_GROUP_STORAGE = 0x208;
	
	/**
	 * 获取请求权限分组对应的中文名称
	 */
	public static String getGroupName(int groupCode) {
		// Any code outside the nine group constants falls to default and returns this empty
		// string, e.g. 0x209.
		String tipName = "";
		// Cases are listed out of numeric order and each maps one constant, e.g.
		// REQUEST_PERMISSION_GROUP_PHONE (0x206) gives 手机标识码等; the SMS group is labelled as SMS
		// and dialing.
		switch (groupCode) {
			case PermissionUtils.REQUEST_PERMISSION_GROUP_PHONE:
				tipName = "手机标识码等";
				break;
			case PermissionUtils.REQUEST_PERMISSION_GROUP_CALENDAR:
				tipName = "日历";
				break;
			case PermissionUtils.REQUEST_PERMISSION_GROUP_CALLS:
				tipName = "通话记录";
				break;
			case PermissionUtils.REQUEST_PERMISSION_GROUP_CAMERA:
				tipName = "照相机";
				break;
			case PermissionUtils.REQUEST_PERMISSION_GROUP_CONTACTS:
				tipName = "手机联系人";
				break;
			case PermissionUtils.REQUEST_PERMISSION_GROUP_SMS:
				tipName = "短信/拨号";
				break;
			case PermissionUtils.REQUEST_PERMISSION_GROUP_LOCATION:
				tipName = "地理位置";
				break;
			case PermissionUtils.REQUEST_PERMISSION_GROUP_AUDIO:
				tipName = "麦克风";
				break;
			case PermissionUtils.REQUEST_PERMISSION_GROUP_STORAGE:
				tipName = "文件存储";
				break;
			default:
				break;
		}
		return tipName;
	}
	
	/**
	 * 默认权限警告提示。
	 */
	public static void showPermissionWarn(Context context, String message) {
		// The dialog gets a title and message but no buttons, so the user closes it with back or
		// by touching outside; the context must be one that can host a dialog, such as an
		// Activity.
		new AlertDialog.Builder(context).setTitle("APP权限管理")
			.setMessage(message)
			.show();
	}
}

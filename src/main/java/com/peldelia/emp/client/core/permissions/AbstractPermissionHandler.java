/*
 * Base for permission-result callbacks: a subclass implements onPermissionCallback, and each
 * instance carries a request code and a group code set by constructor or setters.
 */
package com.peldelia.emp.client.core.permissions;

/**
 * 定义权限回调接口。子类实现onPermissionCallback方法，得到权限请求的结果。
 */
public abstract class AbstractPermissionHandler {
	
	/**
	 * Zero until set when the no-argument constructor is used.
	 */
	private int mRequestCode;
	
	private int mGroupCode;
	
	public AbstractPermissionHandler() {
		super();
	}
	
	/**
	 * Stores both codes without checking them against any range.
	 */
	public AbstractPermissionHandler(int requestCode, int groupCode) {
		super();
		this.mRequestCode = requestCode;
		this.mGroupCode = groupCode;
	}
	
	public void setRequestCode(int requestCode) {
		this.mRequestCode = requestCode;
	}
	
	public int getRequestCode() {
		return mRequestCode;
	}
	
	public void setGroupCode(int groupCode) {
		this.mGroupCode = groupCode;
	}
	
	public int getGroupCode() {
		return mGroupCode;
	}

	/**
	 * 权限请求回调方法
	 * @param requestCode 请求对应的编码
	 * @param permissions 权限列表
	 * @param grantResults 权限对应的授权结果：授权/拒绝
	 */
	public abstract void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults);
}

package com.peldelia.emp.client.core.component.net.imple;

/**
 * 异步请求结束后的回调，请求失败时 result 为 null
 */
public interface NetCallBack {
	/**
	 * A null result means the request failed with an exception. A non-null result can still carry
	 * a non-200 code.
	 */
	void callBack(NetResult result);
}

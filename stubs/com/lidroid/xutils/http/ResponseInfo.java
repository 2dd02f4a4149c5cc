// Stand-in for xUtils 2's response; see com.lidroid.xutils.HttpUtils.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

// Stand-in for xUtils 2's HTTP failure; see com.lidroid.xutils.HttpUtils.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}

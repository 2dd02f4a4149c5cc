/*
 * Unchecked client exception. Both raise helpers always throw it, so code after a raise call never
 * runs, and callers need no throws clause.
 */
package com.peldelia.emp.client.core.component.exception;

/**
 * 客户端运行时异常。raise 总是抛出，不会返回。
 */
public class AppException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}

	public AppException(Throwable cause) {
		super(cause);
	}

	public static void raise(String message) {
		throw new AppException(message);
	}

	public static void raise(Throwable cause) {
		throw new AppException(cause);
	}
}

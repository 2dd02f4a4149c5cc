/*
 * Unchecked exception built from a message and an underlying cause.
 */
package com.peldelia.emp.client.uitl;

/**
 * 运行时异常（code 为调用处给的错误码，不保存）
 */
public class EmpException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EmpException(String code, String msg, Throwable cause) {
		super(msg, cause);
	}
}

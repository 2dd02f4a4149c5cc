package com.peldelia.emp.client.uitl;

/**
 * 带错误码的运行时异常
 */
public class EmpException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	public EmpException(String code, String msg, Throwable cause) {
		super(msg, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}

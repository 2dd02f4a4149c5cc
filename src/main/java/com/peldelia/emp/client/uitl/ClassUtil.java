/*
 * Calls a public method by name through reflection and returns its result as text.
 */
package com.peldelia.emp.client.uitl;

import java.lang.reflect.InvocationTargetException;

public class ClassUtil {

	/**
	 * 调用对象的公有方法：value 不为 null 时调用 method(String)，否则调用 method()。
	 * 返回结果的字符串形式，无返回值时为 null
	 */
	public static String fireObjectMethod(Object obj, String method, String value) {
		try {
			Object result;
			if (value != null) {
				try {
					// getMethod finds public methods only, including inherited ones.
					result = obj.getClass().getMethod(method, String.class).invoke(obj, value);
				} catch (NoSuchMethodException e) {
					// 只有 int 参数的方法（如 NativeTab.switchPage）按整数调用
					result = obj.getClass().getMethod(method, int.class).invoke(obj, Integer.parseInt(value));
				}
			} else {
				result = obj.getClass().getMethod(method).invoke(obj);
			}
			return result == null ? null : String.valueOf(result);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// Runtime exceptions thrown inside the target method are rethrown unwrapped, so
			// callers see the original type.
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new EmpException("", method + " 执行出错", cause);
		} catch (Exception e) {
			// Covers a missing method, a failed numeric conversion and an illegal access.
			throw new EmpException("", obj.getClass().getName() + " 没有可调用的方法 " + method, e);
		}
	}
}

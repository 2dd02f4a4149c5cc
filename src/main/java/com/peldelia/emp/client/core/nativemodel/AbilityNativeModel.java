/*
 * Empty base type that only supplies the no-argument constructor needed for creation by class
 * name.
 */
package com.peldelia.emp.client.core.nativemodel;

/**
 * 通过类名创建的原生能力对象（音频、录音、MD5 等）的基类，由 ModelFactory 无参构造后 setContext。
 */
public class AbilityNativeModel extends WidgetModel {

	private static final long serialVersionUID = -2312460339521567353L;

	public AbilityNativeModel() {
	}
}

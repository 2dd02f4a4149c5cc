package com.peldelia.emp.client.core.nativeui;

/**
 * 可移动的控件：把控件在 during 毫秒内移动到 (x, y) 像素偏移处
 */
public interface IMoveable {

	void moveTo(int x, int y, int during);

	/**
	 * y is left as it is.
	 */
	void moveToX(int x, int during);

	/**
	 * x is left as it is.
	 */
	void moveToY(int y, int during);
}

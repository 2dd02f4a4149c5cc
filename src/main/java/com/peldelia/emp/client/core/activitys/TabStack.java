package com.peldelia.emp.client.core.activitys;

import java.util.ArrayList;

/**
 * BaseGroupActivity 的页面 url 历史，顺序与 ViewFlipper 的子视图相同，下标 0 为最底层。
 */
public class TabStack {

	private final ArrayList<String> urls = new ArrayList<String>();

	public void push(String url) {
		urls.add(url);
	}

	public String pop() {
		// Throws IndexOutOfBoundsException when the stack is empty.
		return urls.remove(urls.size() - 1);
	}

	/**
	 * 移除栈顶的 tag + 1 个元素，与 BaseGroupActivity.clearStack(tag) 移除的视图数相同
	 */
	public void popSome(int tag) {
		// tag 0 removes one url and tag 2 removes three; asking for more than size() throws.
		for (int i = 0; i <= tag; i++) {
			pop();
		}
	}

	public int size() {
		return urls.size();
	}

	public void clear() {
		urls.clear();
	}

	public String getFirst() {
		// Throws IndexOutOfBoundsException when the stack is empty.
		return urls.get(0);
	}

	/**
	 * url 距栈顶的位置（栈顶为 0），没有时为 -1；BaseGroupActivity.back 按它 clearStack(index - 1)
	 */
	public int getIndexByViewsName(String url) {
		// lastIndexOf makes a duplicated url resolve to the copy nearest the top; for [a, b, c],
		// "a" gives 2.
		int i = urls.lastIndexOf(url);
		return i < 0 ? -1 : urls.size() - 1 - i;
	}
}

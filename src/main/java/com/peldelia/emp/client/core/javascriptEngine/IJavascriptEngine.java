package com.peldelia.emp.client.core.javascriptEngine;

import com.peldelia.emp.client.core.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * 页面脚本引擎。每个页面(Activity)绑定一个引擎，页面销毁后引擎回到 App 的引擎池。
 */
public interface IJavascriptEngine {

	/**
	 * 执行一段脚本。脚本错误只记日志，不抛出（事件回调、页面未找到脚本等调用处没有异常处理）。
	 */
	void evaluate(String script);

	/**
	 * 以 UTF-8 读取并执行脚本文件。流为 null 时抛 NullPointerException，脚本错误记日志后抛出，
	 * 由调用处（如 BaseActivity.loadPage）显示页面未找到。
	 */
	void evaluate(InputStream script) throws IOException;

	/**
	 * 为页面创建 EmpBridge，并以全局名 EmpBridge 放入脚本作用域。
	 */
	void bind(BaseActivity activity);

	/**
	 * 去掉页面的 EmpBridge。
	 */
	void unbind();
}

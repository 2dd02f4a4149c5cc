/*
 * Evaluates page scripts in one Rhino scope per engine. All engines share one context factory, set
 * to interpreted ES6 with unwrapped Java primitives. Each public method enters a Context on the
 * calling thread and exits it in finally, and is synchronized, so calls from different threads run
 * one at a time. bind and unbind add and remove the EmpBridge global in that scope.
 */
package com.peldelia.emp.client.core.javascriptEngine;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.debug.Log;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Rhino 引擎：解释模式（Android 上不能生成字节码），每个引擎一个作用域。
 * 引擎在工作线程创建、在主线程使用，所以每次调用都在当前线程进入/退出 Context，调用串行。
 */
class RhinoJavascriptEngine implements IJavascriptEngine {

	private static final String TAG = "javascript";
	private static final String BRIDGE_NAME = "EmpBridge";

	private static final WrapFactory WRAP_FACTORY = new WrapFactory();
	static {
		// Java 返回的 String 等作为 JS 原始值，而不是包装对象
		WRAP_FACTORY.setJavaPrimitiveWrap(false);
	}

	private static final ContextFactory FACTORY = new ContextFactory() {
		@Override
		protected Context makeContext() {
			Context cx = super.makeContext();
			// Level -1 selects Rhino's interpreter instead of compiling to JVM bytecode.
			cx.setOptimizationLevel(-1);
			// Scripts are parsed with ES6 language features.
			cx.setLanguageVersion(Context.VERSION_ES6);
			cx.setWrapFactory(WRAP_FACTORY);
			return cx;
		}
	};

	private final ScriptableObject scope;

	RhinoJavascriptEngine() {
		// The scope must be built inside an entered Context; the exit in finally keeps this
		// thread's context count balanced.
		Context cx = FACTORY.enterContext();
		try {
			scope = cx.initStandardObjects();
		} finally {
			Context.exit();
		}
	}

	@Override
	public synchronized void evaluate(String script) {
		Context cx = FACTORY.enterContext();
		try {
			cx.evaluateString(scope, script, "<eval>", 1, null);
		} catch (RhinoException e) {
			log(e);
		} finally {
			Context.exit();
		}
	}

	@Override
	public synchronized void evaluate(InputStream script) throws IOException {
		InputStreamReader reader = new InputStreamReader(script, "UTF-8");
		Context cx = FACTORY.enterContext();
		try {
			cx.evaluateReader(scope, reader, "<stream>", 1, null);
		} catch (RhinoException e) {
			log(e);
			// Stream evaluation logs and then rethrows, so the caller can react to a broken
			// script.
			throw e;
		} finally {
			Context.exit();
		}
	}

	@Override
	public synchronized void bind(BaseActivity activity) {
		// EmpBridge 的构造方法会把自己登记到 activity 上
		EmpBridge bridge = new EmpBridge(activity);
		FACTORY.enterContext();
		try {
			// Putting the property replaces any bridge already bound in this scope.
			ScriptableObject.putProperty(scope, BRIDGE_NAME, Context.javaToJS(bridge, scope));
		} finally {
			Context.exit();
		}
	}

	@Override
	public synchronized void unbind() {
		FACTORY.enterContext();
		try {
			// Deleting the global makes later script references to EmpBridge fail.
			ScriptableObject.deleteProperty(scope, BRIDGE_NAME);
		} finally {
			Context.exit();
		}
	}

	private static void log(RhinoException e) {
		Log.e(TAG, e.getMessage() + "\n" + e.getScriptStackTrace(), e);
		e.printStackTrace();
	}
}

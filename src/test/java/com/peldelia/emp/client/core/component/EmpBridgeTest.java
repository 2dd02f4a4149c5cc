/*
 * Checks what a page reaches through the bridge. Each test starts the app through the shared Pages
 * and evaluates script with REC prepended, so rec(x) records values that take() returns as "x;"
 * entries. The tests cover bridge, static and message-model dispatch by name, client config and
 * context values, file and script includes, toasts translated by language, alert and log output,
 * and a blocking debug call to a local HTTP server that runs on a thread of its own.
 */
package com.peldelia.emp.client.core.component;

import static com.peldelia.emp.client.core.PageRuntimeTest.REC;
import static com.peldelia.emp.client.core.PageRuntimeTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What pages reach through EmpBridge: reflection dispatch, config and context, includes, toast, alert, log, debug. */
@RunWith(RobolectricTestRunner.class)
public class EmpBridgeTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts its own Pages.
	 */
	private final Pages pages = new Pages();

	/**
	 * Records left from earlier script are taken first, so the result holds only what this script
	 * recorded.
	 */
	private String run(String script) {
		take();
		pages.eval(REC + script);
		return take();
	}

	@Test
	public void pagesCallBridgesStaticMethodsAndTheMessageModelByName() {
		pages.start();
		// The file bridge's write and read need the storage permissions granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// writeFile stores "hi" under doc/a.txt; readFile answers JSON whose success and data are
		// recorded as "true;hi;".
		assertEquals("true;hi;", run("Emp.fireBridgeMethod('empFileBridge', 'writeFile', { filePath : 'doc/a.txt', content : 'hi' });"
				+ "var r = JSON.parse(Emp.fireBridgeMethod('empFileBridge', 'readFile', { filePath : 'doc/a.txt' })); rec(r.success); rec(r.data);"));
		// a method the bridge lacks, or a class that is not a bridge, answers a failure result
		String ev = run("rec(JSON.parse(Emp.fireBridgeMethod('globalDataBridge', 'nothing')).success);"
				+ "rec(JSON.parse(Emp.fireBridgeMethod('java.lang.String', 'length')).success);");
		assertEquals("false;false;", ev);

		// A known static method answers its own return value ({"a":1}); an unknown one answers a
		// failure JSON with success false.
		assertEquals("{\"a\":1};false;", run("rec(Emp.fireStaticMethod('com.peldelia.emp.client.uitl.JsonUtil', 'toOneLineString', { a : 1 }));"
				+ "rec(JSON.parse(Emp.fireStaticMethod('com.peldelia.emp.client.uitl.JsonUtil', 'nothing', {})).success);"));

		String msg = "com.peldelia.emp.client.core.component.msg.MsgModel";
		// One inserted config gives a list of one with its type and url; queryAllMsg answers "[]"
		// because no message was stored.
		ev = run("Emp.fireMsgMethod('" + msg + "', 'insertMsgConfg', { appId : 'portal', msgType : 'news', url : '/a.html' });"
				+ "var all = JSON.parse(Emp.fireMsgMethod('" + msg + "', 'findAllMsgConfig', { appId : 'portal' }));"
				+ "rec(all.length + ' ' + all[0].msgType + ' ' + all[0].url); rec(Emp.fireMsgMethod('" + msg + "', 'queryAllMsg'));");
		assertEquals("1 news /a.html;[];", ev);
	}

	@Test
	public void pagesReadAndSaveTheClientConfigAndKeepContextValues() {
		pages.start();
		// Saving only debugServerUrl keeps entryAppId "portal", and an unset context key reads as
		// an empty string, giving "v||".
		String ev = run("var c = JSON.parse(EmpBridge.getClientConfig()); rec(c.entryAppId + ' ' + c.debugMode);"
				+ "EmpBridge.saveClientConfig(JSON.stringify({ debugServerUrl : '127.0.0.1:9' }));"
				+ "c = JSON.parse(EmpBridge.getClientConfig()); rec(c.debugServerUrl + ' ' + c.entryAppId);"
				+ "rec(JSON.parse(EmpBridge.getCurrentAppConfig()).appId);"
				+ "var apps = JSON.parse(EmpBridge.getAllApps()); rec(apps.length + ' ' + apps[0].appId);"
				+ "EmpBridge.setContextValue('k', 'v'); rec(EmpBridge.getContextValue('k') + '|' + EmpBridge.getContextValue('none') + '|');");
		assertEquals("portal false;127.0.0.1:9 portal;portal;1 portal;v||;", ev);
		// saved to the config file: read again from disk
		ConfigManager.init();
		assertEquals("127.0.0.1:9", ConfigManager.getClientConfig().getDebugServerUrl());
	}

	@Test
	public void includesReadInstalledFilesOrTheBundledCopy() {
		pages.start();
		Pages.writePage("lib", "var libValue = 'from lib';");
		// Page a includes the installed lib page, then the bundled entry page, and records what
		// each left behind.
		Pages.writePage("a", REC + "EmpBridge.includeFile('/lib.html'); rec(libValue);"
				+ "EmpBridge.includeFile('/index.html'); rec(Emp.page.children.length + ' ' + Emp.page.isRender);");
		take();
		pages.eval("Emp.page.goTo('/a.html');");
		// the bundled entry page was included without rendering itself
		assertEquals("from lib;2 false;", take());
		assertNull(pages.find("Welcome"));

		// Through includeJs the bundled entry script does render, so Welcome appears, unlike the
		// includeFile call above.
		pages.eval("EmpBridge.includeJs('/_emp__lib.js'); rec(libValue); EmpBridge.includeJs('/_emp__index.js');");
		assertEquals("from lib;", take());
		assertNotNull(pages.find("Welcome"));
	}

	@Test
	public void toastsShowTheAppsValuesForTheLanguage() throws IOException {
		BaseActivity entry = pages.start();
		write(ResourceManager.getI18nPathFormRes("portal", "values-en-US.prop"), "hello=Hello\n");
		write(ResourceManager.getI18nPathFormRes("portal", "values-fr-FR.prop"), "hello=Bonjour\n");
		write(ResourceManager.getI18nPathFormRes("portal", "values-zh-CN.prop"), "hello=Ni hao\n");
		// The readme file is not a values file; the language lookup has to pass over it.
		write(ResourceManager.getI18nPathFormRes("portal", "readme.txt"), "");
		// Pairs of forced language and expected text: "none" and values-en-GB give the en-US text,
		// values-fr-FR gives the fr-FR text, and values-de-DE, with no file, gives the zh-CN text.
		String[] cases = { "none", "Hello", "values-fr-FR", "Bonjour", "values-en-GB", "Hello", "values-de-DE", "Ni hao" };
		for (int i = 0; i < cases.length; i += 2) {
			// commit() writes synchronously, so initValues reads the new choice.
			entry.getSharedPreferences("SG_forcedSetLanguage", Context.MODE_PRIVATE).edit().putString("forcedSet_currentLanguageRes", cases[i]).commit();
			ValuesManager.initValues(entry);
			pages.eval("EmpBridge.toast('$M.values.hello');");
			assertEquals(cases[i], cases[i + 1], ShadowToast.getTextOfLatestToast());
		}
		pages.eval("EmpBridge.toast('$M.values.other');");
		// A key missing from the values is shown as written, and text without the $M.values prefix
		// is shown unchanged.
		assertEquals("$M.values.other", ShadowToast.getTextOfLatestToast());
		pages.eval("EmpBridge.toast('plain');");
		assertEquals("plain", ShadowToast.getTextOfLatestToast());
	}

	private static void write(String path, String text) throws IOException {
		// The i18n folder may not exist yet, so its parents are created before writing.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void alertLogAndDebugFromAPage() throws Exception {
		pages.start();
		pages.eval("EmpBridge.alert('careful'); EmpBridge.logE('boom');");
		assertEquals("careful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// logE keeps its message as the info field of the last JSON log entry.
		assertTrue(Log.logs.lastElement().contains("\"info\":\"boom\""));

		// A one-element array lets the handler read the answer after the test changes it.
		final String[] answer = { "{\"line\":3}" };
		// Port 0 lets the system pick a free port, read back for the debug server url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/debug", new HttpHandler() {
			@Override
			public void handle(HttpExchange x) throws IOException {
				byte[] b = answer[0].getBytes("UTF-8");
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		server.start();
		try {
			ConfigManager.getClientConfig().setDebugServerUrl("127.0.0.1:" + server.getAddress().getPort());
			assertEquals("{\"line\":3};", debug());
			// an answer that is not JSON gives an empty result instead of waiting for ever
			answer[0] = "busy";
			assertEquals("{};", debug());
		} finally {
			server.stop(0);
		}
	}

	/** debug() waits on the calling thread, so run it on its own and give up after a while. */
	private String debug() throws InterruptedException {
		take();
		Thread t = new Thread() {
			@Override
			public void run() {
				((BaseActivity) pages.top()).getJavascriptEngine().evaluate(REC + "rec(String(EmpBridge.debug('{\"a\":1}')));");
			}
		};
		// As a daemon, a call that never returns cannot keep the JVM alive after the test.
		t.setDaemon(true);
		t.start();
		t.join(10000);
		// A thread still alive after the 10 s join means debug() never returned, which fails the
		// test.
		assertFalse(t.isAlive());
		return take();
	}
}

package com.peldelia.emp.client.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.manager.ConfigManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Debug mode: hot deployment from the debug server, the remote log, and the USB-assisted deploy address. */
@RunWith(RobolectricTestRunner.class)
public class DebugServicesTest {

	/**
	 * Each request is stored as port + path + ' ' + decoded body. The server thread writes here
	 * while the test reads, so all access locks this list, and modified too.
	 */
	private final List<String> requests = new ArrayList<String>();
	/** Files the author changes on the PC, handed out one a modify poll. */
	private final List<String> modified = new ArrayList<String>();
	/** The full update lists a file whose download fails too. */
	private boolean broken;

	/** The debug server: one file in the full update, then the modified files, a page script each. */
	private HttpServer debugServer(int port) throws IOException {
		// Port 0 takes any free port.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange x) throws IOException {
				String body = URLDecoder.decode(IOUtils.toString(x.getRequestBody(), "UTF-8"), "UTF-8");
				String out = "";
				synchronized (requests) {
					requests.add(x.getLocalAddress().getPort() + x.getRequestURI().getPath() + " " + body);
					if (body.contains("getUpdateFileList")) {
						// Full update: 'hot', plus 'broken' when set, at time 100.
						out = "{\"updateFiles\":[{\"appId\":\"portal\",\"updateFilesPath\":[\"src/_emp__hot.js\"" + (broken ? ",\"src/_emp__broken.js\"" : "") + "],\"lastUpdateTime\":\"100\"}]}";
					} else if (body.contains("getModifyFileList") && !modified.isEmpty()) {
						// Each modify poll hands out and removes one name, at time 101. With none
						// left the body is empty.
						out = "{\"appId\":\"portal\",\"modifyFilesPath\":[\"src/_emp__" + modified.remove(0) + ".js\"],\"lastUpdateTime\":\"101\"}";
					} else if (body.contains("downloadFile")) {
						// A download gets a page script that adds '<name> deployed'. The name is
						// the word after '_emp__', so 'src/_emp__hot2.js' gives 'hot2 deployed'.
						out = "Emp.page.add(new Emp.Label({value : '" + body.replaceAll(".*_emp__(\\w+).*", "$1") + " deployed'})); Emp.page.render();";
					}
				}
				byte[] b = out.getBytes("UTF-8");
				// Only a download naming the broken file puts '_emp__broken' in the body, and it
				// gets 500.
				x.sendResponseHeaders(body.contains("_emp__broken") ? 500 : 200, b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		s.start();
		return s;
	}

	@Test
	public void inDebugModeTheClientPullsChangedPagesAndSendsItsLog() throws Exception {
		HttpServer server = debugServer(0);
		HttpServer usb = null;
		int port = server.getAddress().getPort();
		// Cleared so polls go to debugServerUrl and not a USB address left by another test.
		DebugServices.setUSBDeployURL(null);
		try {
			Pages pages = new Pages();
			pages.start();
			// a settings page turns debug mode on; it takes effect at the next start
			Pages.writePage("settings", "EmpBridge.saveClientConfig(JSON.stringify({debugMode : 'true', debugServerUrl : '127.0.0.1:" + port
					+ "'})); EmpBridge.logE('hello from page'); Emp.page.render();");
			pages.eval("Emp.page.goTo('/settings.html');");
			// Queued before the restart, so the first modify poll after it returns hot2.
			modified.add("hot2");
			pages = new Pages();
			pages.start();
			await(pages, "downloadFile", "hot2");
			pages.settle(200);
			pages.eval("Emp.page.goTo('/hot.html');");
			assertNotNull(pages.find("hot deployed"));
			pages.eval("Emp.page.goTo('/hot2.html');");
			assertNotNull(pages.find("hot2 deployed"));
			// The stored time is the last modify list's 101, not the full update's 100.
			assertEquals("101", ConfigManager.getAppConfig("portal").getDebugTime());
			// the menu page reloads when it changes
			Pages.writePage("menu", "Emp.page.add(new Emp.Label({value : 'menu'})); Emp.page.render();");
			pages.eval("Emp.page.goTo('/menu.html');");
			synchronized (requests) {
				modified.add("menu");
			}
			for (int i = 0; i < 30 && pages.find("menu deployed") == null; i++) {
				pages.settle(100);
			}
			// Only the deployed label shows: the downloaded script replaced the written menu page.
			assertEquals("[menu deployed]", pages.texts().toString());
			assertTrue(has(port + "/hotdeployment data={\"funcId\":\"getUpdateFileList\",\"postData\":[{\"appId\":\"portal\"}]}"));
			assertTrue(has(port + "/log {", "\"info\":\"hello from page\""));
			// with nothing to send the log sender rests
			Thread logService = thread("LogService");
			long cpu = ManagementFactory.getThreadMXBean().getThreadCpuTime(logService.getId());
			Thread.sleep(500);
			// 50,000,000 ns is 50 ms of CPU over 500 ms of waiting. A sender spinning with an
			// empty log would use far more.
			assertTrue(ManagementFactory.getThreadMXBean().getThreadCpuTime(logService.getId()) - cpu < 50000000L);

			// another start reconnects: still one poller
			new Pages().start();
			// The older poller may take a while to end, so this waits up to 2 s for it.
			for (int i = 0; i < 20 && pollers() > 1; i++) {
				pages.settle(100);
			}
			assertEquals(1, pollers());

			// USB plugged in with adb on: the client tells the PC tool a free port, which adb reverse
			// forwards to the PC; the tool then starts the USB deploy and polls go there until it stops
			Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
			await(pages, port + "/usbservice {");
			// The USB server is started on the port the client reported, only after it has
			// reported it.
			usb = debugServer(USBDeployService.realPort);
			assertTrue(has(port + "/usbservice {", "\"clientPort\":" + USBDeployService.realPort));
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("START_USB_DEPLOY"));
			assertTrue(await(pages, usb.getAddress().getPort() + "/hotdeployment data={\"funcId\":\"getModifyFileList\"}"));
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("STOP_USB_DEPLOY"));
			pages.settle(200);
			// Cleared so the checks below see only polls made after the stop.
			synchronized (requests) {
				requests.clear();
			}
			assertTrue(await(pages, port + "/hotdeployment data={\"funcId\":\"getModifyFileList\"}"));
			assertFalse(has(usb.getAddress().getPort() + "/"));
		} finally {
			// the log sender would go on taking the in-memory log of later tests
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if ("LogService".equals(t.getName())) {
					t.interrupt();
					t.join(3000);
				}
			}
			// Static debug state is reset so later tests start without it.
			DebugServices.disConnect();
			DebugServices.setUSBDeployURL(null);
			ConfigManager.getClientConfig().setDebugMode("false");
			server.stop(0);
			if (usb != null) {
				usb.stop(0);
			}
		}
	}

	@Test
	public void aFailedDownloadKeepsTheUpdateTimeSoItIsAskedForAgain() throws Exception {
		HttpServer server = debugServer(0);
		// The USB deploy url points DeployInfo straight at this server.
		DebugServices.setUSBDeployURL("http://127.0.0.1:" + server.getAddress().getPort() + "/hotdeployment");
		try {
			new Pages().start();
			// 99 differs from both server times (100, 101), so a 99 still there shows neither was
			// saved.
			ConfigManager.getAppConfig("portal").setDebugTime("99");
			broken = true;
			DeployInfo.updateAllFiles();
			assertEquals("99", ConfigManager.getAppConfig("portal").getDebugTime());
			modified.add("broken");
			// The modify list names the broken file; its failed download must leave the time at
			// 99.
			DeployInfo.waitingUpdateFile();
			assertEquals("99", ConfigManager.getAppConfig("portal").getDebugTime());
			assertTrue(has("downloadFile", "_emp__broken.js"));
		} finally {
			DebugServices.setUSBDeployURL(null);
			server.stop(0);
			// the in-memory log is kept for the debug server's log sender of a later test
			Log.logs.clear();
		}
	}

	/** Waits up to 3 s for a request that holds all the parts. */
	private boolean await(Pages pages, String... parts) {
		for (int i = 0; i < 30 && !has(parts); i++) {
			pages.settle(100);
		}
		return has(parts);
	}

	/**
	 * Counts live threads named 'DebugService'.
	 */
	private static int pollers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += "DebugService".equals(t.getName()) && t.isAlive() ? 1 : 0;
		}
		return n;
	}

	/** Whether one request (port + path + decoded body) holds all the parts. */
	private boolean has(String... parts) {
		synchronized (requests) {
			for (String r : requests) {
				boolean all = true;
				for (String p : parts) {
					all &= r.contains(p);
				}
				if (all) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The first thread with this name. Fails the test if none.
	 */
	private static Thread thread(String name) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (name.equals(t.getName())) {
				return t;
			}
		}
		throw new AssertionError("no thread " + name);
	}
}

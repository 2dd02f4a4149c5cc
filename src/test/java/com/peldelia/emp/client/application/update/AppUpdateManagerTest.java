/*
 * Runs the client's update flow end to end against a local HTTP server. Each test installs
 * version-1 apps under the installed-app directory, publishes zip packages and an appList reply,
 * then loads a page whose Emp.Init model calls update, and checks the label text, the logged
 * requests and the files left on disk. The server answers /srv/mobile/appList with appList and any
 * other path with the files entry named by that path minus its leading slash.
 */
package com.peldelia.emp.client.application.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web-package update: a page's Init model asks the app server for updates and installs them. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {

	/**
	 * Package bytes keyed by file name, e.g. "shop2.zip" for request path /shop2.zip.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final StringBuilder requests = new StringBuilder();
	private String appList;
	private HttpServer server;

	@Before
	public void appServer() throws IOException {
		// Port 0 lets the system choose a free port; app and update read the real one from
		// getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange x) throws IOException {
				String path = x.getRequestURI().getPath();
				// One line per request with path and body, so tests can check both what was
				// fetched and what the client sent.
				requests.append(path).append(' ').append(IOUtils.toString(x.getRequestBody(), "UTF-8")).append('\n');
				byte[] out = path.equals("/srv/mobile/appList") ? appList.getBytes("UTF-8") : files.get(path.substring(1));
				x.sendResponseHeaders(200, out.length);
				x.getResponseBody().write(out);
				x.close();
			}
		});
		server.start();
	}

	@After
	public void cleanUp() throws IOException {
		server.stop(0);
		// Removes every app directory either test may create, so installs do not leak into the
		// next test.
		for (String id : new String[] { "shop", "old", "bad", "plain", "news" }) {
			FileUtil.deleteFile(ResourceManager.getInstAppDir() + id);
		}
	}

	@Test
	public void updateInstallsTheNewVersionThenOverlaysItsPatch() throws Exception {
		Pages pages = new Pages();
		pages.start();
		install("shop", "src/old.txt", "old");
		files.put("shop2.zip", zip("config/appConfig.xml", "<appConfig><appId>shop</appId><appVersion>2</appVersion></appConfig>",
				"src/a.txt", "A", "src/b.txt", "B1"));
		// The patch rewrites b.txt, so B2 on disk proves it was applied after the package.
		files.put("shop2p1.zip", zip("src/b.txt", "B2"));
		// the package and the patch each with its own MD5
		appList = "{\"clientApps\":[" + app("shop", "shop2.zip", "shop2p1.zip", DigestUtils.md5Hex(files.get("shop2.zip")), "1.0.0") + ","
				+ app("unknown", "unknown.zip", "", "", "1.0.0") + "]}";

		update(pages, "ok ok");
		assertTrue(requests.toString().contains("\"funcId\":\"getUpdateAppList\""));
		// The client reports each installed app with its current version; unknown was never
		// installed, so its package is not fetched.
		assertTrue(requests.toString().contains("{\"appId\":\"shop\",\"version\":\"1\"}"));
		assertFalse(requests.toString().contains("unknown.zip"));
		// the new version replaced the app; the patch added to it
		assertFalse(new File(dir("shop"), "src/old.txt").exists());
		assertEquals("A", FileUtils.readFileToString(new File(dir("shop"), "src/a.txt"), "UTF-8"));
		assertEquals("B2", FileUtils.readFileToString(new File(dir("shop"), "src/b.txt"), "UTF-8"));
		AppConfig config = ConfigManager.getAppConfig("shop");
		assertEquals("2", config.getAppVersion());
		assertNotNull(config.getUpdateTime());
		assertNotNull(config.getPatchUpdateTime());
		// The patch time is also written to disk: reloading the config from file gives the same
		// value.
		assertEquals(config.getPatchUpdateTime(), ConfigManager.reloadAppConfig("shop").getPatchUpdateTime());
	}

	@Test
	public void anAppThatCannotBeUpdatedLeavesTheNextOnesUpdating() throws Exception {
		Pages pages = new Pages();
		pages.start();
		install("old", "src/x.txt", "old 1");
		install("bad", "src/x.txt", "bad 1");
		install("plain", "src/x.txt", "plain 1");
		install("news", "src/x.txt", "news 1");
		for (String id : new String[] { "old", "bad", "plain", "news" }) {
			files.put(id + ".zip", zip("config/appConfig.xml", "<appConfig><appId>" + id + "</appId></appConfig>", "src/x.txt", id + " 2"));
		}
		// old needs client 9.0; bad has an MD5 that cannot match; plain has no MD5 over http; news
		// carries the right MD5.
		appList = "{\"clientApps\":[" + app("old", "old.zip", "", "", "9.0") + "," + app("bad", "bad.zip", "", "0123", "1.0.0") + ","
				+ app("plain", "plain.zip", "", "", "1.0.0") + "," + app("news", "news.zip", "", DigestUtils.md5Hex(files.get("news.zip")), "1.0.0") + "]}";

		// Three events for four apps: two failures and one success; old, skipped before download,
		// adds none.
		update(pages, "failed failed ok");
		// needs a newer client: not even downloaded
		assertFalse(requests.toString().contains("old.zip"));
		assertEquals("old 1", FileUtils.readFileToString(new File(dir("old"), "src/x.txt"), "UTF-8"));
		// the package does not match its MD5: onFailure, not installed
		assertEquals("bad 1", FileUtils.readFileToString(new File(dir("bad"), "src/x.txt"), "UTF-8"));
		// fetched over plain http without an MD5: onFailure, not installed
		assertEquals("plain 1", FileUtils.readFileToString(new File(dir("plain"), "src/x.txt"), "UTF-8"));
		assertEquals("news 2", FileUtils.readFileToString(new File(dir("news"), "src/x.txt"), "UTF-8"));
	}

	/** A page that points the client at the app server and runs the update, showing its events. */
	private void update(Pages pages, String expected) {
		// Saves this server's port and 'srv' as the app server settings, then shows every Init
		// event in one label, joined by spaces, e.g. "ok ok".
		Pages.writePage("update", "EmpBridge.saveClientConfig(JSON.stringify({appServerPort : '" + server.getAddress().getPort()
				+ "', appServerName : 'srv'}));"
				+ "var result = new Emp.Label({value : 'updating'}); Emp.page.add(result); Emp.page.render();"
				+ "var events = []; var init = new Emp.Init({});"
				+ "init.addEvent('onSuccess', function() { events.push('ok'); result.setValue(events.join(' ')); });"
				+ "init.addEvent('onFailure', function() { events.push('failed'); result.setValue(events.join(' ')); });"
				+ "init.call('update');");
		pages.eval("Emp.page.goTo('/update.html');");
		// Polls up to 50 times, settling 100 ms each, so about 5 s at most, until the expected
		// text appears.
		for (int i = 0; i < 50 && pages.find(expected) == null; i++) {
			pages.settle(100);
		}
		// Exact match: an extra or missing event, or any other text on the page, fails here.
		assertEquals("[" + expected + "]", pages.texts().toString());
	}

	private String app(String id, String zip, String patchZip, String md5, String lowest) {
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Each entry offers version 2 and patch 1; without a patch zip, patchUrl is empty and no
		// patchMD5 key is written, giving "patchUrl":"","zipPackageMD5":"". A patch zip must
		// already be in files, since its MD5 is read from there.
		return "{\"appId\":\"" + id + "\",\"version\":\"2\",\"versionUrl\":\"" + base + zip + "\",\"patch\":\"1\",\"patchUrl\":\""
				+ (patchZip.length() > 0 ? base + patchZip + "\",\"patchMD5\":\"" + DigestUtils.md5Hex(files.get(patchZip)) : "") + "\",\"zipPackageMD5\":\"" + md5 + "\",\"clientLowestVersion\":\"" + lowest + "\"}";
	}

	/** An app installed earlier: version 1 with one file. */
	private static void install(String id, String file, String text) throws IOException {
		// Version 1 is what the client then reports for this app in its update request.
		FileUtils.writeStringToFile(new File(dir(id), "config/appConfig.xml"), "<appConfig><appId>" + id + "</appId><appVersion>1</appVersion></appConfig>", "UTF-8");
		FileUtils.writeStringToFile(new File(dir(id), file), text, "UTF-8");
		// Reloads so the config manager sees the new install before the update runs.
		ConfigManager.reloadAppConfig(id);
	}

	private static File dir(String id) {
		return new File(ResourceManager.getInstAppDir() + id);
	}

	private static byte[] zip(String... nameAndText) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		// Arguments come in pairs: an entry name, then its text written as UTF-8.
		for (int i = 0; i < nameAndText.length; i += 2) {
			z.putNextEntry(new ZipEntry(nameAndText[i]));
			z.write(nameAndText[i + 1].getBytes("UTF-8"));
		}
		// Closing writes the zip's central directory; bytes taken before it would not form a
		// complete archive.
		z.close();
		return b.toByteArray();
	}
}

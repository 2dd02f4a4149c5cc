/*
 * Tests the app's start as driven by Pages. One test checks that the entry page shows. One checks
 * that a notice toast comes back in every 10-second window without doubling when the app starts
 * twice. One points the client config at a local TestServer and expects a single device-info
 * upload, after which a stored flag stops any further upload.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.peldelia.emp.client.core.component.bridge.TestServer;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theStartShowsTheEntryPage() {
		Pages pages = new Pages();
		pages.start();
		assertNotNull(pages.find("Portal"));
		assertNotNull(pages.find("Welcome"));
	}

	@Test
	public void withoutALicenceTheNoticeShowsOncePerProcessAndKeepsShowing() {
		// Two starts in one process: the counts below prove the repeating notice is not scheduled
		// twice.
		new Pages().start();
		new Pages().start();
		// Clearing the toasts shown during start means only the toasts from the idle window are
		// counted.
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("您的程序未经过合法授权,请联系开发商", ShadowToast.getTextOfLatestToast());
		// A second window shows the same text once more, so the notice keeps repeating rather than
		// firing once.
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("您的程序未经过合法授权,请联系开发商", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStartUploadsTheDeviceInfoUntilTheServerHasIt() throws Exception {
		TestServer server = new TestServer().reply("/mobile/device", "{\"success\":true}");
		Pages pages = new Pages();
		pages.start();
		// The app server is pointed at the test server's port; the start after this reads the
		// saved config.
		pages.eval("EmpBridge.saveClientConfig(JSON.stringify({appServerAddress : '127.0.0.1', appServerPort : '" + server.port()
				+ "', appServerName : ''}));");
		pages = new Pages();
		pages.start();
		// Waits up to 5 s for the first recorded request; the body is URL-decoded so the JSON
		// operation name can be matched as plain text.
		String request = URLDecoder.decode(server.requests.poll(5, TimeUnit.SECONDS), "UTF-8");
		assertTrue(request, request.startsWith("POST /mobile/device|") && request.contains("\"operation\":\"uploadDeviceInfo\""));
		SharedPreferences flag = RuntimeEnvironment.getApplication().getSharedPreferences("uploadDeviceInfo", Context.MODE_PRIVATE);
		// Up to 100 rounds of 50 ms, about 5 s, waiting for the "isUpload" flag the app stores
		// once the server accepted the upload.
		for (int i = 0; i < 100 && !flag.getBoolean("isUpload", false); i++) {
			pages.settle(50);
		}
		// With the flag set, a fresh start must send nothing within one second.
		new Pages().start();
		assertNull(server.requests.poll(1, TimeUnit.SECONDS));
		server.server.stop(0);
	}
}

/*
 * Robolectric tests that send the script's Ajax requests to a local TestServer and read back what
 * it received. One test checks that a file added with addFile goes out as multipart form data
 * together with the submitted params. The other checks that a second submit carries only its own
 * params. NativeDownFileTest.await waits for the script's result event.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.core.component.bridge.TestServer;
import com.peldelia.emp.client.core.nativemodel.WidgetPage;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAjaxTest {

	@Test
	public void aFileAddedByScriptIsUploadedWithTheParams() throws Exception {
		TestServer server = new TestServer().reply("/up", "stored");
		try {
			WidgetPage p = new WidgetPage("");
			// The file is written under the install root, at the same '/up.txt' that addFile is
			// then given.
			File file = new File(ResourceManager.getResourcePathFromInstallRoot("/up.txt"));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), "file body".getBytes("UTF-8"));
			p.eval("var ajax = on(on(new Emp.Ajax({}), 'onSuccess'), 'onFailure'); ajax.setAction('" + server.url("/up") + "');"
					+ "ajax.addFile({name : 'doc', value : '/up.txt'}); ajax.submit({k : 'v'});");
			assertEquals("onSuccess(stored);", NativeDownFileTest.await(p));
			// Each recorded request starts with method and path, followed by parts separated by
			// '|', and is taken in arrival order.
			String request = server.requests.take();
			assertTrue(request, request.startsWith("POST /up|multipart/form-data") && request.contains("name=\"doc\"")
					&& request.contains("file body") && request.contains("name=\"k\""));
		} finally {
			// This sits in finally so the server stops even when an assertion fails.
			server.server.stop(0);
		}
	}

	@Test
	public void aSecondSubmitSendsOnlyItsOwnParams() throws Exception {
		TestServer server = new TestServer().reply("/q", "ok");
		try {
			WidgetPage p = new WidgetPage("");
			p.eval("var ajax = on(new Emp.Ajax({}), 'onSuccess'); ajax.setAction('" + server.url("/q") + "'); ajax.submit({a : '1'});");
			assertEquals("onSuccess(ok);", NativeDownFileTest.await(p));
			p.eval("ajax.submit({b : '2'});");
			assertEquals("onSuccess(ok);", NativeDownFileTest.await(p));
			// Skips the first request. The second must end with b=2 alone, with no a=1 carried
			// over from the first submit.
			server.requests.take();
			String second = server.requests.take();
			assertTrue(second, second.endsWith("|b=2"));
		} finally {
			server.server.stop(0);
		}
	}
}

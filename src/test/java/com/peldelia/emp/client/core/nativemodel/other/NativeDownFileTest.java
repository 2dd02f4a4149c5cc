/*
 * Drives a download task from page script against a local test server. It checks the success event
 * and the bytes written to the download directory after a first start, after a restart with a
 * changed remote url, and after a resume on a task built with no url at all. Events are polled
 * from the page, and the server is stopped whatever the outcome.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.peldelia.emp.client.core.component.bridge.TestServer;
import com.peldelia.emp.client.core.nativemodel.WidgetPage;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeDownFileTest {

	@Test
	public void aTaskDownloadsTheUrlItWasLastGivenAndRestartsWithTheGivenUrl() throws Exception {
		TestServer server = new TestServer().reply("/a.txt", "first").reply("/b.txt", "second").reply("/c.txt", "third");
		try {
			WidgetPage p = new WidgetPage("function task(c) { return on(on(new Emp.DownLoadTask(c), 'onSuccess'), 'onFailure'); }");
			// Granted before the first start, since every download below writes into the download
			// directory.
			shadowOf(p.activity().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			p.eval("var t = task({remoteUrl : '" + server.url("/a.txt") + "', localPath : 'd.txt'}); t.start();");
			assertEquals("onSuccess(d.txt);", await(p));
			assertEquals("first", read("d.txt"));
			p.eval("t.setRemoteUrl('" + server.url("/b.txt") + "'); t.start();");
			assertEquals("onSuccess(d.txt);", await(p));
			assertEquals("second", read("d.txt"));
			// a task made only to resume a download takes the url it is given
			p.eval("var r = task({}); r.reStart({url : '" + server.url("/c.txt") + "', localPath : 'e.txt'});");
			assertEquals("onSuccess(e.txt);", await(p));
			assertEquals("third", read("e.txt"));
			// The resumed task keeps the url that reStart was given, so its model reports it
			// through getUrl.
			assertEquals(server.url("/c.txt"), p.<NativeDownFile> model("r").getUrl());
		} finally {
			server.server.stop(0);
		}
	}

	/**
	 * Polls up to 250 rounds, settling 20 ms each, which is about 5 s at most. It stops at the
	 * first non-empty event and returns empty if none came.
	 */
	static String await(WidgetPage p) {
		String ev = "";
		for (int i = 0; i < 250 && ev.isEmpty(); i++) {
			p.pages.settle(20);
			ev = p.take();
		}
		return ev;
	}

	private static String read(String name) throws Exception {
		// Reads the file as UTF-8. The name is appended straight to the directory string, so that
		// string must already end with a separator.
		return new String(Files.readAllBytes(new File(ResourceManager.getDownLoadDir() + name).toPath()), "UTF-8");
	}
}

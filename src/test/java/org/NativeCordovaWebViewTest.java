package org;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.peldelia.emp.client.core.component.bridge.TestServer;
import com.peldelia.emp.client.core.nativemodel.WidgetPage;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeCordovaWebViewTest {

	@Test
	public void aDownloadStartedByThePageIsFetchedOnceTheUserAgrees() throws Exception {
		TestServer server = new TestServer().reply("/doc.txt", "doc body");
		try {
			WidgetPage p = new WidgetPage("var web = on(on(new Emp.CordovaWebView({width : '100%', height : '100', url : '"
					+ server.url("/page.html") + "'}), 'onSuccess'), 'onFailure'); Emp.page.add(web);");
			WebView web = (WebView) p.view("web");
			assertEquals(server.url("/page.html"), shadowOf(web).getLastLoadedUrl());
			shadowOf(web).getDownloadListener().onDownloadStart(server.url("/doc.txt"), "", "", "text/plain", 8);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			String ev = "";
			for (int i = 0; i < 250 && ev.isEmpty(); i++) {
				p.pages.settle(20);
				ev = p.take();
			}
			assertEquals("onSuccess(doc.txt);", ev);
			assertEquals("doc body", new String(Files.readAllBytes(new File(ResourceManager.getDownLoadDir() + "doc.txt").toPath()), "UTF-8"));
		} finally {
			server.server.stop(0);
		}
	}
}

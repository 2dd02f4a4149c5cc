package com.peldelia.emp.client.application.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The template install at the start: kept from start to start, done again when the APK changes. */
@RunWith(RobolectricTestRunner.class)
public class ClientInitManagerTest {

	@Test
	public void aSecondStartKeepsTheInstallAndANewApkInstallsTheTemplateAgain() {
		Context app = RuntimeEnvironment.getApplication();
		try {
			Pages pages = new Pages();
			pages.start();
			// The first start has just installed the template, so no reinit is pending.
			assertFalse(ClientInitManager.isEmpClientNeedReInit(app));
			// the installed entry app gets its own index page, and a setting is saved
			Pages.writePage("index", "Emp.page.add(new Emp.Label({value : 'installed index'})); Emp.page.render();");
			pages.eval("EmpBridge.saveClientConfig(JSON.stringify({appServerName : 'mine'}));");

			// Same APK, so this start skips the template install.
			pages = new Pages();
			pages.start();
			assertNotNull(pages.find("installed index"));
			assertEquals("mine", ConfigManager.getClientConfig().getAppServerName());

			// a new APK has another modification time than the one stored at the install
			app.getSharedPreferences("_systemInit", Context.MODE_PRIVATE).edit().putString("lastmodifydate", "2000-01-01 00:00:00").commit();
			pages = new Pages();
			pages.start();
			// The template's welcome page is back, and the setting saved earlier is gone.
			assertNotNull(pages.find("Welcome"));
			assertNull(ConfigManager.getClientConfig().getAppServerName());
			assertFalse(ClientInitManager.isEmpClientNeedReInit(app));
		} finally {
			// Deleted even when an assertion fails, so later tests do not find this file.
			new File(ResourceManager.getInstAppDir() + "portal/src/_emp__index.js").delete();
		}
	}
}

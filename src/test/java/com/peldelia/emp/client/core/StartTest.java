package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
	public void withoutALicenceTheStartShowsTheNoticeAndKeepsShowingIt() {
		new Pages().start();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals("您的程序未经过合法授权,请联系开发商", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals("您的程序未经过合法授权,请联系开发商", ShadowToast.getTextOfLatestToast());
	}
}

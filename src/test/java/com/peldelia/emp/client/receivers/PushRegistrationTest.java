/*
 * Sets the device manufacturer through the build shadow and checks the push path each one selects.
 * On the first, receiver broadcasts bring notification clicks to the page's message event, and a
 * later registration broadcast supplies the token, which is also stored in the default shared
 * preferences. On the second, starting the pages creates a token beginning with portal and writes
 * it to clientConfig.xml.
 */
package com.peldelia.emp.client.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Vendor push at the start and from the vendor's receiver (their clouds are stand-ins here). */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	@Test
	public void onAHuaweiPhoneTheTokenAndNotificationEventsComeThroughTheReceiver() throws Exception {
		// Set before the pages start, because the push setup runs at the start.
		ShadowBuild.setManufacturer("HUAWEI");
		Pages pages = new Pages();
		pages.start();
		pages.eval("var msg = new Emp.Label({value : 'no message'}); Emp.page.add(msg); Emp.page.render();"
				+ "Emp.page.addEvent('onMsgReceive', function(type, args) { msg.setValue(type + ' ' + args); });");
		// events without a message are passed over
		send(new Intent("com.huawei.android.push.intent.CLICK"));
		// A receive intent whose payload is an empty JSON object carries no message either, so the
		// label keeps its text.
		send(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data", "{}".getBytes("UTF-8")));
		pages.settle(200);
		assertNotNull(pages.find("no message"));

		// The click payload is a JSON array. Its type and content reach the page handler as its
		// two arguments, which gives chat hello.
		send(new Intent("com.huawei.android.push.intent.CLICK").putExtra("pushMsg", "[{\"emp-type\":\"chat\",\"emp\":\"hello\"}]"));
		pages.settle(200);
		assertNotNull(pages.find("chat hello"));

		// no token from HMS at the start; it comes later by broadcast
		send(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", "token-1".getBytes("UTF-8")));
		pages.settle(100);
		// The token bytes are read as UTF-8 text and kept in two places: in the receiver and in
		// the default preferences under the receiver's key.
		assertEquals("token-1", HuaweiPushReceiver.getHuaweiToken());
		assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(HuaweiPushReceiver.TOKEN_PREFERENCE, ""));
	}

	@Test
	public void onAXiaomiPhoneTheStartMakesTheAliasTokenAndKeepsIt() throws Exception {
		ShadowBuild.setManufacturer("Xiaomi");
		// Nothing is checked after this first start. The second start is the one whose saved token
		// must survive.
		new Pages().start();
		// the first start installs the template, which may write over the token saved meanwhile
		new Pages().start();
		String token = ConfigManager.getClientConfig().getNotifyToken();
		// The token doubles as the failure message, so a miss shows what was made.
		assertTrue(token, token.startsWith("portal"));
		// Reading the file on disk, and not only the in-memory config, proves the token was saved.
		assertTrue(FileUtils.readFileToString(new File(ResourceManager.getConfigDir(), "clientConfig.xml"), "UTF-8")
				.contains("<notifyToken>" + token + "</notifyToken>"));
	}

	private static void send(Intent intent) {
		// Broadcasts to the application. The page-side effects are awaited afterwards by settling
		// the pages.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}
}

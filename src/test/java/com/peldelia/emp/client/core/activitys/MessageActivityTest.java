/*
 * Follows a push message to the page it leads to. The entry page maps message type "order" to
 * /order.html and shows each message it receives. push sends a broadcast in the push service's
 * format, and tapNotification fires the first notification's content intent. The test then checks
 * a new page in Activity1, a return to that page through onBack when it is already on top, a type
 * with no config using the intent's url, and a configured type without a url falling back to the
 * entry page. App's stack size is checked along the way.
 */
package com.peldelia.emp.client.core.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message shows a notification; tapping it opens (or returns to) the page configured for its type. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@Test
	public void tappingANotificationOpensTheConfiguredPageOrReturnsToIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Pages pages = new Pages();
		pages.start();
		// onLoad reads msgType and extra from an object argument, and onBack shows only extra.
		Pages.writePage("order", "var label = new Emp.Label({value : 'order'}); Emp.page.add(label);"
				+ "Emp.page.addEvent('onLoad', function(p) { label.setValue('order ' + p.msgType + ' ' + p.extra); });"
				+ "Emp.page.addEvent('onBack', function(p) { label.setValue('again ' + p.extra); });"
				+ "Emp.page.render();");
		// The config insert ties app "portal" and type "order" to /order.html; onMsgReceive shows
		// the type and arguments on the entry's label.
		pages.eval("var msg = new Emp.Label({value : 'no message'}); Emp.page.add(msg); Emp.page.render();"
				+ "Emp.page.addEvent('onMsgReceive', function(type, args) { msg.setValue(type + ' ' + args); });"
				+ "Emp.fireMsgMethod('com.peldelia.emp.client.core.component.msg.MsgModel', 'insertMsgConfg',"
				+ " {appId : 'portal', msgType : 'order', url : '/order.html'});");
		push("b1");
		pages.settle(200);
		// The entry page shows the message's type and body, "order" and "b1", once the broadcast
		// is handled.
		assertNotNull(pages.find("order b1"));

		tapNotification();
		pages.settle(300);
		// The tap opened the page in Activity1; its label reads "order order b1" (msgType then
		// extra), and the stack holds the entry plus this page.
		assertTrue(pages.top() instanceof Activity1);
		assertEquals("[order order b1]", pages.texts().toString());
		assertEquals(2, ((App) app).getStack().size());

		// the page is on top already: the tap returns to it with the message
		push("b2");
		tapNotification();
		pages.settle(300);
		assertEquals("[again b2]", pages.texts().toString());
		// Going back from the order page leaves only the entry page on the stack.
		pages.eval("Emp.page.goBack();");
		assertTrue(pages.top() instanceof StartUpActivity);
		assertEquals(1, ((App) app).getStack().size());

		// a type with no config opens the intent's url
		Intent tap = new Intent(app, MessageActivity.class);
		tap.putExtra("msgType", "news");
		tap.putExtra("url", "/order.html");
		tap.putExtra("extra", "b3");
		// The intent is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
		tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(tap);
		pages.settle(300);
		// "news" has no config, so the intent's own url opens; the label shows msgType "news" and
		// extra "b3".
		assertEquals("[order news b3]", pages.texts().toString());

		// a type configured without a page opens the client's entry page
		pages.eval("Emp.fireMsgMethod('com.peldelia.emp.client.core.component.msg.MsgModel', 'insertMsgConfg', {appId : 'portal', msgType : 'ping'});");
		app.startActivity(new Intent(app, MessageActivity.class).putExtra("msgType", "ping").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		pages.settle(2000);
		assertTrue(pages.top() instanceof StartUpActivity);
		assertNotNull(pages.find("Welcome"));
	}

	/** A message as Huawei push delivers it. */
	private static void push(String body) throws Exception {
		Intent in = new Intent("com.huawei.android.push.intent.RECEIVE");
		// seqId reuses the body, so each push has its own sequence id.
		String message = "{\"type\":\"order\",\"alert\":\"New order\",\"body\":\"" + body + "\",\"seqId\":\"" + body + "\",\"msgTime\":\"1\"}";
		// toJSONString turns the message into a quoted JSON string, so customize holds it as text
		// rather than as a nested object.
		in.putExtra("msg_data", ("{\"customize\":" + com.alibaba.fastjson.JSON.toJSONString(message) + "}").getBytes("UTF-8"));
		RuntimeEnvironment.getApplication().sendBroadcast(in);
	}

	private static void tapNotification() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the PendingIntent stands for the user's tap on the oldest notification.
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
	}
}

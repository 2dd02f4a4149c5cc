/*
 * Opens two customer-service chats from page bridge calls, one by cid that sends hello and one by
 * channel number. It then checks the conversation list and how it reacts to incoming messages. Off
 * the list, a message posts a notification and does not vibrate. On the list, it raises the unread
 * badge and vibrates for 200 ms, while an end-of-session message only changes the last text.
 * Opening a row clears the badge once the list gets the result back.
 */
package com.quavenia.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldelia.emp.client.core.Pages;
import com.quavenia.im.chat.common.message.TextMessage;
import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JXConversationActivityTest {

	@Before
	public void signOut() {
		// the SDK's state is process-wide and outlives a test
		JXImManager.Login.getInstance().logout();
	}

	@Test
	public void theListShowsTheCustomersChatsWithUnreadCountsAndMessagesOffThePageNotify() {
		Pages pages = new Pages();
		pages.start();
		pages.eval("Emp.fireBridgeMethod('JiaXinSDKApiBridge', 'requestCustomerServiceWithCid', {cid : 'list-cid', user_name : 'Li'});");
		// Types into the chat screen now on top and sends, making hello the last message of the
		// cid's chat.
		pages.top().<TextView>findViewById(R.id.et_input).setText("hello");
		pages.top().findViewById(R.id.btn_send).performClick();
		close(pages);
		// A second chat, opened by channel number. The messages received below are addressed to
		// ch7.
		pages.eval("Emp.fireBridgeMethod('JiaXinSDKApiBridge', 'requestCustomerServiceWithChannelNo', {channelNo : 'ch7'});");
		close(pages);

		// a reply comes while the user is on the page: a notification, no vibration
		receive(new TextMessage("ch7", "reply"));
		assertEquals("reply", lastNotification());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// Zero milliseconds recorded means nothing has vibrated so far.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		// the list is of the customer's (the cid's) chats
		ActivityController<JXConversationActivity> controller = Robolectric.buildActivity(JXConversationActivity.class).setup();
		Activity list = controller.get();
		// The cid's chat shows hello with no badge. The ch7 chat shows the reply with one unread.
		assertEquals(Arrays.asList("客服咨询|hello|", "客服咨询|reply|1"), rows(list));

		// on the list a message is counted at once and vibrates instead of notifying
		receive(new TextMessage("ch7", "again"));
		assertEquals("客服咨询|again|2", rows(list).get(1));
		// This message vibrates for 200 ms and posts no notification, so the latest notification
		// is still the earlier reply.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		assertEquals("reply", lastNotification());

		// an end-of-session message is not counted
		TextMessage end = new TextMessage("ch7", "bye");
		// The type attribute K marks the end of the session. The last text changes to bye, but the
		// count stays at 2.
		end.getAttributes().put("type", "K");
		receive(end);
		assertEquals("客服咨询|bye|2", rows(list).get(1));

		// a row opens its chat, which clears the count the list shows on return
		ListView lv = list.findViewById(R.id.lv_conversations);
		// Clicks row 1, the ch7 chat, passing 1 as both position and id.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		pages.settle(50);
		assertTrue(pages.top() instanceof JXInitActivity);
		assertNotNull(pages.find("客服咨询：again"));
		close(pages);
		// The list is handed a cancelled result with no data, as a return from the chat gives.
		// After it the second row shows no badge.
		shadowOf(list).receiveResult(new Intent(list, JXInitActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("客服咨询|bye|", rows(list).get(1));
		// Runs the list activity through the rest of its lifecycle.
		controller.pause().stop().destroy();
	}

	private static void close(Pages pages) {
		// Presses the top screen's back arrow, then settles so the screen below becomes the top.
		pages.top().findViewById(R.id.iv_left).performClick();
		pages.settle(50);
	}

	private static void receive(TextMessage message) {
		JXImManager.Message.getInstance().receiveMessage(message);
		// Gives the main looper 200 ms, so posted list updates, notifications and vibrations
		// happen before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
	}

	private static String lastNotification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Text of the newest notification, read from its extras. It throws when nothing has been
		// posted.
		return String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** title|last message|unread badge of each row */
	private static List<String> rows(Activity list) {
		ListView lv = list.findViewById(R.id.lv_conversations);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so it shows the
			// current data whether or not the list has laid it out.
			View row = lv.getAdapter().getView(i, null, lv);
			TextView unread = row.findViewById(R.id.tv_unreadcount);
			out.add(((TextView) row.findViewById(R.id.tv_title)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_lastmessage)).getText()
					+ "|" + (unread.getVisibility() == View.VISIBLE ? unread.getText() : ""));
		}
		return out;
	}
}

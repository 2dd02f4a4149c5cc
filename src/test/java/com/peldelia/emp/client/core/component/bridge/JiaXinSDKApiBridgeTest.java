/*
 * Walks a customer-service chat opened from a page through JiaXinSDKApiBridge. The bridge call
 * opens JXInitActivity with the service title and the pre-consultation card. Send clears the input
 * and lists the user's line, and a message delivered to the manager appears under the service's
 * name. The back arrow returns to the page, a second service shows the default title without the
 * first card, and logOut fires the page's jiaxin_logOut_suc handler.
 */
package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.peldelia.emp.client.core.Pages;
import com.quavenia.im.chat.common.message.TextMessage;
import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.ui.R;
import com.quavenia.ui.view.JXInitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JiaXinSDKApiBridgeTest {

	@Test
	public void aPageOpensAServiceChatWithItsCardSendsAndReceivesThenLogsOut() {
		Pages pages = new Pages();
		pages.start();
		Pages.writePage("service", "var label = new Emp.Label({ value : 'signed in' });"
				+ "Emp.page.add(label);"
				+ "Emp.events.jiaxin_logOut_suc = { Function : function(msg, x) { label.setValue(msg + '|' + x); } };"
				+ "Emp.page.render();");
		pages.eval("Emp.page.goTo('/service.html');");
		pages.eval("Emp.fireBridgeMethod('JiaXinSDKApiBridge', 'requestCustomerServiceWithServiceId', {cid : 'bridge-cid',"
				+ " serviceId : 'loans', serviceTitle : 'Loans', preInfoTitle : 'Card A', preInfoContent : '100 yuan'});");
		assertTrue(pages.top() instanceof JXInitActivity);
		assertNotNull(pages.find("Loans"));
		assertNotNull(pages.find("Card A\n100 yuan"));

		// the user types and sends; the reply comes in through the SDK's delivery entry
		((EditText) pages.top().findViewById(R.id.et_input)).setText(" hello ");
		pages.top().findViewById(R.id.btn_send).performClick();
		pages.settle(50);
		assertNotNull(pages.find("我：hello"));
		assertEquals("", ((EditText) pages.top().findViewById(R.id.et_input)).getText().toString());
		// The reply's sender "loans" matches the open chat's serviceId, so it is listed there
		// under the service title.
		JXImManager.Message.getInstance().receiveMessage(new TextMessage("loans", "hi there"));
		pages.settle(50);
		assertNotNull(pages.find("Loans：hi there"));

		// The left arrow closes the chat and returns to the service page, whose label still reads
		// "signed in".
		pages.top().findViewById(R.id.iv_left).performClick();
		pages.settle(50);
		assertNotNull(pages.find("signed in"));

		// a second service without pre-consultation info: the default title and no card of the first
		pages.eval("Emp.fireBridgeMethod('JiaXinSDKApiBridge', 'requestCustomerServiceWithServiceId', {serviceId : 'cards'});");
		assertNotNull(pages.find("客服咨询"));
		// The card of the first chat must not carry over to the second.
		assertNull(pages.find("Card A\n100 yuan"));
		pages.top().findViewById(R.id.iv_left).performClick();
		pages.settle(50);

		pages.eval("Emp.fireBridgeMethod('JiaXinSDKApiBridge', 'logOut');");
		assertNotNull(pages.find("退出成功|"));
	}
}

/*
 * Tests page navigation as scripts drive it through Pages: a goTo opens the page in a new
 * Activity1 whose onLoad handler receives the params, and goBack closes it, returning to the entry
 * StartUpActivity and firing that page's onBack handler with the params given. An unknown page
 * opens a not-found script whose back button also returns to the entry.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.core.activitys.Activity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void goToOpensAPageSlotAndGoBackReturnsWithOnBack() {
		Pages pages = new Pages();
		pages.start();
		// the README's example page
		Pages.writePage("second", "var nav = new Emp.Nav({ id : 'nav', title : 'Second', enableLeft : 'true' });"
				+ "Emp.page.add(nav);"
				+ "var label = new Emp.Label({ value : 'second page' });"
				+ "Emp.page.add(label);"
				+ "Emp.page.addEvent('onLoad', function(params) { label.setValue('got ' + params.from); });"
				+ "Emp.page.render();");
		// The onBack handler goes on the entry page before goTo, because each eval runs on the
		// engine of whatever page is on top at the time.
		pages.eval("Emp.page.addEvent('onBack', function(p) { nav.setTitle('back from ' + p.from); });"
				+ "Emp.page.goTo('/second.html', {from : 'portal'});");
		// Pages.deliver has already built the started activity during eval's settle, so the new
		// page is on top here and its onLoad has run.
		assertTrue(pages.top() instanceof Activity1);
		assertNotNull(pages.find("got portal"));

		// This runs on the second page's engine, since that page is now on top.
		pages.eval("Emp.page.goBack({from : 'second'});");
		assertTrue(pages.top() instanceof StartUpActivity);
		assertNotNull(pages.find("back from second"));
		// One stack entry means only the entry page is left after the second page closed.
		assertEquals(1, ((App) pages.top().getApplication()).getStack().size());
	}

	@Test
	public void aMissingPageShowsThePageNotFoundScript() {
		Pages pages = new Pages();
		pages.start();
		pages.eval("Emp.page.goTo('/missing.html');");
		assertTrue(pages.top() instanceof Activity1);
		assertNotNull(pages.find("页面未找到"));
		assertNotNull(pages.find("该页面未找到，请检查"));

		// The click only asks to go back; settle lets the page finish, and Pages then destroys it
		// and shows the entry page again.
		pages.find("返回").performClick();
		pages.settle(200);
		assertTrue(pages.top() instanceof StartUpActivity);
	}
}

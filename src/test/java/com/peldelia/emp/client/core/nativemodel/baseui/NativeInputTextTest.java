/*
 * Robolectric tests for the script's InputText widget. A typed change must reach onChange with the
 * old and the new text, and focus selects the whole text only when selectAll is set. A length
 * limit cuts both the first value and any value set later, and leaves the cursor after the last
 * character kept.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class NativeInputTextTest {

	@Test
	public void typingReportsOldAndNewTextAndFocusSelectsAllWhenAsked() {
		WidgetPage p = new WidgetPage("var name = on(new Emp.InputText({value : 'hello', width : '200', selectAll : 'true'}), 'onChange');"
				+ "var other = new Emp.InputText({value : 'other', width : '200'}); Emp.page.add(name); Emp.page.add(other);");
		EditText name = (EditText) p.view("name");
		EditText other = (EditText) p.view("other");
		// Drains whatever page setup queued, so the next take() holds only the change event.
		p.take();
		name.setText("hey");
		assertEquals("onChange(hello,hey);", p.take());
		// the page's window gets the focus, as on a device (the field takes focus only then)
		ReflectionHelpers.callInstanceMethod(name.getViewRootImpl(), "windowFocusChanged", ClassParameter.from(boolean.class, true));
		p.pages.settle(10);
		// Focus goes to other and comes back, so name gains focus afresh. With selectAll set, all
		// of "hey" is selected, from 0 to 3.
		other.requestFocus();
		name.requestFocus();
		assertEquals(0, name.getSelectionStart());
		assertEquals(3, name.getSelectionEnd());
		other.requestFocus();
		// other has no selectAll, so its cursor sits after the 5 characters of 'other' and nothing
		// is selected.
		assertEquals(5, other.getSelectionStart());
	}

	@Test
	public void aValueLongerThanTheLengthIsCutWithTheCursorAtItsEnd() {
		WidgetPage p = new WidgetPage("var code = new Emp.InputText({value : 'abcdef', length : '4', width : '200'}); Emp.page.add(code);");
		EditText code = (EditText) p.view("code");
		// length 4 keeps 'abcd' of 'abcdef' and puts the cursor at 4. setValue later applies the
		// same cut.
		assertEquals("abcd", code.getText().toString());
		assertEquals(4, code.getSelectionStart());
		p.eval("code.setValue('uvwxyz');");
		assertEquals("uvwx", code.getText().toString());
		assertEquals(4, code.getSelectionStart());
	}
}

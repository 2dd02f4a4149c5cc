/*
 * Opens the settings screen with the suborg extra off. It checks the default protocol, host and
 * port, the hidden sub-organisation box and both switches. It also checks the self-order field
 * revealed by repeated taps, and that edits survive closing with Back and reopening. Back must
 * leave RESULT_OK set while the activity is finishing, before it pauses.
 */
package com.quavenia.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JXSettingActivityTest {

	@Test
	public void settingsShowTheServerDefaultsKeepEditsAndAnswerOkOnBack() {
		ActivityController<JXSettingActivity> c = open();
		Activity a = c.get();
		// Protocol, host and port joined with | so they compare in one assert.
		assertEquals("local|127.0.0.1|0", text(a, R.id.edt_prot) + "|" + text(a, R.id.edt_host) + "|" + text(a, R.id.edt_port));
		// Hidden because open passes suborg as false.
		assertEquals(View.GONE, a.findViewById(R.id.cb_suborg).getVisibility());
		assertTrue(checked(a, R.id.cb_transfer));
		assertFalse(checked(a, R.id.cb_common_question));

		// the sixth tap on the transfer switch shows the self-order field
		for (int i = 0; i < 6; i++) {
			// Checked before each tap, so the field stays hidden through five taps and shows only
			// after the sixth.
			assertEquals(View.GONE, a.findViewById(R.id.edt_self_order).getVisibility());
			// Each click toggles the switch, so after six it is checked again as at the start.
			a.findViewById(R.id.cb_transfer).performClick();
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.edt_self_order).getVisibility());
		a.<TextView>findViewById(R.id.edt_host).setText("chat.local");
		a.<CheckBox>findViewById(R.id.cb_common_question).setChecked(true);

		// Back finishes at once: the caller gets the result set before onPause
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Ends this activity, so the next open builds a new one that must load the edits.
		c.pause().stop().destroy();

		a = open().get();
		assertEquals("chat.local", text(a, R.id.edt_host));
		assertTrue(checked(a, R.id.cb_common_question));
	}

	private static ActivityController<JXSettingActivity> open() {
		// Each call builds a new activity with suborg false and runs it through setup to resumed.
		return Robolectric.buildActivity(JXSettingActivity.class, new Intent().putExtra("suborg", false)).setup();
	}

	private static String text(Activity a, int id) {
		return a.<TextView>findViewById(id).getText().toString();
	}

	private static boolean checked(Activity a, int id) {
		return a.<CheckBox>findViewById(id).isChecked();
	}
}

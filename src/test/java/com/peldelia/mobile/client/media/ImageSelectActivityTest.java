/*
 * Walks the image picker from a page bridge call through to the result event. Two photos are
 * inserted into the media store and the grid is opened with a limit of one. Selection is then
 * tried past that limit, and a thumbnail opens the preview. The test itself hands each result on,
 * from preview to picker and from picker to page, with receiveResult.
 */
package com.peldelia.mobile.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {

	@Test
	public void imagesChosenInThePickerReachThePageUpToTheMaximum() {
		// The pick handler stores its result as JSON under ev, the context value that take
		// returns.
		WidgetPage p = new WidgetPage("Emp.events.pick = {Function : function(r) { EmpBridge.setContextValue('ev', JSON.stringify(r)); }};");
		BaseActivity page = p.activity();
		shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// the device's photos, newest first
		for (int i = 0; i < 2; i++) {
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".jpg");
			photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// p0 gets 2000 and p1 gets 1999, so newest first puts p0 in grid cell 0 and p1 in cell
			// 1.
			photo.put(MediaStore.Images.Media.DATE_TAKEN, 2000 - i);
			page.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		}
		p.eval("Emp.fireBridgeMethod('baseCapacityBridge', 'selectImages', {id : 'pick', maxNumber : 1, canPreview : true});");
		ImageSelectActivity picker = (ImageSelectActivity) p.pages.top();
		GridView grid = (GridView) picker.findViewById(R.id.imageSelectGridView);
		Button confirm = (Button) picker.findViewById(R.id.selectConfirmBtn);
		// The button shows the chosen count over the maximum, starting at 0/1.
		assertEquals("确定(0/1)", confirm.getText().toString());
		grid.getChildAt(1).findViewById(R.id.isSelectedRadio).performClick();
		CheckBox first = (CheckBox) grid.getChildAt(0).findViewById(R.id.isSelectedRadio);
		// p1 is already chosen and the limit of one is reached, so this click leaves p0 unchecked.
		first.performClick();
		assertFalse(first.isChecked());
		assertEquals("确定(1/1)", confirm.getText().toString());
		// a thumbnail opens the preview, whose confirm ends the choice
		grid.getChildAt(0).findViewById(R.id.imageSelectThumb).performClick();
		p.pages.settle(10);
		PreviewGalleryActivity preview = (PreviewGalleryActivity) p.pages.top();
		// The preview opens at the tapped image, p0, the first of two. It is unchecked because the
		// selection holds only p1.
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.positionIndicator)).getText().toString());
		assertFalse(((CheckBox) preview.findViewById(R.id.isSelectedRadio)).isChecked());
		preview.findViewById(R.id.selectConfirmBtn).performClick();
		// The preview's result code and intent become the picker's activity result, after which
		// the picker finishes.
		shadowOf(picker).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertTrue(picker.isFinishing());
		shadowOf(page).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String event = p.take();
		// The event holds one path only: p1's, ending in p1, any suffix, then .jpg, under an
		// absolute directory.
		assertTrue(event, event.matches("\\{\"path\":\\[\"/.*/p1[^/]*\\.jpg\"\\]\\}"));
	}
}

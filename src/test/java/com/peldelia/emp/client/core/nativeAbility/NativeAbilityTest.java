/*
 * Drives native abilities from a probe page through the bridge. Contacts and calendar run against
 * in-memory TableProvider databases set up with the tables and views the abilities read.
 * Preferences and MD5 run against real files. The QR scanner gets a synthetic camera frame. The
 * document-close receiver works on files in the app's folder. Each test checks both what the page
 * showed and what ended up in storage.
 */
package com.peldelia.emp.client.core.nativeAbility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peldelia.emp.client.core.component.bridge.ProbePage;
import com.peldelia.emp.client.core.nativeAbility.newZXing.activity.CaptureActivity;
import com.peldelia.emp.client.core.nativeAbility.newZXing.newBarScanner;
import com.peldelia.emp.client.core.nativeAbility.wps.CloseReceiver;
import com.peldelia.emp.client.core.nativeAbility.wps.SettingPreference;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAbilityTest {

	/**
	 * Holds the opening quote of an SQL literal; each use closes it with a suffix such as
	 * "phone_v2'".
	 */
	private static final String ITEM = "'vnd.android.cursor.item/";

	/** The contacts provider's tables as far as the bridge reads them. */
	private static void contactsProvider() {
		// The trigger copies raw_contact_id into contact_id on each data insert. The contacts view
		// builds display_name from the name row's data2 and data3 and counts phone rows for
		// has_phone_number. data_phones serves paths data/phones, whose segments TableProvider
		// joins with '_'.
		TableProvider.install(ContactsContract.AUTHORITY,
				"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id, contact_id INTEGER, mimetype, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, data15)",
				"CREATE TRIGGER data_contact AFTER INSERT ON data BEGIN UPDATE data SET contact_id = NEW.raw_contact_id WHERE _id = NEW._id; END",
				"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name, account_type)",
				"CREATE VIEW contacts AS SELECT r._id AS _id, n.data2 || ' ' || n.data3 AS display_name, n.data2 AS sort_key,"
						+ " (SELECT COUNT(*) FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = " + ITEM + "phone_v2') AS has_phone_number"
						+ " FROM raw_contacts r LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = " + ITEM + "name'",
				"CREATE VIEW data_phones AS SELECT * FROM data WHERE mimetype = " + ITEM + "phone_v2'");
	}

	@Test
	public void contactsAreSavedFoundAllOrByNameAndPickedFromTheAddressBook() {
		contactsProvider();
		// Prints the first contact's fields in one line, so the saved contact can be matched field
		// by field.
		String show = "function(list) { var c = list[0]; show(list.length + ' ' + c.firstName + ' ' + c.lastName + ' ' + c.phone.phone0"
				+ " + ' ' + c.email.email0 + ' ' + c.companyName + ' ' + c.departmentName + ' ' + c.jobTitle + ' ' + c.birthday"
				+ " + ' ' + c.nickName + ' ' + c.note); }";
		ProbePage p = new ProbePage("on('savedSuccess', function() { show('saved'); }); on('all', " + show + "); on('some', " + show
				+ "); on('none', function(list) { show(list.length); });"
				+ "on('successOpenAddressBook', function(c) { show('picked ' + c); });");
		String one = "1 Li Wang 123 li@x.cn C D J 1990-01-02 L n";
		// Save, find all, and find by 'L' each yield the single contact; 'X' finds none.
		assertEquals("saved|" + one + "|" + one + "|0",
				p.eval("br('contactsBridge', 'saveContact', {funcId : 'saved', contact : {firstName : 'Li', lastName : 'Wang',"
						+ " phone : {phone0 : '123'}, email : {email0 : 'li@x.cn'}, nickName : 'L', note : 'n', companyName : 'C',"
						+ " departmentName : 'D', jobTitle : 'J', birthday : '1990-01-02'}});"
						+ "br('contactsBridge', 'findAll', {funcId : 'all'});"
						+ "br('contactsBridge', 'findByName', {funcId : 'some', name : 'L'});"
						+ "br('contactsBridge', 'findByName', {funcId : 'none', name : 'X'});"));

		p.eval("br('baseCapacityBridge', 'openAddressBook');");
		// Opening the address book starts a pick activity for a result; answering it with contact
		// 1's URI makes the page show name and phone.
		Intent pick = shadowOf(p.activity()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(p.activity()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
		assertTrue(p.out(100).endsWith("|picked Li Wang:123"));

		// a work phone, whose type code is the birthday's, stays a phone in both reads
		ContentValues work = new ContentValues();
		work.put("raw_contact_id", 1);
		work.put("mimetype", "vnd.android.cursor.item/phone_v2");
		work.put("data1", "456");
		work.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		p.activity().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, work);
		p.eval("on('b', function(list) { show(list[0].birthday + ' ' + list[0].phone.phone1); });"
				+ "br('contactsBridge', 'findAll', {funcId : 'b'}); br('contactsBridge', 'asyncFindAll', {funcId : 'b'});");
		// Waits long enough for asyncFindAll to answer as well.
		String read = p.out(500);
		assertTrue(read, read.endsWith("|1990-01-02 456|1990-01-02 456"));
	}

	@Test
	public void calendarEventsAreAddedWithAReminderAndRemoved() {
		// Only calendars and events are declared; reminders is created by the provider on the
		// first insert.
		TableProvider calendar = TableProvider.install("com.android.calendar",
				"CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_access_level INTEGER, isPrimary INTEGER)", "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER)");
		ProbePage p = new ProbePage("on('addSuccess', function() { show('added'); });"
				+ "on('delSuccess', function() { show('removed'); }); on('delFail', function() { show('not found'); });"
				+ "var ev = {title : 'Meet', description : 'd', eventLoaction : 'Room 1', startTime : '2030-05-06 09:30',"
				+ " endTime : '2030-05-06 10:00', minutes : '15'};");
		assertEquals("added", p.eval("br('timeZoneBridge', 'saveContactEvent', {funcId : 'add', timezoneEvent : ev});"));
		// With no calendar present, saving creates one named emp.
		assertEquals("emp", string(calendar, "SELECT name FROM calendars"));
		assertEquals("Meet|Room 1|15", string(calendar, "SELECT e.title || '|' || e.eventLocation || '|' || r.minutes"
				+ " FROM events e JOIN reminders r ON r.event_id = e._id WHERE e.calendar_id = (SELECT MAX(_id) FROM calendars)"));
		// The first removal finds the event, the second finds nothing and fires delFail.
		assertEquals("added|removed|not found",
				p.eval("br('timeZoneBridge', 'removeContactEvent', {funcId : 'del', timezoneEvent : ev});"
						+ "br('timeZoneBridge', 'removeContactEvent', {funcId : 'del', timezoneEvent : ev});"));

		// the user's own calendar is taken, not another or a read-only one listed last; an event
		// without title or location before the target is passed over
		calendar.db.execSQL("INSERT INTO calendars (calendar_access_level, isPrimary) VALUES (700, 1), (700, 0), (200, 0)");
		ContentValues untitled = new ContentValues();
		untitled.put("calendar_id", 1);
		// This untitled row goes into calendar 1 ahead of the Meet event.
		p.activity().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), untitled);
		p.eval("br('timeZoneBridge', 'saveContactEvent', {funcId : 'add', timezoneEvent : ev});");
		assertEquals("2", string(calendar, "SELECT calendar_id FROM events WHERE title = 'Meet'"));
		assertEquals("added|removed|not found|added|removed",
				p.eval("br('timeZoneBridge', 'removeContactEvent', {funcId : 'del', timezoneEvent : ev});"));
	}

	private static String string(TableProvider p, String sql) {
		return android.database.DatabaseUtils.stringForQuery(p.db, sql, null);
	}

	@Test
	public void keyValueStoreAndMd5AbilitiesAnswerThePage() throws Exception {
		// Both abilities are built as Emp.Model objects named by their class.
		ProbePage p = new ProbePage("var sp = new Emp.Model('com.peldelia.emp.client.core.nativeAbility.SharedPreferences', {});"
				+ "var md5 = new Emp.Model('com.peldelia.emp.client.core.nativeAbility.MD5Encrypt', {});");
		new File(ResourceManager.getSdcarDir()).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(ResourceManager.getSdcarDir(), "m.txt"));
		out.write("abc".getBytes("UTF-8"));
		out.close();
		// A missing key still reports success, with empty data; hashing the string "abc" and the
		// three-byte file gives the same digest.
		assertEquals("true|true|v1|true:|900150983cd24fb0d6963f7d28e17f72|900150983cd24fb0d6963f7d28e17f72",
				p.eval("show(JSON.parse(sp.call('open', {name : 'prefs', mode : 0})).success);"
						+ "show(JSON.parse(sp.call('put', {key : 'k', value : 'v1'})).success);"
						+ "show(JSON.parse(sp.call('get', {key : 'k'})).data);"
						+ "var r = JSON.parse(sp.call('get', {key : 'none'})); show(r.success + ':' + r.data);"
						+ "show(md5.call('MD5', {data : 'abc'})); show(md5.call('getFileMD5', {data : 'sd://m.txt'}));"));
		// The value reaches the named preferences file itself.
		assertEquals("v1", p.activity().getSharedPreferences("prefs", 0).getString("k", null));
	}

	@Test
	public void newScannerWithoutAValueScansAQrCodeOrReportsFailure() throws Exception {
		ProbePage p = new ProbePage("on('sucNewBarCodeScanner', function(t) { show('scanned ' + t); });"
				+ "on('failureNewBarCodeScanner', function(t) { show(t); });"
				+ "function scan() { return JSON.parse(br('com.peldelia.emp.client.core.nativeAbility.newZXing.newBarScanner',"
				+ " 'startNewBarCodeScanner')).success; }");
		assertEquals("true", p.eval("show(scan());"));
		// Starting the scan puts the capture activity on top.
		CaptureActivity capture = (CaptureActivity) p.pages.top();
		// the camera's preview frame shows a QR code (grey Y plane, then chroma)
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR code is a square with the preview height as its side.
		BitMatrix qr = new QRCodeWriter().encode("https://example.org/q", BarcodeFormat.QR_CODE, size.height, size.height);
		// A frame is the Y plane, width times height, plus half that again for chroma; all bytes
		// start at 255.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.height; x++) {
				// Each row of the Y plane begins at y times the preview width; the code fills the
				// left square.
				frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		// A decoded frame ends the capture activity and sends the text to the page.
		capture.onPreviewFrame(frame, camera);
		camera.release();
		assertTrue(capture.isFinishing());
		assertEquals("true|scanned https://example.org/q", p.out(100));

		p.eval("scan();");
		((CaptureActivity) p.pages.top()).onBackPressed();
		assertEquals("true|scanned https://example.org/q|failed", p.out(100));
		// one scanner started twice answers once
		newBarScanner scanner = new newBarScanner(p.activity());
		scanner.startNewBarCodeScanner();
		scanner.startNewBarCodeScanner();
		p.out(100);
		((CaptureActivity) p.pages.top()).onBackPressed();
		assertEquals("true|scanned https://example.org/q|failed|failed", p.out(100));
	}

	@Test
	public void wpsCloseCopiesTheEditedFileBackAndRestoresTheTempCopyInADottedFolder() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The folder's name holds a dot, so the file's extension must come from the file name.
		File dir = new File(app.getFilesDir(), "v1.2");
		dir.mkdirs();
		File doc = new File(dir, "x.doc"), dest = new File(app.getFilesDir(), "dest.doc");
		Files.write(doc.toPath(), "edited".getBytes("UTF-8"));
		// The temp copy's name is the base name, then peldelia_wps_temp, then the extension.
		Files.write(new File(dir, "xpeldelia_wps_temp.doc").toPath(), "original".getBytes("UTF-8"));
		SettingPreference settings = new SettingPreference(app);
		settings.setSettingParam("isEdit", true);
		settings.setSettingParam("destinationPath", dest.getPath());
		// With editing on, closing copies the edited file to the destination and puts the temp
		// copy back in its place.
		new CloseReceiver().onReceive(app, new Intent().putExtra("CurrentPath", doc.getPath()));
		assertEquals("edited", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
		assertEquals("original", new String(Files.readAllBytes(doc.toPath()), "UTF-8"));
		Intent closed = shadowOf((Application) app).getBroadcastIntents().get(0);
		assertEquals("com.peldelia.mobile.onWPSClose", closed.getAction());
		// The close is announced by broadcast, flagged as not the original.
		assertEquals("false", closed.getStringExtra("isOriginal"));
	}
}

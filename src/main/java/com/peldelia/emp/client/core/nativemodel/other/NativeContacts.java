/*
 * Reads one contact's details from the platform contacts Data table. Each public getter picks a
 * MIME type and columns and hands them to query. query returns one String array per matching row.
 * first and numbered reduce those rows to a single value or to a numbered map.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按联系人编号读取通讯录中的各项数据
 */
public class NativeContacts {

	/**
	 * The resolver is supplied by the caller and kept for every query.
	 */
	private ContentResolver resolver;

	public NativeContacts(ContentResolver resolver) {
		this.resolver = resolver;
	}

	/** 某联系人某一类数据的各行，每行取 columns 各列 */
	private List<String[]> query(int contactId, String mimeType, String selection, String... columns) {
		List<String[]> rows = new ArrayList<String[]>();
		// The selection always filters on contact id and MIME type, bound as the two arguments. An
		// extra selection is appended with AND and must carry its own literal values. For example,
		// the birthday filter adds "data2=" plus the birthday constant.
		Cursor cursor = resolver.query(Data.CONTENT_URI, columns,
				Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?" + (selection == null ? "" : " AND " + selection),
				new String[] { String.valueOf(contactId), mimeType }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String[] row = new String[columns.length];
				for (int i = 0; i < columns.length; i++) {
					// Column i of the cursor matches columns[i] because the same array was passed
					// as the projection. Each row therefore keeps the caller's column order.
					row[i] = cursor.getString(i);
				}
				rows.add(row);
			}
			// Closing here releases the cursor once every row has been copied out. A null cursor
			// just yields an empty list.
			cursor.close();
		}
		return rows;
	}

	private String first(int contactId, String mimeType, String selection, String column) {
		List<String[]> rows = query(contactId, mimeType, selection, column);
		// Only the first matching row counts. No match gives null.
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	private HashMap<String, String> numbered(int contactId, String mimeType, String column, String key) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String[] row : query(contactId, mimeType, null, column)) {
			// Keys come from the current map size, so rows get prefix0, prefix1 and so on in
			// cursor order. Two rows with the same value still get separate keys. No rows gives an
			// empty map.
			map.put(key + map.size(), row[0]);
		}
		return map;
	}

	/** 键为 phone0、phone1… */
	public HashMap<String, String> getPhoneOfContact(int contactId) {
		return numbered(contactId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "phone");
	}

	/** 键为 email0、email1… */
	public HashMap<String, String> getEmailOfContact(int contactId) {
		return numbered(contactId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "email");
	}

	/** [名, 姓] */
	public String[] getFirstnameAndLastName(int contactId) {
		List<String[]> rows = query(contactId, StructuredName.CONTENT_ITEM_TYPE, null, StructuredName.GIVEN_NAME,
				StructuredName.FAMILY_NAME);
		// With no name row, both slots are null rather than the array being null.
		return rows.isEmpty() ? new String[2] : rows.get(0);
	}

	public String getBirthdayOfContact(int contactId) {
		return first(contactId, Event.CONTENT_ITEM_TYPE, Event.TYPE + "=" + Event.TYPE_BIRTHDAY, Event.START_DATE);
	}

	public String getNoteOfContact(int contactId) {
		return first(contactId, Note.CONTENT_ITEM_TYPE, null, Note.NOTE);
	}

	public String getNicknameOfContact(int contactId) {
		return first(contactId, Nickname.CONTENT_ITEM_TYPE, null, Nickname.NAME);
	}

	/** [公司, 部门, 职位]：职位在 JOB_DESCRIPTION，同 ContactsBridge 的保存和 findAll */
	public String[] getOrganizationOfContact(int contactId) {
		List<String[]> rows = query(contactId, Organization.CONTENT_ITEM_TYPE, null, Organization.COMPANY,
				Organization.DEPARTMENT, Organization.JOB_DESCRIPTION);
		// With no organization row, an array of three nulls is returned.
		return rows.isEmpty() ? new String[3] : rows.get(0);
	}
}

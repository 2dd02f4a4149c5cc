package com.peldelia.emp.client.core.nativeAbility;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ContentProviderController;

/**
 * Test helper standing for a system provider (contacts, calendar): an in-memory SQLite database.
 * A path's non-numeric segments, joined with '_', name a table (made on first insert, columns added
 * as values need them) or a view given to install; a numeric last segment picks the row by _id.
 */
public class TableProvider extends ContentProvider {

	SQLiteDatabase db;

	/**
	 * The statements run in order on the fresh database, so a view can be given here and then
	 * queried by its path like any table.
	 */
	public static TableProvider install(String authority, String... sql) {
		TableProvider p = ContentProviderController.of(new TableProvider()).create(authority).get();
		for (String s : sql) {
			p.db.execSQL(s);
		}
		return p;
	}

	@Override
	public boolean onCreate() {
		// SQLiteDatabase.create(null) gives an in-memory database, so each provider starts empty
		// and its data goes with it.
		db = SQLiteDatabase.create(null);
		return true;
	}

	/**
	 * Digit segments are dropped, so "raw_contacts/5/data" names the table "raw_contacts_data".
	 */
	private static String table(Uri uri) {
		List<String> names = new ArrayList<String>();
		for (String s : uri.getPathSegments()) {
			if (!TextUtils.isDigitsOnly(s)) {
				names.add(s);
			}
		}
		return TextUtils.join("_", names);
	}

	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (!TextUtils.isDigitsOnly(last)) {
			return selection;
		}
		// For ".../5" with selection "x=1 OR y=2" this gives "_id=5 AND (x=1 OR y=2)"; the
		// parentheses keep an OR from escaping the id filter.
		return "_id=" + last + (selection == null ? "" : " AND (" + selection + ")");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String t = table(uri);
		// AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		for (String k : values.keySet()) {
			// a cached "SELECT *" would keep the columns it was first compiled with
			if (DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM pragma_table_info(?) WHERE name = ?", new String[] {t, k}) == 0) {
				// The column is added with no type, so a value of any kind can be stored in it.
				db.execSQL("ALTER TABLE " + t + " ADD COLUMN " + k);
			}
		}
		// insertOrThrow fails the test on a bad insert instead of returning ".../-1"; the query is
		// cleared so the result is the path plus the new id.
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insertOrThrow(t, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), where(uri, selection), args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

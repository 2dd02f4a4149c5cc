/*
 * Wraps the private "PeldeliaMobileWPS" shared preferences with typed setters and getters, which
 * the WPS receivers use to pass state from one broadcast to the next. Each setter writes one key
 * and commits at once, so a receiver that runs later sees the value. Getters return the stored
 * value or the given default when the key is absent.
 */
package com.peldelia.emp.client.core.nativeAbility.wps;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreference {
	public static final String PREFS_NAME = "PeldeliaMobileWPS";
	SharedPreferences settings;
	/**
	 * Points at the same preferences file as settings; reads go through this field and writes
	 * through editor.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	public SettingPreference(Context context) {
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	public boolean setSettingParam(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
		// Returns false whatever commit reports, so callers cannot learn from it whether the write
		// succeeded.
		return false;
	}

	public boolean setSettingParam(String key, String value) {
		editor.putString(key, value);
		editor.commit();
		return false;
	}

	public boolean setSettingParam(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
		return false;
	}

	public boolean setSettingParam(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
		return false;
	}

	public boolean getSettingParam(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	public String getSettingParam(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	public float getSettingParam(String key, float defValue) {
		return sharedPreferences.getFloat(key, defValue);
	}

	public int getSettingParam(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}
}

/*
 * Stand-in for the csipsimple preferences wrapper: the SIP stack's preferences, kept in the app's
 * shared preferences file "sip_preferences".
 */
package com.csipsimple.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesWrapper {

	private static final String PREFS_NAME = "sip_preferences";

	private final SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}

/*
 * Stand-in for the Tencent push (XG) SDK's configuration: the device token that registering gave
 * this app (kept in the shared preferences file "xg_push"), "" before registering.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

	private static final String PREFS_NAME = "xg_push";
	private static final String KEY_TOKEN = "token";

	/**
	 * The stand-in writes no log of its own, so this changes nothing.
	 */
	public static void enableDebug(Context context, boolean debug) {
	}

	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, "");
	}

	static void setToken(Context context, String token) {
		prefs(context).edit().putString(KEY_TOKEN, token).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}

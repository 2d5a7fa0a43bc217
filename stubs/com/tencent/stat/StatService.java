/*
 * Stand-in for the Tencent analytics (MTA) SDK: page and event reports. There is no analytics
 * server, so nothing is recorded or sent.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}
}

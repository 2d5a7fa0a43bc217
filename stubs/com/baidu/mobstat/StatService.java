/*
 * Stand-in for the Baidu analytics (mobstat) SDK: page reports. There is no analytics server, so
 * nothing is recorded or sent.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

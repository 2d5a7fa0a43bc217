/*
 * Stand-in for the Tencent analytics (MTA) SDK's configuration. The stand-in sends nothing, so
 * these settings change nothing.
 */
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

	public static void setDebugEnable(boolean enable) {
	}

	public static void setInstallChannel(Context context, String channel) {
	}
}

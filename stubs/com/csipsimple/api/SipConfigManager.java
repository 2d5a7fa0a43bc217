/*
 * Stand-in for the csipsimple configuration manager: the SIP stack's preferences. The stand-in
 * stack has no settings, so setting one changes nothing.
 */
package com.csipsimple.api;

import android.content.Context;

public class SipConfigManager {

	public static void setPreferenceBooleanValue(Context context, String key, boolean value) {
	}
}

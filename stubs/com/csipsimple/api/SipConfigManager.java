/*
 * Stand-in for the csipsimple configuration manager: keeps the SIP stack's preferences (through
 * PreferencesWrapper). The stand-in stack reads none of them.
 */
package com.csipsimple.api;

import android.content.Context;

import com.csipsimple.utils.PreferencesWrapper;

public class SipConfigManager {

	public static void setPreferenceBooleanValue(Context context, String key, boolean value) {
		new PreferencesWrapper(context).setPreferenceBooleanValue(key, value);
	}
}

/*
 * Stand-in for the csipsimple preferences wrapper: the SIP stack's preferences, which the stand-in
 * stack does not have (see Compatibility).
 */
package com.csipsimple.utils;

import android.content.Context;

public class PreferencesWrapper {

	public PreferencesWrapper(Context context) {
	}
}

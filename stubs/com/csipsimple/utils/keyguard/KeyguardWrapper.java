/*
 * Stand-in for the csipsimple keyguard wrapper, which lifts the keyguard while a call screen shows
 * and puts it back afterwards. The stand-in leaves the keyguard as it is.
 */
package com.csipsimple.utils.keyguard;

import android.content.Context;

public class KeyguardWrapper {

	public static KeyguardWrapper getKeyguardManager(Context context) {
		return new KeyguardWrapper();
	}

	public void unlock() {
	}

	public void lock() {
	}
}

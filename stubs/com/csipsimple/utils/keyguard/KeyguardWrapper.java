/*
 * Stand-in for the csipsimple keyguard wrapper: lifts the keyguard while a call screen shows and
 * puts it back afterwards, through the platform's KeyguardManager.
 */
package com.csipsimple.utils.keyguard;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardWrapper {

	private final KeyguardManager.KeyguardLock keyguardLock;

	private KeyguardWrapper(Context context) {
		KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = manager.newKeyguardLock("SipInCall");
	}

	public static KeyguardWrapper getKeyguardManager(Context context) {
		return new KeyguardWrapper(context);
	}

	public void unlock() {
		keyguardLock.disableKeyguard();
	}

	public void lock() {
		keyguardLock.reenableKeyguard();
	}
}

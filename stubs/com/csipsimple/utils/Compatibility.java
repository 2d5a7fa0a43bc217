/*
 * Stand-in for the csipsimple compatibility helpers.
 */
package com.csipsimple.utils;

public class Compatibility {

	/**
	 * The stand-in SIP stack carries no audio, so it has no codec settings to reset.
	 */
	public static void resetCodecsSettings(PreferencesWrapper preferencesWrapper) {
	}
}

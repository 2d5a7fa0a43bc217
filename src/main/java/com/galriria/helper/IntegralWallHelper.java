/*
 * Records once, in a static flag, that initYoumiEcom was called.
 */
package com.galriria.helper;

public class IntegralWallHelper {

	private static boolean isYoumiEcomInit;

	public static void initYoumiEcom() {
		if (!isYoumiEcomInit) {
			isYoumiEcomInit = true;
		}
	}
}

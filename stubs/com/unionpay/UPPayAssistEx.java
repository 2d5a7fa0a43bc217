/*
 * Stand-in for the UnionPay payment plugin's entry: opens the plugin's pay screen (the stand-in
 * PayActivity) for an order, for a result, as the plugin does.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** The request code the plugin's answer comes back with, in the caller's onActivityResult. */
	private static final int REQUEST_PAY = 10;

	/**
	 * Starts payActivity for the order tn; its answer goes to the caller's onActivityResult.
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity), REQUEST_PAY);
	}
}

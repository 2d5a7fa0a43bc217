/*
 * Stand-in for the UnionPay payment plugin's entry: opens the plugin's pay screen (the stand-in
 * PayActivity) for an order's transaction number, for a result, as the plugin does.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_MODE = "mode";
	/** The request code the plugin's answer comes back with, in the caller's onActivityResult. */
	public static final int REQUEST_PAY = 10;

	/**
	 * Starts payActivity for the order tn; its answer goes to the caller's onActivityResult.
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra(EXTRA_TN, tn);
		intent.putExtra(EXTRA_MODE, mode);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}
}

/*
 * Stand-in for the UnionPay payment plugin's entry: opens the plugin's pay screen (the stand-in
 * PayActivity) for an order's transaction number.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_CALLER = "caller";

	/**
	 * Starts payActivity for the order tn; its answer goes back to the calling activity's class.
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra(EXTRA_TN, tn);
		intent.putExtra(EXTRA_MODE, mode);
		intent.putExtra(EXTRA_CALLER, activity.getClass().getName());
		activity.startActivity(intent);
	}
}

/*
 * Stand-in for the UnionPay payment plugin's pay screen (declared in the manifest). It is a billing
 * service that pays nothing: it answers every order unpaid, as the plugin answers, with the result
 * extra "pay_result" ("success", "fail" or "cancel") to the caller's onActivityResult, and closes.
 * Only a test's own call to setPayResult makes it answer otherwise.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	public static final String NOT_PAID = "fail";

	private static String payResult = NOT_PAID;

	/**
	 * For a test: the result the next answers carry.
	 */
	public static void setPayResult(String result) {
		payResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
		finish();
	}
}

/*
 * Stand-in for the UnionPay payment plugin's pay screen (declared in the manifest). It is a billing
 * service that pays nothing: it answers every order unpaid, as the plugin answers, with the result
 * extra "pay_result" "fail" to the caller's onActivityResult, and closes.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		finish();
	}
}

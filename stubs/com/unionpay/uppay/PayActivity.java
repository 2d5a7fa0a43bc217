/*
 * Stand-in for the UnionPay payment plugin's pay screen (declared in the manifest). It is a billing
 * service that pays nothing: it answers every order unpaid, by starting the calling activity again
 * with the answer as the "xml" extra (<pay_result><respCode>..</respCode></pay_result>, where
 * "0000" would be paid), and closes. Only a test's own call to setRespCode makes it answer
 * otherwise.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

	public static final String RESP_NOT_PAID = "9999";

	private static String respCode = RESP_NOT_PAID;

	/**
	 * For a test: the code the next answers carry.
	 */
	public static void setRespCode(String code) {
		respCode = code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String caller = getIntent().getStringExtra(UPPayAssistEx.EXTRA_CALLER);
		if (caller != null) {
			Intent answer = new Intent();
			answer.setClassName(this, caller);
			answer.putExtra("xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pay_result><respCode>" + respCode
					+ "</respCode></pay_result>");
			startActivity(answer);
		}
		finish();
	}
}

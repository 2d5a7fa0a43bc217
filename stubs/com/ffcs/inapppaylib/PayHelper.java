/*
 * Stand-in for the China Telecom (189) in-app billing SDK. It is a billing service that pays
 * nothing: every payment is answered unpaid, as message WHAT_NOT_PAID with a PayResponse that has
 * no order number, posted to the caller's handler (WHAT_PAID, 292, would be paid). Only a test's
 * own call to setAnswer makes it answer otherwise.
 */
package com.ffcs.inapppaylib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ffcs.inapppaylib.bean.response.PayResponse;

public class PayHelper {

	public static final int WHAT_PAID = 292;
	public static final int WHAT_NOT_PAID = 293;

	private static final PayHelper INSTANCE = new PayHelper();

	private static int answerWhat = WHAT_NOT_PAID;
	private static PayResponse answer = new PayResponse("-1", "未支付", null);

	public static PayHelper getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * For a test: the message and response the next payments are answered with.
	 */
	public static void setAnswer(int what, PayResponse response) {
		answerWhat = what;
		answer = response;
	}

	public void init(String appId, String appSecret) {
	}

	public void pay(Activity activity, String payCode, Handler handler) {
		handler.obtainMessage(answerWhat, answer).sendToTarget();
	}
}

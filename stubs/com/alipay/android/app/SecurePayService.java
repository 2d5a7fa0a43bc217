/*
 * Stand-in for the Alipay secure payment service, which com.galriria.alipay.MobileSecurePayer
 * hands its orders to. It is a billing service that pays nothing: every order is answered unpaid,
 * in the answer form the app reads, resultStatus={code};memo={text};result={signed result}, with
 * code STATUS_NOT_PAID and no result (9000 would be paid).
 */
package com.alipay.android.app;

import android.content.Context;

public class SecurePayService {

	private static final String STATUS_NOT_PAID = "0";

	/**
	 * The stand-in service is part of the app, so it is always there.
	 */
	public static boolean isInstalled(Context context) {
		return true;
	}

	/**
	 * Takes the order (the order text with its sign and sign_type) and answers it unpaid. Called off
	 * the main thread.
	 */
	public static String pay(Context context, String orderInfo) {
		return "resultStatus={" + STATUS_NOT_PAID + "};memo={未支付};result={}";
	}
}

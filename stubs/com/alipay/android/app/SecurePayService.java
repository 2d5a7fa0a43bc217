/*
 * Stand-in for the Alipay secure payment service, which com.galriria.alipay.MobileSecurePayer
 * hands its orders to. It is a billing service that pays nothing: every order is answered unpaid,
 * in the answer form the app reads, resultStatus={code};memo={text};result={signed result}, with
 * code STATUS_NOT_PAID and no result (9000 would be paid). Only a test's own call to
 * setResultStatus makes it answer another code; it never signs a result.
 */
package com.alipay.android.app;

import android.content.Context;

public class SecurePayService {

	public static final String STATUS_NOT_PAID = "0";

	private static String resultStatus = STATUS_NOT_PAID;

	/**
	 * For a test: the code the next answers carry.
	 */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/**
	 * The stand-in service is part of the app, so it is always there.
	 */
	public static boolean isInstalled(Context context) {
		return true;
	}

	/**
	 * Takes the order (the order text with its sign and sign_type) and answers it. Called off the
	 * main thread.
	 */
	public static String pay(Context context, String orderInfo) {
		String memo = STATUS_NOT_PAID.equals(resultStatus) ? "未支付" : "";
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
	}
}

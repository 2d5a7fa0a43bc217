/*
 * Stand-in for the China Telecom (189) in-app billing SDK: the answer to a payment.
 */
package com.ffcs.inapppaylib.bean.response;

public class PayResponse {

	private final String res_code;
	private final String res_message;
	private final String order_no;

	public PayResponse(String res_code, String res_message, String order_no) {
		this.res_code = res_code;
		this.res_message = res_message;
		this.order_no = order_no;
	}

	public String getRes_code() {
		return res_code;
	}

	public String getRes_message() {
		return res_message;
	}

	public String getOrder_no() {
		return order_no;
	}
}

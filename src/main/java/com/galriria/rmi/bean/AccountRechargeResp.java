/*
 * Carries the result code of a recharge request, starting at -1.
 */
package com.galriria.rmi.bean;

public class AccountRechargeResp {

	public int iResult = -1;
}

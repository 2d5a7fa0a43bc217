/*
 * Carries the result code of a transfer request, starting at -1.
 */
package com.galriria.rmi.bean;

public class AccountTransferResp {

	public int iCode = -1;
}

/*
 * Holds four int balance figures and a result code starting at -1.
 */
package com.galriria.rmi.bean;

public class GetUserBalanceResp {
	
	public int iUsableBalance;
	public int iUngiveBalance;
	public int iGivenBalance;
	public int iOverdraftLimit;
	
	public int iCode = -1;
}

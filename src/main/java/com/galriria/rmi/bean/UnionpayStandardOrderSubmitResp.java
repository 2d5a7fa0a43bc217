/*
 * Order-submit response holding a result code, which defaults to -1, and the iTN string.
 */
package com.galriria.rmi.bean;

public class UnionpayStandardOrderSubmitResp {
	
	public int iCode = -1;
	public String iTN;
}

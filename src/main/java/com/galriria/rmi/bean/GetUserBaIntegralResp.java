/*
 * Holds an integral count and a result code starting at -1.
 */
package com.galriria.rmi.bean;

public class GetUserBaIntegralResp {

	public int integral;
	
	public int iCode = -1;
}

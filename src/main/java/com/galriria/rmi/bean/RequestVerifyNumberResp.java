/*
 * Holds the code of a verify-number request, starting at -1.
 */
package com.galriria.rmi.bean;

public class RequestVerifyNumberResp {

	public int iCode = -1;
	
	@Override
	public String toString() {
		return "RequestVerifyNumberResp [iCode=" + iCode + "]";
	}
	
}

/*
 * Holds a mobile number, password, internal number, and a code starting at -1.
 */
package com.galriria.rmi.bean;

public class GetUserPasswordResp {

	public String iMobileNumber;
	public String iPassword;
	public String iInternalNumber;
	public int iCode = -1;
}

/*
 * Response holder for a password change: a result code that defaults to -1 and a session key.
 */
package com.galriria.rmi.bean;

public class SetUserPasswordResp {

	public int iCode = -1;
	public String iSessionKey;
}

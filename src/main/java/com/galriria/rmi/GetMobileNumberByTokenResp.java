/*
 * Holds the code, mobile number and password from a token lookup.
 */
package com.galriria.rmi;

public class GetMobileNumberByTokenResp {
	public int code;
	public String mobileNumber;
	/**
	 * 登录密码
	 */
	public String password;

}

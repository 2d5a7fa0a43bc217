/*
 * Holds a password recovery reply: a type byte, SMS ports and content, the user's number and
 * password, and a code starting at -1.
 */
package com.galriria.rmi.bean;

public class ForgetPasswordResp {

	public byte iType;

	public SMS iSMS = new SMS();
	public UserInfo iUserInfo = new UserInfo();

	public int iCode = -1;

	public class SMS {

		public String iMOContent;
		public String iMOPort;
		public String iMTPort;
	}

	public class UserInfo {

		public String iMobileNumber;
		public String iPassword;
		public String iInternalNumber;
	}

}

/*
 * Holds chat server login settings and a result code starting at -1. SSL and zip are int flags
 * defaulting to 0, the port defaults to 5222, and toString prints every field.
 */
package com.galriria.rmi.bean;

public class GetUserChatResp {

	public int iResult = -1;
	public String iIMAccount = null;
	public String iIMServer = null;
	public String iIMPassword = null;
	public String iIMDomain = null;
	public int iIMEnableSSL = 0;
	public int iIMEnableZip = 0;
	public int iIMPort = 5222;

	@Override
	public String toString() {
		return "GetUserChatResp [iResult=" + iResult + ", iIMAccount=" + iIMAccount + ", iIMServer=" + iIMServer + ", iIMPassword=" + iIMPassword + ", iIMDomain=" + iIMDomain + ", iIMEnableSSL=" + iIMEnableSSL + ", iIMEnableZip=" + iIMEnableZip + ", iIMPort=" + iIMPort + "]";
	}
}

/*
 * Holds SIP connection settings, a codec list and a result code starting at -1. Server, account
 * and password start as empty strings, while the STUN server starts null. toString prints every
 * field, including each codec.
 */
package com.galriria.rmi.bean;

import com.galriria.entity.SipCodec;

import java.util.ArrayList;

public class GetUserPhoneResp {

	public int iResult = -1;
	public String iSipServer = "";
	public String iSipAccount = "";
	public String iSipPassword = "";
	public String iStunServer;
	public int iSipPort;
	public int iEnableICE = 0;
	public ArrayList <SipCodec> sipCodecList = new ArrayList <SipCodec>();
	
	@Override
	public String toString() {
		return "GetUserPhoneResp [iResult=" + iResult + ", iSipServer=" + iSipServer + ", iSipAccount=" + iSipAccount + ", iSipPassword=" + iSipPassword + ", iStunServer=" + iStunServer + ", iSipPort=" + iSipPort + ", iEnableICE=" + iEnableICE + ", sipCodecList=" + sipCodecList + "]";
	}
}

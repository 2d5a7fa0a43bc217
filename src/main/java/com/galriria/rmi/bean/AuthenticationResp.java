/*
 * Collects what a login reply supplies: the result code, user id, session key and mobile. It also
 * holds nested Config, Phone and Chat groups, which are created empty with the object. toString
 * joins the nested groups' own toString output into one summary line.
 */
package com.galriria.rmi.bean;

import com.galriria.entity.SipCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AuthenticationResp {

	public int iResult = -1;
	public int iUserID = -1;
	public String iSessionKey;
	public String iMobile;
	public Config iConfig = new Config();
	public Phone iPhone = new Phone();
	public Chat iChat = new Chat();
	
	/**
	 * The top-level iMobile string is left out of this summary.
	 */
	@Override
	public String toString() {
		return "AuthenticationResp [iResult=" + iResult + ", iUserID=" + iUserID + ", iSessionKey=" + iSessionKey + ", iConfig=" + iConfig + ", iPhone=" + iPhone + ", iChat=" + iChat + "]";
	}
	
	/**
	 * Static, so it can be built without an AuthenticationResp. Most flags are Boolean and start
	 * null, which keeps an absent setting apart from false. iSmsSignature instead starts as an
	 * empty string.
	 */
	public static class Config {
		public String iServicePhone = null;
		public Boolean iUninstallable = null;
		public Boolean iSetStartupAutorun = null;
		public Boolean iForceStartupAutorun = null;
		public Boolean iSetCallerNumber = null;
		public Boolean iSetCallerDisplay = null;
		public Boolean iEnableSignIn = null;
		public String iPreferentialInfo = null;
		public String iUserRecommend = null;
		public String iSmsSignature = "";
		public String iDefaultNumber = null;
		public String iVerified = null;
		public String iServiceTime = null;
		public Boolean iDisplayCallerFlag = null;
		public Boolean iVerifiedCallerFlag = null;
		public Boolean iEnableIntegralWall = null;
		public Boolean iEnableReviewing = null;
		/**
		 * Maps string keys to string values and is created empty with each Config.
		 */
		public Map <String, String> iMobile = new HashMap <String, String>();
		
		/**
		 * Holds three optional strings per mobile entry, all null by default.
		 */
		public static class Mobile {
			public String iNumber = null;
			public String iVerified = null;
			public String iMobile = null;
		}
		
		@Override
		public String toString() {
			return "Config [iServicePhone=" + iServicePhone + ", iUninstallable=" + iUninstallable + ", iSetStartupAutorun=" + iSetStartupAutorun + ", iForceStartupAutorun=" + iForceStartupAutorun + ", iSetCallerNumber=" + iSetCallerNumber + ", iSetCallerDisplay=" + iSetCallerDisplay + ", iEnableSignIn=" + iEnableSignIn + ", iPreferentialInfo=" + iPreferentialInfo + ", iUserRecommend=" + iUserRecommend + ", iSmsSignature=" + iSmsSignature + ", iDefaultNumber=" + iDefaultNumber + ", iVerified=" + iVerified + ", iServiceTime=" + iServiceTime + ", iDisplayCallerFlag=" + iDisplayCallerFlag + ", iVerifiedCallerFlag=" + iVerifiedCallerFlag + ", iEnableIntegralWall=" + iEnableIntegralWall + ", iEnableReviewing=" + iEnableReviewing + ", iMobile=" + iMobile + "]";
		}
	}

	/**
	 * Holds SIP connection settings. iSipPort stays 0, and iEnableICE uses 0 as its default int
	 * flag until a reply sets them.
	 */
	public static class Phone {
		public String iSipServer = null;
		public String iSipAccount = null;
		public String iSipPassword = null;
		public String iStunServer;
		public int iSipPort;
		public int iEnableICE = 0;
		/**
		 * Starts empty. Its printed form comes from ArrayList, which prints each SipCodec through
		 * its own toString.
		 */
		public ArrayList <SipCodec> sipCodecList = new ArrayList <SipCodec>();

		@Override
		public String toString() {
			return "Phone [iSipServer=" + iSipServer + ", iSipAccount=" + iSipAccount + ", iSipPassword=" + iSipPassword + ", iStunServer=" + iStunServer + ", iSipPort=" + iSipPort + ", iEnableICE=" + iEnableICE + ", sipCodecList=" + sipCodecList + "]";
		}
	}

	/**
	 * Holds chat server settings. SSL and zip are int flags defaulting to 0, and the port defaults
	 * to 5222.
	 */
	public static class Chat {
		public String iIMAccount = null;
		public String iIMServer = null;
		public String iIMPassword = null;
		public String iIMDomain = null;
		public int iIMEnableSSL = 0;
		public int iIMEnableZip = 0;
		public int iIMPort = 5222;
		
		@Override
		public String toString() {
			return "Chat [iIMAccount=" + iIMAccount + ", iIMServer=" + iIMServer + ", iIMPassword=" + iIMPassword + ", iIMDomain=" + iIMDomain + ", iIMEnableSSL=" + iIMEnableSSL + ", iIMEnableZip=" + iIMEnableZip + ", iIMPort=" + iIMPort + "]";
		}
	}
}

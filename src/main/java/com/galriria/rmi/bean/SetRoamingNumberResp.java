/*
 * Holds a code starting at -1, a default number, and a string map created empty. Mobile pairs a
 * number with a verified string.
 */
package com.galriria.rmi.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置回拨号码响应
 */
public class SetRoamingNumberResp {

	public int iCode = -1;
	
	public String iDefaultNumber = null;
	public Map <String, String> iMobile = new HashMap <String, String>();

	public static class Mobile {
		public String iNumber = null;
		public String iVerified = null;
	}
}

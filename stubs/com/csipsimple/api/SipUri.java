/*
 * Stand-in for the csipsimple SIP uri helpers: encoding a user part and reading the user part of a
 * contact such as "Name" <sip:13800000000@example.org>.
 */
package com.csipsimple.api;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipUri {

	/** Characters RFC 3261 allows unescaped in a user part (unreserved and user-unreserved). */
	private static final String USER_ALLOWED = "-_.!~*'()&=+$,;?/";

	private static final Pattern SIP_USER = Pattern.compile("sips?:([^@>;]*)@");

	private static final Pattern PHONE_NUMBER = Pattern.compile("^\\+?[0-9]+$");

	/**
	 * The parts of one contact the app reads; "" when absent.
	 */
	public static class ParsedSipContactInfos {
		public String userName = "";
	}

	public static String encodeUser(String user) {
		return Uri.encode(user, USER_ALLOWED);
	}

	public static ParsedSipContactInfos parseSipContact(String sipContact) {
		ParsedSipContactInfos infos = new ParsedSipContactInfos();
		Matcher m = SIP_USER.matcher(sipContact == null ? "" : sipContact);
		if (m.find()) {
			infos.userName = Uri.decode(m.group(1));
		}
		return infos;
	}

	/**
	 * The user part when it is a phone number (digits, with an optional leading +), else null.
	 */
	public static String getPhoneNumber(ParsedSipContactInfos infos) {
		return PHONE_NUMBER.matcher(infos.userName).matches() ? infos.userName : null;
	}
}

/*
 * Stand-in for the csipsimple SIP uri helpers: encoding a user part and reading a contact such as
 * "Name" <sip:13800000000@example.org>.
 */
package com.csipsimple.api;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipUri {

	/** Characters RFC 3261 allows unescaped in a user part (unreserved and user-unreserved). */
	private static final String USER_ALLOWED = "-_.!~*'()&=+$,;?/";

	private static final Pattern SIP_CONTACT = Pattern.compile(
			"^\\s*(?:\"?([^\"<]*?)\"?\\s*)?<?(sips?):(?:([^@>;]*)@)?([^>;]*)[^>]*>?\\s*$");

	private static final Pattern PHONE_NUMBER = Pattern.compile("^\\+?[0-9]+$");

	/**
	 * The parts of one contact; fields are "" when absent.
	 */
	public static class ParsedSipContactInfos {
		public String displayName = "";
		public String scheme = "";
		public String userName = "";
		public String domain = "";
	}

	public static String encodeUser(String user) {
		return Uri.encode(user, USER_ALLOWED);
	}

	public static ParsedSipContactInfos parseSipContact(String sipContact) {
		ParsedSipContactInfos infos = new ParsedSipContactInfos();
		if (TextUtils.isEmpty(sipContact)) {
			return infos;
		}
		Matcher m = SIP_CONTACT.matcher(sipContact);
		if (m.matches()) {
			infos.displayName = m.group(1) == null ? "" : m.group(1).trim();
			infos.scheme = m.group(2);
			infos.userName = m.group(3) == null ? "" : Uri.decode(m.group(3));
			infos.domain = m.group(4) == null ? "" : m.group(4).trim();
		}
		return infos;
	}

	/**
	 * The user part when it is a phone number (digits, with an optional leading +), else null.
	 */
	public static String getPhoneNumber(ParsedSipContactInfos infos) {
		if (infos == null || !PHONE_NUMBER.matcher(infos.userName).matches()) {
			return null;
		}
		return infos.userName;
	}
}

package com.galriria.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ellefen.utils.sip.SipAccountStatus;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.CallbackActivity;
import hk.com.misalin.sip.SipOutCallActivity;

/**
 * The number rules of the app and its ways to place a call.
 * <p>
 * Number forms used by the app: a mainland number in domestic form ("13800000000", landline
 * "0105551234"), any other number in international form with "00" and its country code
 * ("0085291234567"; a "+" from the phone book is turned into "00" before it gets here).
 */
public class PhoneUtil {

	/** The international call prefix and the mainland country code */
	private static final String CHINA_PREFIX = "0086";

	/** IP long-distance dialling prefixes (China Mobile, China Unicom, China Telecom) */
	private static final String[] IP_PREFIXES = { "17951", "12593", "17911", "10193", "17909" };

	/**
	 * Whether the text can stand as a user's number, as typed on the login, register and
	 * password screens (before the country code is put in front), as stored in
	 * GlobalVariable.Mobile and as a roaming number. Digits only, and by its first digits:
	 * <ul>
	 * <li>"00": an international number, "00" and 6 to 15 more digits;</li>
	 * <li>"0": a mainland number with its trunk zero (landline with area code, or "0" and a
	 * mobile number), 10 to 12 digits;</li>
	 * <li>"1": a mainland mobile number, exactly 11 digits;</li>
	 * <li>2 to 9: a local number of another country, to get its country code in front, 6 to 12
	 * digits.</li>
	 * </ul>
	 */
	public static boolean isValidNumber(String number) {
		if (StringUtil.isEmpty(number) || !number.matches("[0-9]+")) {
			return false;
		}
		int len = number.length();
		if (number.startsWith("00")) {
			return len >= 8 && len <= 17;
		} else if (number.startsWith("0")) {
			return len >= 10 && len <= 12;
		} else if (number.startsWith("1")) {
			return len == 11;
		}
		return len >= 6 && len <= 12;
	}

	/**
	 * Whether a phone book or call log number is a number that can be dialled and listed: 3 to
	 * 20 digits, so service numbers such as "10086" count, while a hidden caller ("-1", "-2"), an
	 * empty number or one with letters, '*' or '#' does not.
	 */
	public static boolean isValidTelnum(String number) {
		return number != null && number.matches("[0-9]{3,20}");
	}

	/**
	 * Whether the number is a mainland China mobile number (the numbers SMS reach in the
	 * mainland): "1", a second digit 3 to 9, and 9 more digits, either bare or after a "+86",
	 * "0086" or "86" prefix, e.g. "13800000000" or "+8613800000000" (as the SIM may report
	 * it); an international or landline number is not one.
	 */
	public static boolean isChinaMobile(String number) {
		if (number == null) {
			return false;
		}
		String n = number.trim();
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith(CHINA_PREFIX)) {
			n = n.substring(4);
		} else if (n.startsWith("86") && n.length() == 13) {
			n = n.substring(2);
		}
		return n.matches("1[3-9][0-9]{9}");
	}

	/**
	 * Whether a phone book number is a mobile number that can take an SMS invitation: a mainland
	 * mobile number, with or without the country code (see isChinaMobile).
	 */
	public static boolean isMobileNumber(String number) {
		return isChinaMobile(number);
	}

	/**
	 * Whether the number, in full international form ("0086" and the number, as the login,
	 * register, password and roaming screens build it), is one the service does not take: a
	 * mainland mobile number of the virtual operators' segments 170 and 171, whose numbers are
	 * resold and cannot be bound to an account ("008617012345678"). A landline such as
	 * "0086105551234" (Beijing, 010) is not peculiar.
	 */
	public static boolean isPeculiarNumber(String number) {
		if (number == null || !number.startsWith(CHINA_PREFIX)) {
			return false;
		}
		String n = number.substring(CHINA_PREFIX.length());
		return n.length() == 11 && (n.startsWith("170") || n.startsWith("171"));
	}

	/**
	 * The number without an IP long-distance prefix (17951, 12593, 17911, 10193, 17909) and
	 * without the mainland country code ("+86", "0086", or "86" before a mobile number), so it
	 * can be matched against the end of a phone book number: "1795113800000000" and
	 * "008613800000000" both give "13800000000". Other numbers come back as they are.
	 */
	public static String removePrefixForPhoneNumber(Context context, String number) {
		if (number == null) {
			return null;
		}
		String n = number.trim();
		for (String prefix : IP_PREFIXES) {
			if (n.startsWith(prefix) && n.length() > prefix.length() + 6) {
				n = n.substring(prefix.length());
				break;
			}
		}
		if (n.startsWith("+86") && n.length() > 3) {
			n = n.substring(3);
		} else if (n.startsWith(CHINA_PREFIX) && n.length() > 4) {
			n = n.substring(4);
		} else if (n.startsWith("86") && n.length() == 13 && isChinaMobile(n.substring(2))) {
			n = n.substring(2);
		}
		return n;
	}

	/**
	 * The mobile country code of an IMSI (its first 3 digits, "460" for China); "" if there is
	 * no IMSI.
	 */
	public static String getMCC(String imsi) {
		if (imsi == null || imsi.length() < 3) {
			return "";
		}
		return imsi.substring(0, 3);
	}

	/**
	 * The mobile network code of an IMSI (its 4th and 5th digits, "00" for China Mobile); "" if
	 * there is no IMSI.
	 */
	public static String getMNC(String imsi) {
		if (imsi == null || imsi.length() < 5) {
			return "";
		}
		return imsi.substring(3, 5);
	}

	/**
	 * Dials the number with the phone's own dialler (a normal operator call).
	 */
	public static void callByPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Calls the number through the call-back screen, which asks the server to call both
	 * ends.
	 */
	public static void callBack(Context context, String number, String name) {
		Intent intent = new Intent(CallbackActivity.ACTION_SOFT_DIAL);
		intent.setClass(context, CallbackActivity.class);
		intent.putExtra("telnum", number);
		intent.putExtra("name", name);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Calls the number the app's way ("SaveCall"): a direct (SIP) call where canDirectCall allows
	 * it, else a call-back. An empty number does nothing.
	 */
	public static void saveCall(Context context, String number, String name) {
		if (StringUtil.isEmpty(number)) {
			return;
		}
		if (canDirectCall(context)) {
			Intent intent = new Intent(context, SipOutCallActivity.class);
			intent.putExtra("telnum", number);
			intent.putExtra("name", name);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} else {
			callBack(context, number, name);
		}
	}

	/**
	 * The app supports SIP and SipAccountStatus allows a SIP call: the networks chosen on
	 * CallTypeSetActivity (automatic: wifi or 4G) and a registered account.
	 */
	private static boolean canDirectCall(Context context) {
		return GlobalVariable.SupportSip == 1 && SipAccountStatus.getSipAccountStatus().getSipCallState() == 0;
	}

}

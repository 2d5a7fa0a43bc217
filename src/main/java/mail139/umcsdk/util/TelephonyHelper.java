package mail139.umcsdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM and device identifiers, "" for any the device does not give (none, or not allowed).
 */
public class TelephonyHelper {

	private Context context;

	private TelephonyHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * A helper for the context's application (none is kept between calls, so a new application
	 * is never served an old one's context).
	 */
	public static TelephonyHelper getInstance(Context context) {
		return new TelephonyHelper(context);
	}

	/** The IMSI. */
	public String getSubscriberId() {
		try {
			return nullToEmpty(getManager().getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The IMEI. */
	public String getDeviceId() {
		try {
			return nullToEmpty(getManager().getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The SIM's own phone number. */
	public String getLine1Number() {
		try {
			return nullToEmpty(getManager().getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}

	private TelephonyManager getManager() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}

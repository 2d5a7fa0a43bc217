package mail139.umcsdk.util;

import android.content.Context;

/**
 * The SIM the login manager signs in, "" for what the device does not give.
 */
public class PhoneInfo {

	private TelephonyHelper telephony;

	private PhoneInfo(Context context) {
		telephony = TelephonyHelper.getInstance(context);
	}

	/**
	 * A helper for the context's application (none is kept between calls, so a new application
	 * is never served an old one's context).
	 */
	public static PhoneInfo getInstance(Context context) {
		return new PhoneInfo(context);
	}

	/** The IMSI, "" without a readable SIM. */
	public String getSubscriberId() {
		return telephony.getSubscriberId();
	}
}

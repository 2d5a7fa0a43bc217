package mail139.umcsdk.util;

import android.content.Context;

/**
 * What the sign-in keeps on the device (e.g. the token of a SIM signed in by SMS, under "KEY_IMSI"
 * plus its IMSI), in the shared preferences file "umc_account".
 */
public class AccountStore {

	private static final String PREFS_NAME = "umc_account";
	private static final AccountStore INSTANCE = new AccountStore();

	public static AccountStore getInstance() {
		return INSTANCE;
	}

	/**
	 * The stored value, "" when there is none.
	 */
	public String getValue(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public void putValue(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}

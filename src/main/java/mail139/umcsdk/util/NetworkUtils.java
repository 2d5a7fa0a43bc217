package mail139.umcsdk.util;

import android.content.Context;

/**
 * Network checks for the sign-in pages.
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return DeviceIdGenerator.isNetworkAvailable(context);
	}
}

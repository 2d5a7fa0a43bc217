package mail139.umcsdk.util;

import android.util.Base64;

/**
 * Base64 encoding of bytes to a string; flags as android.util.Base64 (2 = no line wrap).
 */
public class Base64Util {

	public static String encode(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}

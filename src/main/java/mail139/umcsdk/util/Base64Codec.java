package mail139.umcsdk.util;

import android.util.Base64;

/**
 * Base64 encoding of bytes to bytes; flags as android.util.Base64 (2 = no line wrap).
 */
public class Base64Codec {

	public static byte[] encode(byte[] input, int flags) {
		return Base64.encode(input, flags);
	}
}

package mail139.umcsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The host app as the sign-in server identifies it: its package name and the MD5 of its signing
 * certificate.
 */
public class AppInfo {

	private Context context;

	private AppInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * A helper for the context's application (none is kept between calls, so a new application
	 * is never served an old one's context).
	 */
	public static AppInfo getInstance(Context context) {
		return new AppInfo(context);
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	/**
	 * Lower-case hex MD5 of the first signing certificate, "" when the app has none.
	 */
	@SuppressWarnings("deprecation")
	public String getSignatureMd5() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			UmcLogger.logError("AppInfo", "getSignatureMd5: " + e);
			return "";
		}
	}
}

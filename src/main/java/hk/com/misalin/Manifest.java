package hk.com.misalin;

/** Manifest class */
public final class Manifest {
	/** Manifest.permission class */
	public static final class permission {
		/** Allows an application to use SIP service. */
		public static final String USE_SIP = "android.permission.USE_SIP";

		/** Allows an application to use configure SIP account. */
		public static final String CONFIGURE_SIP = "android.permission.CONFIGURE_SIP";
	}
}

/*
 * Static wrappers over android.util.Log, controlled by one static flag that is on by default.
 * setDebugEnabled is an instance method but changes that static flag, so it affects every caller
 * of the static log methods.
 */
package mail139.umcsdk.util;

import android.util.Log;

public class UmcLogger {
	public static boolean debugEnabled = true;
	/**
	 * Eagerly created singleton; all of its state is the static debugEnabled flag.
	 */
	public static final UmcLogger INSTANCE = new UmcLogger();
	
	public static UmcLogger getInstance()
	{
		return INSTANCE;
	}
	
	public void setDebugEnabled(boolean enabled)
	{
		debugEnabled = enabled;
	}
	
	public static final void logError(String tag, String msg) {
		if (debugEnabled) {
			Log.e(tag, msg);
		}
	}

	public static final void logDebug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}
	
	public static final void logInfo(String tag, String msg) {
		if (debugEnabled) {
			Log.i(tag, msg);
		}
	}
}

package hk.com.misalin;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * App state helpers.
 */
public class ApplicationUtils {

	/**
	 * Whether the app of packageName runs in the foreground now: a process of it (its main one
	 * is named after the package) has foreground importance.
	 */
	public static boolean isApplicationRunningForeground(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo process : processes) {
			if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& (process.processName.equals(packageName)
							|| process.processName.startsWith(packageName + ":"))) {
				return true;
			}
		}
		return false;
	}
}

package com.galriria.common.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Common helpers: text-to-value conversions for the server's attribute text, screen units, soft
 * keypad, progress dialogs, lists kept in SharedPreferences, and app and device state.
 */
public class Tools {
	/** Separates an entry's key and value in the stored lists, e.g. "day‖sign" */
	private static final String ENTRY_SEPARATOR = "‖";

	private static KeyguardManager.KeyguardLock mKeyguardLock = null;

	/* ---------- text to values ---------- */

	/**
	 * null gives "", any other text is returned as it is.
	 */
	public static String nullToString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * A flag of the server's text: true for "true" (any case) or "1", false for anything else,
	 * null included.
	 */
	public static boolean nullToBoolean(String str) {
		if (str == null) {
			return false;
		}
		String s = str.trim();
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	/**
	 * The whole number in the text, blanks around it ignored; 0 for null, empty or malformed
	 * text ("12" gives 12, " 7\n" gives 7, "", "abc" and "1.5" give 0).
	 */
	public static int stringToInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * As stringToInt, for a long.
	 */
	public static long stringToLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * As stringToInt, for a byte (out of range gives 0 too).
	 */
	public static byte stringToByte(String str) {
		try {
			return Byte.parseByte(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The number in the text, blanks around it ignored; 0 for null, empty or malformed text
	 * ("0.15" gives 0.15).
	 */
	public static double stringToDouble(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The date in the text by the SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss"; null
	 * for null or malformed text (DateUtil.stringToDate).
	 */
	public static Date stringToDate(String str, String pattern) {
		return DateUtil.stringToDate(str, pattern);
	}

	/**
	 * To DBC case (half-width): full-width forms and the ideographic space become their ASCII
	 * forms ("１２３，ＡＢＣ" gives "123,ABC"); other characters stay. null stays null.
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/**
	 * A call's duration: seconds as "mm:ss", or "h:mm:ss" from one hour on (65 gives "01:05", 3725 gives
	 * "1:02:05").
	 */
	public static String getCallTimeText(int seconds) {
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	public static byte[] copyOfRange(byte[] original, int from, int to) {
		return Arrays.copyOfRange(original, from, to);
	}

	/* ---------- screen ---------- */

	/**
	 * dp to whole pixels for this screen (rounded).
	 */
	public static int convertDIP2PX(Context context, double dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * sp to whole pixels for this screen and font scale (rounded).
	 */
	public static int convertSP2PX(Context context, double sp) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	public static int getDensityDPI(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * The height of the system status bar in pixels, 0 if the system does not say.
	 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * Measures a view that is not laid out yet, so getMeasuredWidth/Height can be read: its
	 * layout width is taken as given, its height exactly if fixed, else unbounded.
	 */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/* ---------- soft keypad and dialogs ---------- */

	public static void hideSoftKeypad(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyPad(View view, Context context) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Shows a progress dialog (as ProgressDialog.show) and returns it, for closeProgress.
	 */
	public static ProgressDialog showProgress(Context context, String title, String message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	/**
	 * Closes a dialog of showProgress if there is one and it still shows.
	 */
	public static void closeProgress(ProgressDialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			// the window is already gone with its activity
		}
	}

	/* ---------- lists in SharedPreferences ---------- */

	/**
	 * Stores the list under key as one text (a JSON array of each entry's toString()), so
	 * getString(key, null) tells whether a list is stored. Returns the editor; the caller commits.
	 */
	public static SharedPreferences.Editor putStringList(SharedPreferences.Editor editor,
			String key, List<?> list) {
		JSONArray array = new JSONArray();
		for (Object item : list) {
			array.put(String.valueOf(item));
		}
		editor.putString(key, array.toString());
		return editor;
	}

	/**
	 * The list putStringList stored under key; an empty list if there is none.
	 */
	public static List<String> getStringList(SharedPreferences sp, String key) {
		List<String> list = new ArrayList<String>();
		String text = sp.getString(key, null);
		if (text != null) {
			try {
				JSONArray array = new JSONArray(text);
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
			} catch (Exception e) {
				LogUtil.e("getStringList " + key + ":" + e.toString());
			}
		}
		return list;
	}

	/**
	 * The list putStringList stored under key, read as a map: each entry "key‖value" (as
	 * ViewMonthSignResp.Info prints "day‖sign") gives one pair, in the stored order; entries
	 * without "‖" are left out.
	 */
	public static Map<String, String> getStringMap(SharedPreferences sp, String key) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String entry : getStringList(sp, key)) {
			int pos = entry.indexOf(ENTRY_SEPARATOR);
			if (pos >= 0) {
				map.put(entry.substring(0, pos), entry.substring(pos + ENTRY_SEPARATOR.length()));
			}
		}
		return map;
	}

	/* ---------- app and device state ---------- */

	/**
	 * The value of an application meta-data entry of the manifest as text (numbers too), null if
	 * there is none.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (Exception e) {
			LogUtil.e("getMetaData " + key + ":" + e.toString());
		}
		return null;
	}

	/**
	 * The name of the process this code runs in (the package name for the main process), null if
	 * the system does not list it.
	 */
	public static String getCurProcessName(Context context) {
		int pid = Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		}
		return null;
	}

	/**
	 * Whether this app has a screen in front: its main process has foreground importance.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (RunningAppProcessInfo process : processes) {
			if (process.processName.equals(packageName)
					&& process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the SD card (external storage) is mounted for reading and writing.
	 */
	public static boolean isCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Whether the active network is a connected wifi (or ethernet), as NetworkUtil.getNetworkType
	 * tells it.
	 */
	public static boolean isWifiActive(Context context) {
		return NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_TYPE_WIFI;
	}

	/**
	 * Whether the database has a table of that name.
	 */
	public static boolean tableIsExist(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select count(*) from sqlite_master where type = 'table' and name = ?",
					new String[] { tableName });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Turns the system lock screen off while the app's own gesture lock is on (lockOn true), and
	 * back on when it is off, so only one lock screen shows.
	 */
	public static void DisableSystemKeyguard(Context context, boolean lockOn) {
		try {
			if (mKeyguardLock == null) {
				KeyguardManager km = (KeyguardManager) context.getApplicationContext()
						.getSystemService(Context.KEYGUARD_SERVICE);
				mKeyguardLock = km.newKeyguardLock("SaveCallLock");
			}
			if (lockOn) {
				mKeyguardLock.disableKeyguard();
			} else {
				mKeyguardLock.reenableKeyguard();
			}
		} catch (Exception e) {
			LogUtil.e("DisableSystemKeyguard:" + e.toString());
		}
	}

	/**
	 * Asks the launcher for a home screen shortcut that starts this app, with the
	 * name and icon given, once (no duplicate).
	 */
	public static void addShortcut(Context context, String name, int iconResId) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconResId));
		context.sendBroadcast(shortcut);
	}
}

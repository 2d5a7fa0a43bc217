package com.galriria.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.galriria.helper.GlobalVariable;

/**
 * Short toasts from a text or a string resource, at the default place, at
 * the bottom, or at a given gravity and offset.
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param gravity a Gravity value, e.g. Gravity.BOTTOM (80)
	 */
	public static void show(Context context, String text, int gravity) {
		show(context, text, gravity, 0, 0);
	}

	public static void show(Context context, String text, int gravity, int xOffset, int yOffset) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	public static void show(Context context, int resId, int gravity, int xOffset, int yOffset) {
		show(context, context.getString(resId), gravity, xOffset, yOffset);
	}

	/**
	 * At the bottom of the screen.
	 */
	public static void showBottom(Context context, String text) {
		show(context, text, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * A toast for developers: shown only in a test build (GlobalVariable.RELEASE false), and only
	 * logged in a release build.
	 */
	public static void debugApp(Context context, String text) {
		LogUtil.writeLog(text);
		if (!GlobalVariable.RELEASE) {
			show(context, text);
		}
	}
}

package com.galriria.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.galriria.helper.GlobalVariable;

/**
 * Short toasts from a text or a string resource, at the default place, at
 * the bottom, or at a given gravity and offset. Callers call from any thread (login and
 * registration threads among them): the toast is shown on the main thread.
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		show(context, text, 0, 0, 0);
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	/**
	 * @param gravity a Gravity value, e.g. Gravity.BOTTOM (80)
	 */
	public static void show(Context context, String text, int gravity) {
		show(context, text, gravity, 0, 0);
	}

	public static void show(final Context context, final String text, final int gravity, final int xOffset,
			final int yOffset) {
		Runnable toast = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				if (gravity != 0) {
					toast.setGravity(gravity, xOffset, yOffset);
				}
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			new Handler(Looper.getMainLooper()).post(toast);
		}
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

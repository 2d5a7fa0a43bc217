/*
 * Turns a class name string into an Intent for that Activity and can start it.
 * getIntentFromClassName loads the class, checks that it extends Activity, and returns null after
 * logging when the class is missing or is not an Activity; startActivity starts the Intent only
 * when it is non-null.
 */
package com.galriria.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 跳转到制定类名的Activity的工具类
 * 
 */
public class ActivityUtils {
	/**
	 * 跳转到制定类名的Activity
	 * 
	 * @param className
	 */
	public static void startActivity(String className, Context context) {
		Intent intent = getIntentFromClassName(context, className);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * 根据类名获取Intent对象
	 * 
	 * @param context
	 * @param className
	 * @return
	 */
	public static Intent getIntentFromClassName(Context context, String className) {
		Intent intent = null;
		Class<?> activityClass = null;
		try {
			// Passing false loads the class without running its static initialisers, and this
			// class's own loader does the lookup.
			activityClass = Class.forName(className, false, ActivityUtils.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (activityClass == null) {
			LogUtil.e("跳转到制定的类名出错，请检查类名：" + className);
		} else {
			try {
				// The type is tested without initialising the class or running any constructor.
				if (Activity.class.isAssignableFrom(activityClass)) {
					intent = new Intent(context, activityClass);
				} else {
					LogUtil.e("请输入一个服务器传过来的类名不是一个Activity：" + className);
				}
			} catch (Exception e) {
				LogUtil.e("跳转Activity异常" + e.toString());
				e.printStackTrace();
			}
		}

		return intent;
	}

}

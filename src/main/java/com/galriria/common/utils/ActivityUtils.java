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
		// A null intent means the lookup already logged the error; nothing is started.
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
		// Returns null when the class is missing or not an Activity, so callers must check.
		Intent intent = null;
		Class<?> activityClass = null;
		try {
			activityClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (activityClass == null) {
			LogUtil.e("跳转到制定的类名出错，请检查类名：" + className);
		} else {
			try {
				// newInstance runs the no-arg constructor only to test the type; a class without
				// one, or whose constructor throws, lands in the catch blocks and yields null.
				if (activityClass.newInstance() instanceof Activity) {
					intent = new Intent(context, activityClass);
				} else {
					LogUtil.e("请输入一个服务器传过来的类名不是一个Activity：" + className);
				}
			} catch (InstantiationException e) {
				LogUtil.e("跳转Activity异常" + e.toString());
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				LogUtil.e("跳转Activity异常" + e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				LogUtil.e("跳转Activity异常" + e.toString());
				e.printStackTrace();
			}
		}

		return intent;
	}

}

/*
 * Stand-in for the Tencent push (XG) SDK's manager. There is no push server: registering gives the
 * app a device token made on the device, and a message reaches the app only through a test's own
 * call to deliverTextMessage, which sends it as a broadcast to the app's push receiver (an
 * XGPushBaseReceiver declared in the manifest for XGPushBaseReceiver.ACTION_TEXT_MESSAGE).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

	/**
	 * Registers the app for push. The callback hears of it at once, with the token as data.
	 */
	public static void registerPush(Context context, XGIOperateCallback callback) {
		String token = XGPushConfig.getToken(context);
		if (token.length() == 0) {
			token = UUID.randomUUID().toString().replace("-", "");
			XGPushConfig.setToken(context, token);
		}
		callback.onSuccess(token, 0);
	}

	/**
	 * Delivers a text message with this content to the registered app, as the push server would.
	 * Returns false, delivering nothing, while the app has not registered.
	 */
	public static boolean deliverTextMessage(Context context, String content) {
		if (XGPushConfig.getToken(context).length() == 0) {
			return false;
		}
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_TEXT_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
		context.sendBroadcast(intent);
		return true;
	}
}

/*
 * Posts a sign-in reminder notification each time the receiver gets a broadcast; tapping the
 * notification opens SignInActivity.
 */
package com.galriria.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import hk.com.misalin.R;
import hk.com.misalin.SignInActivity;

/**
 * 接收闹钟发出的广播
 * */
public class SignReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//接受广播发出通知
		sendNatification(context);
	}

	private void sendNatification(Context context) {
		Resources res=context.getResources();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context,SignInActivity.class);
		// FLAG_UPDATE_CURRENT with request code 0 keeps a single pending intent for the sign
		// screen.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification noti = new Notification(R.drawable.ic_launcher, res.getString(R.string.sign_notify_title), System.currentTimeMillis());
		noti.setLatestEventInfo(context, res.getString(R.string.sign_notify_title),res.getString(R.string.sign_notify_content), pi);
		noti.defaults = Notification.DEFAULT_SOUND;
		//该消息不能被清除
		noti.flags = Notification.FLAG_NO_CLEAR;
		Log.i("info","sendNatification");
		// Using the title resource id as the notification id makes each new reminder replace the
		// previous one.
		manager.notify(R.string.sign_notify_title, noti);
	}

}

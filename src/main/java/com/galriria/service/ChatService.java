/*
 * Keeps the chat connection and chat notifications in a long-running started service, which
 * publishes itself through a static instance so other code can reach it. On creation it waits for
 * GetSubscribeHelper to finish loading. Then it logs into IM if the network is up and IM is valid,
 * and only after that registers a connectivity receiver that reconnects or disconnects as the
 * network comes and goes. The ASmackHelper is created lazily on first use and the UploadManager
 * only on request. onDestroy disconnects and releases both, unregisters the receiver and clears
 * the instance. showNotification builds a ChatEntity from an incoming message and posts a
 * notification that opens the chat screen.
 */
package com.galriria.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.db.ContactsDB;
import com.galriria.entity.ChatEntity;
import com.galriria.entity.MessageEntity;
import com.galriria.entity.ServiceMessageContent;
import com.galriria.entity.UserInfo;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.ASmackHelper;
import com.galriria.helper.ChatDataCenter;
import com.galriria.helper.GetSubscribeHelper;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.UploadManager;

import hk.com.misalin.ChatActivity;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

/**
 * 聊天相关的操作都放到这个Service中
 */
public class ChatService extends Service {
	private ASmackHelper aSmackHelper;
	// 上传管理
	private UploadManager uploadManager;

	// 网络变化的监听
	private static NetworkChangeReceiver networkChangeReceiver;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
	 * is not alive; callers must check for null.
	 */
	private static ChatService instance = null;

	public static ChatService getInstance() {
		return instance;
	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// Login and receiver registration both wait for this callback; until it fires,
		// networkChangeReceiver stays null and onDestroy skips unregistering.
		new GetSubscribeHelper(this, new GetSubscribeHelper.GetDataListener() {

			@Override
			public void getDataComplete() {
				if (NetworkUtil.isNetworkAvailable()
						&& ChatDataCenter.getChatDataCenter().isValidIM()) {
					getASmackHelper().connectAndLogin();
				}

				// 注册网络连接的变化
				networkChangeReceiver = new NetworkChangeReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(networkChangeReceiver, filter);
			}
		});

		LogUtil.writeLog("onCreate--ChatService hashCode:" + this.hashCode());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogUtil.writeLog("onStartCommand--ChatService");
		// START_STICKY表示Service运行的进程被Android系统强制杀掉之后，
		// Android系统会将该Service依然设置为started状态（即运行状态），但是不再保存 onStartCommand方法传入的intent对象
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.writeLog("onDestroy--ChatService hashCode:" + this.hashCode());

		// Disconnect comes before destroy, and the field is then nulled so that a later
		// getASmackHelper call builds a fresh helper.
		if (aSmackHelper != null) {
			aSmackHelper.disConnect();
			aSmackHelper.destroy();
			aSmackHelper = null;
		}

		if (networkChangeReceiver != null) {
			unregisterReceiver(networkChangeReceiver);
			networkChangeReceiver = null;
		}

		if (uploadManager != null) {
			uploadManager.stopAllUpload();
			uploadManager = null;
		}

		instance = null;
	}

	/**
	 * Creates the helper on the first call and returns that same one until onDestroy clears it.
	 */
	public ASmackHelper getASmackHelper() {
		if (aSmackHelper == null) {
			aSmackHelper = new ASmackHelper(this);
		}
		return aSmackHelper;
	}

	/**
	 * With nullIsNew false this returns null when no manager exists, so callers can check for one
	 * without creating it; with true it creates one on demand.
	 */
	public UploadManager getUploadManager(boolean nullIsNew) {
		if (uploadManager == null && nullIsNew) {
			uploadManager = new UploadManager(this);
		}
		return uploadManager;
	}

	public void showNotification(MessageEntity message, String title) {

		Intent notifyIntent = new Intent(this, ChatActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 组织好ChatEntity的中的数据
		ChatEntity chatEntity = new ChatEntity();
		// Partner type 1 puts partner into fullNumber, sends with type 1 and looks the contact up
		// by full number. Any other type puts partner into userNumber, looks up by user number and
		// sends with type 2.
		chatEntity.partner = message.partner;
		chatEntity.partnerType = message.partnerType;
		chatEntity.showName = title;

		ZLTContact zltContact;
		if (chatEntity.partnerType == 1) {
			chatEntity.fullNumber = chatEntity.partner;
			chatEntity.curSendType = 1;
			zltContact = ZLTContactUtil
					.getZLTContactByFullnumber(chatEntity.partner);
		} else {
			chatEntity.userNumber = chatEntity.partner;
			zltContact = ZLTContactUtil
					.getZLTContactByUserNumber(chatEntity.partner);
			chatEntity.curSendType = 2;
		}

		// A matching contact supplies fullNumber. Otherwise, unless the message type is 11 or the
		// partner type is 1, the stranger list is loaded once into SaveCallApplication.strangers.
		// The first stranger with the same userNumber then supplies fullNumber; if none matches,
		// fullNumber stays unset.
		if (zltContact != null) {
			chatEntity.fullNumber = zltContact.fullNumber;
		} else if (11 != message.messageType
				&& chatEntity.partnerType != 1) {

			if (SaveCallApplication.strangers == null) {
				SaveCallApplication.strangers = ContactsDB.getStrangers();
			}

			if (SaveCallApplication.strangers != null
					&& SaveCallApplication.strangers.size() > 0) {
				for (UserInfo ui : SaveCallApplication.strangers) {
					if (chatEntity.userNumber.equals(ui.userNumber)) {
						chatEntity.fullNumber = ui.fullNumber;
						break;
					}
				}
			}
		}

		notifyIntent.putExtra("chatEntity", chatEntity);

		PendingIntent appIntent;

		if (StringUtil.isEmpty(chatEntity.showName)) {
			// 如果没有显示的名称，则显示为“陌生人”
			chatEntity.showName = "陌生人";
		}

		// Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras, so a tap opens the most recently notified chat.
		appIntent = PendingIntent.getActivity(this, 1, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Plain content is shown through toString. Types 4, 10, 5 and 3 get a fixed description
		// string instead. Type 11 is cast to ServiceMessageContent and shows its master title.
		String content = message.content.toString();

		switch (message.messageType) {
		case 4:
			content = SaveCallApplication.appContext
					.getString(R.string.chat_desc_img);
			break;
		case 10:
			content = SaveCallApplication.appContext
					.getString(R.string.chat_desc_file);
			break;
		case 5:
			content = SaveCallApplication.appContext
					.getString(R.string.chat_desc_voice);
			break;
		case 3:
			content = SaveCallApplication.appContext
					.getString(R.string.chat_desc_shake);
			break;
		case 11:
			ServiceMessageContent smc = (ServiceMessageContent) message.content;
			content = smc.masterInfo.title;
			break;
		}

		Notification notification = new Notification();
		notification.icon = R.drawable.ic_notify;
		// The ticker uses the title argument, not the fallback name set above.
		notification.tickerText = title + ":" + content;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动取消
		notification.setLatestEventInfo(this, title, content, appIntent);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 999 makes each chat notification replace the previous one instead of
		// stacking.
		notificationManager.notify(999, notification);

		LogUtil.writeLog("发送通知");
	}

	/**
	 * 网络变化时的监听
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// On connect, IM logs in again only if the user is authorized and IM is valid. On
			// disconnect, the helper disconnects under the same condition, and stopIM runs in
			// every case.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					LogUtil.writeLog("network connected typename="
							+ info.getTypeName());

					// For mobile networks the APN from getExtraInfo is only logged.
					if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						String apn = info.getExtraInfo();
						LogUtil.writeLog("network connected apn=" + apn);
					}

					if (GlobalVariable.isAuthed()
							&& ChatDataCenter.getChatDataCenter()
									.isValidIM()) {
						getASmackHelper().connectAndLogin();
					}
				} else {
					LogUtil.writeLog("network disconnect");

					// 已经授权过了，而且已经连上IM了，才disConnect();
					if (GlobalVariable.isAuthed()
							&& ChatDataCenter.getChatDataCenter()
									.isValidIM()) {
						getASmackHelper().disConnect();
					}
					SaveCallApplication.stopIM();
				}
			}
		}

	}
}

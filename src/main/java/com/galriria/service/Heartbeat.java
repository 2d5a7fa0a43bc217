/*
 * Runs a heartbeat loop on one background thread for as long as the service lives. Each cycle asks
 * SaveCallService to resubmit pending orders and, if the user is authorized, submits an
 * ActiveSession. A success code updates the next interval, the service phone, the preferential
 * info and the recommendation in GlobalVariable, then runs each server-listed action in order. The
 * thread then sleeps for the interval and repeats. onDestroy clears iRunable and interrupts the
 * sleep so the loop exits; binding returns a MainBinder that hands out the service itself.
 */
package com.galriria.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Md5Util;
import com.galriria.common.utils.StringUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.ActiveSession;
import com.galriria.rmi.GetRoamingNumber;
import com.galriria.rmi.ReceiveMessage;
import com.galriria.rmi.bean.ActiveSessionResp;

import hk.com.misalin.MainActivity;
import hk.com.misalin.R;

/**
 * 心跳服务
 * 可以调用服器的一些接口接收侦听
 * 以及简单的消息
 * */
public class Heartbeat extends Service implements Runnable {

	private IBinder iBinder = new MainBinder();
	private static String TAG = "Heartbeat";
	private ActiveSession iActiveSession = new ActiveSession(this);
	/**
	 * 30 minutes in milliseconds: 1*30*60*1000 = 1,800,000. It is the starting interval and, in
	 * release builds, the floor.
	 */
	private static final long iDefaultActiveTime = 1*30*60*1000;
	/**
	 * Keeps the last interval the server gave, so a cycle that fails reuses it.
	 */
	private long iSleepTime = iDefaultActiveTime;

	private boolean isRuning = false;
	private boolean iRunable = true;
	private Resources res ;

	public class MainBinder extends Binder {
		public Heartbeat getService() {
			return Heartbeat.this;
		}
	}

	private Thread iThread = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return iBinder;
	}

	@Override
	public void onCreate() {
		res = this.getResources();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
		LogUtil.i("心跳服务启动");
		// Only the first start creates the thread; later start commands just log.
		if (iThread == null) {
			iThread = new Thread(this);

			iThread.start();
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// The flag is cleared before the interrupt: the interrupt ends the sleep, the exception is
		// swallowed, and the while test then sees false and exits.
		iRunable = false;
		if (iThread != null) {
			iThread.interrupt();
		}
		iThread = null;
		super.onDestroy();
	}

	@Override
	public void run() {
		LogUtil.i("心跳线程启动");
		if (!isRuning) {
			while (iRunable) {
				isRuning = true;
				// The order-resubmit request goes out on every cycle, whether or not the user is
				// authorized.
				Log.d(TAG, "Heartbeat start run.");
				
				//启动 SaveCallService获取未处理完成的订单
				startService(new Intent(this, SaveCallService.class).setAction("com.galriria.ui.telecom_order_resubmit"));

				if (!GlobalVariable.isAuthed()) {
					// 未授权则不执行任何操作
				} else {
					if (iActiveSession.doSubmit(null)) {
						ActiveSessionResp iResp = iActiveSession.getResult();
						// iNext is in seconds and is converted to milliseconds, so 600 becomes
						// 600,000.
						if (iResp.iResult.iCode == 0) {
							// 下次心跳时间
							iSleepTime = iResp.iResult.iNext * 1000;

							// 处理其它动作
							// 查看看有没有新的总机电话
							if (!StringUtil.isEmpty(iResp.iConfig.iServicePhone)) {
								GlobalVariable.iForeignServicePhone = iResp.iConfig.iServicePhone;
							}
							if (!StringUtil.isEmpty(iResp.iConfig.iPreferentialInfo)) {
								GlobalVariable.iPreferentialInfo = iResp.iConfig.iPreferentialInfo;
							
								// The MD5 of the text is compared, ignoring case, with the one
								// kept from the last notification, so the same offer is announced
								// only once. A changed text stores the new digest and notifies.
								String tmpPreferentialMd5 = Md5Util.toMd5(GlobalVariable.iPreferentialInfo);
								LogUtil.i("这次取回来的优惠信息的MD5"+tmpPreferentialMd5);
								LogUtil.i("这次取回来的优惠信息"+ GlobalVariable.iPreferentialInfo);
								LogUtil.i("上次的的优惠信息的MD5"+GlobalVariable.iPreferentialMd5);

								// 获取的优惠信息如果跟上一次的不一样，那么就再通知一次，否则就忽略掉即可
								if (!tmpPreferentialMd5.equalsIgnoreCase(GlobalVariable.iPreferentialMd5)) {
									GlobalVariable.iPreferentialMd5 = tmpPreferentialMd5;
									NotificationManager nm = (NotificationManager) Heartbeat.this.getSystemService(Context.NOTIFICATION_SERVICE);
									Notification notification = new Notification();
									notification.icon = R.drawable.ic_launcher;
									notification.tickerText = GlobalVariable.iPreferentialInfo;
									notification.defaults = Notification.DEFAULT_SOUND;
									notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动取消
									Intent intent = new Intent(Heartbeat.this, MainActivity.class);
									PendingIntent pendingIntent = PendingIntent.getActivity(Heartbeat.this, 0, intent, 0);
									notification.setLatestEventInfo(Heartbeat.this, res.getString(R.string.preferential_notify), GlobalVariable.iPreferentialInfo, pendingIntent);
									// The upgrade notice below uses this same id, so the two kinds
									// of notice replace each other.
									nm.notify(R.string.preferential_notify, notification);
								}
							}
							if (!StringUtil.isEmpty(iResp.iConfig.iUserRecommend)) {
								GlobalVariable.iUserRecommend = iResp.iConfig.iUserRecommend;
								LogUtil.i("获取到的推荐信息："+iResp.iConfig.iUserRecommend);
								
							}

							// 处理其他的设置
							while (iResp.iAction.size() > 0) {
								// Actions are taken from the head of the list and removed until it
								// is empty, so each runs once in server order. Names are matched
								// ignoring case, and unknown ones are dropped.
								String active = iResp.iAction.get(0);
								iResp.iAction.remove(0);

								if (active.equalsIgnoreCase("ReceiveMessage")) {
									ReceiveMessage iReceiveMessage = new ReceiveMessage(Heartbeat.this);
									if (iReceiveMessage.doSubmit()) {
										if (iReceiveMessage.getResult().iResult.iCode == 0) {

										}
									}
								} else if (active.equalsIgnoreCase("AutoUpdate")) 
								{
									GlobalVariable.iNeedUpgradeFlag = true;
									// 确认是否低于当前时间
									long currentTime = System.currentTimeMillis();
									// The upgrade flag is set every time, but the notice shows
									// only once the current time reaches iNextUpgradeTime.
									if (currentTime >= GlobalVariable.iNextUpgradeTime) {
										String tickerText = res.getString(R.string.app_name)+res.getString(R.string.update_title);
										
										NotificationManager nm = (NotificationManager) Heartbeat.this.getSystemService(Context.NOTIFICATION_SERVICE);
										Notification notification = new Notification();
										notification.icon = R.drawable.ic_launcher;
										notification.tickerText = tickerText;
										notification.defaults = Notification.DEFAULT_SOUND;
										notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动取消
										Intent intent = new Intent(Heartbeat.this, MainActivity.class);
										PendingIntent pendingIntent = PendingIntent.getActivity(Heartbeat.this, 0, intent,0);
										notification.setLatestEventInfo(Heartbeat.this,tickerText,res.getString(R.string.update_hasnew_version), pendingIntent);
										nm.notify(R.string.preferential_notify, notification);
									}

								} else if (active.equalsIgnoreCase("GetRoamingNumber")) {
									GetRoamingNumber iGetRoamingNumber = new GetRoamingNumber(Heartbeat.this);
									if (iGetRoamingNumber.doSubmit()) {
										// A non-empty default number becomes the roaming number
										// and is saved to config at once.
										if (iGetRoamingNumber.getResult().iCode == 0) {
											// 设置漫游数据
											if (!StringUtil.isEmpty(iGetRoamingNumber.getResult().iDefaultNumber)) {
												GlobalVariable.RoamMobile = iGetRoamingNumber.getResult().iDefaultNumber;
												GlobalVariable.SaveConfig();
											}
										}

									}

								}
							}

						}
					}
				}
				// 确认睡眠时间
				try {
					// In release builds an interval below 30 minutes is raised to it; a server
					// value of 60 s still sleeps 1,800,000 ms. Other builds keep the server value.
					if(GlobalVariable.RELEASE&&iSleepTime<iDefaultActiveTime)
					{
						iSleepTime = iDefaultActiveTime;
					}
					LogUtil.i("下次心跳时间是在："+iSleepTime/1000+"秒以后");
					Thread.sleep(iSleepTime);
				} catch (InterruptedException e) {

				}

			}
			Log.d(TAG, "Heartbeat stop run.");
		}
	}
}

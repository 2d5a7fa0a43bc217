/*
 * After a successful authentication, copies the response into global settings and the SIP and chat
 * data centres, then starts the services that depend on them. All of this runs on a new thread, so
 * the caller returns at once. Most optional fields replace stored values only when present or
 * non-empty, leaving earlier values in place otherwise. A notification is posted only when the
 * preferential text's MD5 differs from the stored one. The run ends by saving config, starting the
 * heartbeat, loading account data and starting the chat and SIP services in a fixed order.
 */
package com.galriria.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.csipsimple.utils.Compatibility;
import com.csipsimple.utils.PreferencesWrapper;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Md5Util;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.rmi.bean.AuthenticationResp;
import com.ellefen.utils.sip.SipAccountHelper;

import hk.com.misalin.PreferentialNotice;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

public class UserAuthorize {
	/**
	 * 用户授权成功后处理
	 * 
	 * @param resp
	 * @param context
	 */
	public void onAuthorizeSucced(final AuthenticationResp resp,Context context) {
		// A null response does nothing.
		if (resp != null) {
			new Thread() {
				public void run() {
					// 记录登录或注册的最后时间
					GlobalVariable.lastTimeForAuth = System.currentTimeMillis();
					GlobalVariable.UserID = resp.iUserID;
					// A non-empty key is logged as a mask instead of its value.
					LogUtil.i("SessionKey是："+(StringUtil.isNotEmpty(resp.iSessionKey) ? "***" : resp.iSessionKey));
					if (StringUtil.isNotEmpty(resp.iSessionKey)) {
						GlobalVariable.SessionKey = resp.iSessionKey;
					}
					GlobalVariable.ConfigVersion = GlobalVariable.Version;
					GlobalVariable.registerInstallFlag = false;
					GlobalVariable.RoamMobile = resp.iConfig.iDefaultNumber;
					GlobalVariable.RoamMobileMap = resp.iConfig.iMobile;
					
					// Verification is looked up in the mobile map under the default number just
					// stored.
					GlobalVariable.iRoamVerify = Tools.nullToBoolean(GlobalVariable.RoamMobileMap.get(GlobalVariable.RoamMobile));
					
					LogUtil.i("号码是："+resp.iMobile);
					if (StringUtil.isNotEmpty(resp.iMobile)) {
						GlobalVariable.Mobile = resp.iMobile;
					}
					if (resp.iConfig.iVerifiedCallerFlag != null) {
						GlobalVariable.iCallerVerify = resp.iConfig.iVerifiedCallerFlag;
					}
					if (!StringUtil.isEmpty(resp.iConfig.iServicePhone)) {
						GlobalVariable.iForeignServicePhone = resp.iConfig.iServicePhone;
					}
					if (!StringUtil.isEmpty(resp.iConfig.iPreferentialInfo)) {
						GlobalVariable.iPreferentialInfo = resp.iConfig.iPreferentialInfo;
					}
					if (!StringUtil.isEmpty(resp.iConfig.iUserRecommend)) {
						GlobalVariable.iUserRecommend = resp.iConfig.iUserRecommend;
					}

					SipDataCenter sipDataCenter = SipDataCenter.getSipDataCenter();
					if (!StringUtil.isEmpty(resp.iPhone.iSipServer)) {
						sipDataCenter.setSipServer(resp.iPhone.iSipServer);
					}
					if (!StringUtil.isEmpty(resp.iPhone.iSipAccount)) {
						sipDataCenter.setSipAccount(resp.iPhone.iSipAccount);
					}
					if (!StringUtil.isEmpty(resp.iPhone.iSipPassword)) {
						sipDataCenter.setSipPassword(resp.iPhone.iSipPassword);
					}
					// The codec list is set on the application only around the codec reset and
					// cleared right after it.
					SaveCallApplication.sipCodecList = resp.iPhone.sipCodecList;
					PreferencesWrapper preferencesWrapper = new PreferencesWrapper(SaveCallApplication.appContext);
					Compatibility.resetCodecsSettings(preferencesWrapper);
					SaveCallApplication.sipCodecList = null;

					// 设置IM相关登录信息
					ChatDataCenter.getChatDataCenter().setIMInfo(
							resp.iChat.iIMServer, resp.iChat.iIMAccount,
							resp.iChat.iIMPassword, resp.iChat.iIMDomain,
							resp.iChat.iIMPort, resp.iChat.iIMEnableSSL,
							resp.iChat.iIMEnableZip);
					ChatDataCenter.getChatDataCenter().setSmsSignName(
							resp.iConfig.iSmsSignature);
					if (resp.iConfig.iDisplayCallerFlag != null) {
						GlobalVariable.iShowCaller = resp.iConfig.iDisplayCallerFlag;
					}
					if (!StringUtil.isEmpty(resp.iConfig.iServiceTime)) {
						GlobalVariable.ServiceTime = resp.iConfig.iServiceTime;
					}
					if (resp.iConfig.iEnableIntegralWall != null) {
						GlobalVariable.iEnableIntegralWall = resp.iConfig.iEnableIntegralWall;
					}
					if (resp.iConfig.iEnableReviewing != null) {
						GlobalVariable.iEnableReviewing = resp.iConfig.iEnableReviewing;
						LogUtil.i("是否正在审核"+GlobalVariable.iEnableReviewing);
					}
					
					//更新通知栏
					Resources res = context.getResources();
					String tmpPreferentialMd5 = Md5Util.toMd5(GlobalVariable.iPreferentialInfo);
					// The stored MD5 is updated before notifying, so the same text does not raise
					// a second notification during this run. The comparison ignores case.
					if (StringUtil.isNotEmpty(tmpPreferentialMd5) && !tmpPreferentialMd5.equalsIgnoreCase(GlobalVariable.iPreferentialMd5)) {
						GlobalVariable.iPreferentialMd5 = tmpPreferentialMd5;
						NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
						Notification notification = new Notification();
						notification.icon = R.drawable.ic_launcher;
						notification.tickerText = GlobalVariable.iPreferentialInfo;
						notification.defaults = Notification.DEFAULT_SOUND;
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, PreferentialNotice.class), 0);
						notification.setLatestEventInfo(context, res.getString(R.string.preferential_notify), GlobalVariable.iPreferentialInfo, pendingIntent);
						// The string resource id doubles as the notification id, so a newer notice
						// replaces the previous one.
						nm.notify(R.string.preferential_notify, notification);
						
					}
					
					// Runs only after every field above is set, so the saved config and the
					// started services see the new values.
					GlobalVariable.SaveConfig();
					GlobalVariable.StartHeatbeat();
					// 初始化基本信息
					SaveCallApplication.initBaseInfo();

					// 加载账号信息
					SaveCallApplication.loadAccountInfo();
					// 启动CHAT服务
					SaveCallApplication.startChatService();

					// Passes the raw response values even when empty, unlike the setters above,
					// which skip empty ones. The account is added before the SIP service starts.
					SipAccountHelper.add(resp.iPhone.iSipServer,
							resp.iPhone.iSipAccount, resp.iPhone.iSipPassword);
					// 启动SIP服务
					SaveCallApplication.startSipService();
				};
			}.start();

		}

	}
}

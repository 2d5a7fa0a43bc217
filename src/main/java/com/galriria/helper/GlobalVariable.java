/*
 * Holds the app's process-wide state as public static fields: server addresses, account and
 * session data, balances, device and SIM identity, feature flags and refresh timestamps.
 * Initialize must run first. It stores the Context and TelephonyManager, then calls LoadConfig to
 * restore fields through ConfigService. It then reads device identity and wipes account fields if
 * the SIM's subscriber ID differs from the saved one. Finally it sets SIP network preferences,
 * writes everything back with SaveConfig and starts the Heartbeat service only when isAuthed
 * holds. cleanUserData undoes a login by clearing account fields and stopping IM, SIP, database
 * connections and both background services.
 */
package com.galriria.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.csipsimple.api.SipConfigManager;
import com.galriria.common.utils.ApnUtil;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.db.ChatDBOpenHelper;
import com.galriria.db.ContactsDBOpenHelper;
import com.galriria.rmi.bean.Combo;
import com.galriria.rmi.bean.NoticeItemBean;
import com.galriria.rmi.bean.SubscribeBean;
import com.galriria.service.ChatService;
import com.galriria.service.Heartbeat;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.stat.StatService;
import com.ellefen.utils.sip.SipAccountHelper;

import hk.com.misalin.SaveCallApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalVariable {
	public static final int RELEASE_ENVIRONMENT = 0;
	public static final int TEST_ENVIRONMENT = 1;
	public static final int RE199_ENVIRONMENT = 199;
	public static final boolean IS_CAUGHT_EXCEPTION = false;

	public static final String SERVER_HOST = "android.callservice.example";

	/**
	 * Read by getServerUrl: RELEASE_ENVIRONMENT picks the host by Wi-Fi state, TEST_ENVIRONMENT
	 * and RE199_ENVIRONMENT pick fixed addresses, and any other value leaves the default
	 * iHttpServerUrl.
	 */
	public static int ENVIRONMENT_TYPE_PLEASE_DO_NOT_CHANGE_THIS_VELUE = RELEASE_ENVIRONMENT;
	public static boolean RELEASE = true; // 发布
	private static String RE199httpUrl = "http://203.0.113.199:8080"; // 测试
	private static String TestHttpUrl = "http://203.0.113.208:8080"; // 测试
	public static String iHttpServerUrl = "http://" + SERVER_HOST + ":8080";	// http协议域名
	public static String iHttpsServerUrl = "https://" + SERVER_HOST;
	/**
	 * Copied from iHttpServerUrl when the class loads, so a later reassignment of iHttpServerUrl
	 * does not change this field.
	 */
	public static String iWapHomeUrl = iHttpServerUrl;	// wap站点域名
	
	/**
	 * Evaluated once at class load from the external storage directory.
	 */
	public static final String APP_WALL_DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/ZLTPlat/Download";
	
	/**
	 * Kept across restarts under the "showDialogTime" key by SaveConfig and LoadConfig.
	 */
	public static long showDialogTime = 0;//记录上次显示倍数优惠信息的时间
	public static long lasttimeToRefreshComboListTime = 0;
	/*
	 * sim卡类型：大唐Capm:1048729
	 * */
	public static int user_sim_type = 1048729;
	public static long lastTimeForAuth = 0;

	public static boolean lastTimeIsCallBack = true;
	
	public static boolean isAccessToUploadContact = false;
	
	/**
	 * isAuthed requires this to equal ConfigVersion, and LoadConfig clears newVerionUrl when the
	 * two differ.
	 */
	public static String Version = "1.0.1";
	public static String ConfigVersion = ""; // 配置文件的Version版本，主要用于检测是否更换了版本
	public static String ClientType = "Android";
	public static int loginMode = 0;
	public static int CellID = 0;
	public static int LAC = 0;
	public static int UserID = 0;
	public static String SerialNumber;
	public static String SessionKey;
	
	public static String Mobile;
	/**
	 * Line number from the TelephonyManager, set to null by Initialize when
	 * PhoneUtil.isChinaMobile rejects it; it only fills Mobile when no saved number exists.
	 */
	public static String MobileFromTM;
	
	public static String Password;
	public static String Locale;
	public static String IMEI;
	public static String IMSI;
	public static String MAC;
	public static String DeviceID;
	public static String ChinaMobileToken;

	public static String SMSC; // sms center 每个SIM卡特有
	public static boolean isAllContact = true; // 是否读取时全部读全部
	public static boolean LockScreenOn = false;
	public static String GesturePassword = null;
	public static boolean isFailToGetNumber = false; // 是否提交测试的号码失败
	public static String UA = Build.MODEL;
	public static int integral = 0;

	/**
	 * Balances are stored under keys without the leading "i", e.g. iUsableBalance as
	 * "UsableBalance".
	 */
	public static int iUsableBalance = 0;
	public static int iGivenBalance = 0;
	public static int iUngiveBalance = 0;
	public static int iOverdraftLimit = 0;
	
	public static String newVerionUrl;
	public static ArrayList<NoticeItemBean> noticeItemBean = null;
	public static String noticeMd5 = null;
	public static String CarrierName;
	public static String NetworkName;
	/**
	 * Set by Initialize or lazily by LoadConfig; SaveConfig dereferences it, so one of those must
	 * have run first.
	 */
	private static ConfigService mConfigService = null;
	/**
	 * Null until Initialize gets a non-null Context; StartHeatbeat and Refresh depend on it.
	 */
	private static Context mContext = null;
	private static TelephonyManager mTelephonyManager = null;

	public static int ReferrerID = 0;
	public static String AgentID = "0";
	public static int densityDPI = 0;
	public static int screenWidth = 0;	// screen size in pixels, set by SaveCallApplication.onCreate
	public static int screenHeight = 0;

	public static int SalesID = 0;

	public static boolean needShowSaveMoneyDialog = true;
	
	public static boolean iGetNationCode = false;	// 是否已获取了信用卡数据
	public static boolean iAutoGetNumber = false;
	
	public static boolean activateInstallFlag = true;
	
	public static boolean registerInstallFlag = true;
	
	public static int SupportSip = 1;		// 当前app是否支持SIP[1-支持，0-不支持]
	public static int SupportIM = 1;			// 当前app是否支持IM[1-支持，0-不支持]
	
	public static boolean iVerifiedCallerFlag = false;
	
	public static boolean iEnableIntegralWall = true;
	public static boolean iEnableReviewing = false;

	/**
	 * Emptied by Initialize when the SIM's subscriber ID changes.
	 */
	public static Map<String,String> RoamMobileMap = new HashMap<String,String>();
	public static List<String> alreadySubscribeNodes;
	public static List<SubscribeBean> subscribeList = new ArrayList<SubscribeBean>();
	public static List<Combo> combos;
	public static boolean smstip = false;	// 转发未接电话提示
	public static boolean smsauth = false;	// 验证码拦截
	public static IWXAPI api;
	public static int ChannelType = 0;
	public static String thirdPartyUid; //微信用户unionID
	public static String thirdPartyIcon; //微信用户头像
	public static String thirdPartyNikeName; //微信用户昵称	
	public static String iNationCode;	// 信用卡答案,仅供升级使用
	public static String RoamMobile;
	/**
	 * Stored under "ServicePhone"; LoadConfig passes this value as the default, so it survives
	 * when the key is absent.
	 */
	public static String iForeignServicePhone = "008600000000000";
	public static String iInlandServicePhone = "4000000000";
	public static boolean iRoamVerify = false;
	public static boolean iCallerVerify = false;
	public static boolean iShowCaller = false;
	public static boolean iDisplayNumberCombo = false;	// whether the caller-display combo is in force (ComboActivity)
	public static boolean iAllowAutoAnswer = false;
	public static boolean iStartupAutorun = true;
	public static boolean iAutoAnswerFlag = false;	// 电话蹭网启用标记
	public static boolean iActiveHeartbeat = true;
	public static String iPreferentialMd5;
	public static String iPreferentialInfo;	// 当前显示的倍数优惠弹窗文字信息
	public static String dialogClickUrl;
	public static String dialogClickActivity;
	public static String iUserRecommend;
	public static int iRemindHour;
	public static int iRemindMinute;
	public static boolean iNeedUpgradeFlag = false;
	public static long iNextUpgradeTime = 0;
	public static long iNextUpdatePrefTime = 0;	// 下次倍数优惠表更新时间
	public static long iNextUpdateHelpTime = 0;	// 下次功能介绍图更新时间
	public static long iNextUpdateShareTime = 0;	// 下次分享语更新时间
	public static long iNextUpdataBalanceTime = 0;
	public static long iNextUpdataIntegralTime = 0;
	public static long iSmartReminderTime = 0;
	
	public static boolean needToShowNotice = false;
	
	public static boolean iGetMobilefinished = false;	// 是否完成号码验证

	public static boolean bForeground = false;
	public static boolean bCalllogChange = false;
	
	private static final String APP_WALL_SERVER_URL = "http://appwall.callservice.example";

	private static ApnUtil.ApnInfo iDefaultApnInfo = null;


	public final static int SIPCALL_IDLE = 0;
	// 出去的电话
	public static int SIPCALL_OUT = 1;
	// 进来的电话
	public static int SIPCALL_IN = -1;
	/**
	 * Holds SIPCALL_IDLE, SIPCALL_OUT or SIPCALL_IN; starts idle.
	 */
	public static int sipcallState = SIPCALL_IDLE;


	public static final int RECHARGE_TYPE_SAVECALL = 1;
	public static final int RECHARGE_TYPE_MOBILE = 2;
	public static final int RECHARGE_TYPE_UNICOM = 3;
	public static final int RECHARGE_TYPE_TELECOM = 4;
	public static final int RECHARGE_TYPE_UNION = 5;
	public static final int RECHARGE_TYPE_ALIPAY = 6;
	public static final int RECHARGE_TYPE_WEIXIN = 7;
	
	public static final int RESULT_CODE_CHARGE_SUCCESS	= 10;

	// 应用生命周期所处的阶段
	public static final int LIFE_STATE_CREATE 	= 1;
	public static final int LIFE_STATE_START 	= 2;
	public static final int LIFE_STATE_RESUME 	= 3;
	public static final int LIFE_STATE_PAUSE 	= 4;
	public static final int LIFE_STATE_STOP 	= 5;
	public static final int LIFE_STATE_DESTROY 	= 6;
	
	
	/**
	 * True only when SipAccountHelper returns a profile; every call also writes a log line.
	 */
	public static boolean isValidSip(){		
        LogUtil.writeLog("isValidSip");
        return SipAccountHelper.getSipProfile() != null;
    }
	
	public static String getServerUrl(Context context)
    {
		String url = iHttpServerUrl;
    	switch (GlobalVariable.ENVIRONMENT_TYPE_PLEASE_DO_NOT_CHANGE_THIS_VELUE) {
    	
		case RELEASE_ENVIRONMENT:
			url = Tools.isWifiActive(context) ? iHttpsServerUrl : iHttpServerUrl;
			break;
		case RE199_ENVIRONMENT:
			url = RE199httpUrl;
			break;
		case TEST_ENVIRONMENT:
			url = TestHttpUrl;
			break;
		}
        return url;
    }
	
	public static boolean getVerifyFlag(){
		// When RoamMobile is empty by StringUtil.isEmpty, the caller flag applies; any roaming
		// number switches to the roaming flag.
		return StringUtil.isEmpty(RoamMobile) ? iCallerVerify : iRoamVerify;
	}
	
	public static boolean isAuthed() {
		// All three must hold. Example: UserID 5 and a valid Mobile, but ConfigVersion "1.0.0"
		// against Version "1.0.1", gives false, so StartHeatbeat will not start the service.
		return UserID > 0 && PhoneUtil.isValidNumber(Mobile)
				&& Version.equals(ConfigVersion) ? true : false;
	}

	/**
	 * Works through SaveCallApplication.appContext, not mContext, so it does not depend on
	 * Initialize. Cleared fields are not written to storage here; SaveConfig must be called to
	 * persist them. Always returns true.
	 */
	public static boolean cleanUserData()
	{
		ChatDataCenter.getChatDataCenter().cleanIMInfo();
		UserID = 0;
		Mobile = null;
		Password = null;
		SessionKey = null;
		LockScreenOn = false;
		GesturePassword = null;
		SaveCallApplication.mRechargeAmountList = null;

		// IM is stopped before its database connection is closed, and the services are stopped
		// after both connections close.
		SaveCallApplication.stopIM();

		ChatDBOpenHelper.closeConnection();
		ContactsDBOpenHelper.closeConnection();
		Intent heartService = new Intent(SaveCallApplication.appContext, Heartbeat.class);
		SaveCallApplication.appContext.stopService(heartService);
		Intent chatService = new Intent(SaveCallApplication.appContext, ChatService.class);
		SaveCallApplication.appContext.stopService(chatService);

		// The SIP account and cached SIP data are cleared before the SIP service is stopped.
		SipAccountHelper.clearSipAccount();
		SipDataCenter.getSipDataCenter().cleanSipInfo();
		SaveCallApplication.stopSipService();

		return true;
	}
	
	/**
	 * Several keys differ from their field names, e.g. iRoamVerify as "RoamVerify" and iShowCaller
	 * as "iShowCaller"; any key changed here must match LoadConfig, or the value reverts to its
	 * default on the next start. commit writes synchronously, and its result is ignored.
	 */
	public static void SaveConfig() {
		SharedPreferences.Editor localEditor = mConfigService.getEditor();
		localEditor.putString("newVerionUrl", newVerionUrl);
		localEditor.putInt("integral", integral);
		localEditor.putBoolean("needShowSaveMoneyDialog", needShowSaveMoneyDialog);
		localEditor.putBoolean("isAccessToUploadContact", isAccessToUploadContact);
		localEditor.putInt("UsableBalance", iUsableBalance);
		localEditor.putInt("GivenBalance", iGivenBalance);
		localEditor.putInt("UngiveBalance", iUngiveBalance);
		localEditor.putInt("OverdraftLimit", iOverdraftLimit);
		localEditor.putLong("lastTimeForAuth", lastTimeForAuth);
		localEditor.putBoolean("CallerVerify", iCallerVerify);
		localEditor.putBoolean("needToShowNotice", needToShowNotice);
		localEditor.putBoolean("RoamVerify", iRoamVerify);

		// ServiceTime is declared further down; a method body may use a static field declared
		// later.
		localEditor.putString("ServiceTime", ServiceTime);
		localEditor.putString("Mobile", Mobile);
		localEditor.putString("noticeMd5", noticeMd5);

		localEditor.putString("Mobile", Mobile);
		localEditor.putInt("UserID", UserID);
		localEditor.putString("Password", Password);
		localEditor.putString("RoamMobile", RoamMobile);
		localEditor.putString("SessionKey", SessionKey);
		localEditor.putString("ConfigVersion", ConfigVersion);
		localEditor.putBoolean("activateInstallFlag", activateInstallFlag);
		localEditor.putBoolean("registerInstallFlag", registerInstallFlag);
		localEditor.putString("IMSI", IMSI);
		localEditor.putString("SMSC", SMSC);
		localEditor.putString("PreferentialMd5", iPreferentialMd5);
		localEditor.putString("PreferentialInfo", iPreferentialInfo);
		localEditor.putString("NationCode", iNationCode);
		localEditor.putString("ServicePhone", iForeignServicePhone);
		localEditor.putBoolean("iShowCaller",iShowCaller);
		localEditor.putBoolean("AllowAutoAnswer",iAllowAutoAnswer);
		localEditor.putBoolean("StartupAutorun",iStartupAutorun);
		localEditor.putBoolean("LockScreenOn", LockScreenOn);
		localEditor.putBoolean("iEnableIntegralWall", iEnableIntegralWall);
		localEditor.putBoolean("iEnableReviewing", iEnableReviewing);
		localEditor.putLong("showDialogTime", showDialogTime);
		// Key matches the one LoadConfig reads into this field.
		localEditor.putLong("lasttimeToRefreshRechargeListTime", lasttimeToRefreshRechargeListTime);
		localEditor.putLong("lasttimeToRefreshComboListTime", lasttimeToRefreshComboListTime);
		localEditor.commit();
	}
	
	/**
	 * Declared after SaveConfig; this is legal because the methods run only after class
	 * initialization.
	 */
	public static long lasttimeToRefreshRechargeListTime = 0;

	public static String ServiceTime;
	public static void LoadConfig(){
		// Lazy lookup lets LoadConfig run even when Initialize has not set the service.
		if(mConfigService==null)mConfigService = ConfigService.getConfigService();
		//读取更新包的路径，如果version版本修改的话，不更新路径
		newVerionUrl = mConfigService.getString("newVerionUrl");
		integral = mConfigService.getInteger("integral");
		iUsableBalance = mConfigService.getInteger("UsableBalance");
		iGivenBalance = mConfigService.getInteger("GivenBalance");
		iUngiveBalance = mConfigService.getInteger("UngiveBalance");
		iOverdraftLimit = mConfigService.getInteger("OverdraftLimit");
		iCallerVerify = mConfigService.getBoolean("CallerVerify"); 
		iRoamVerify = mConfigService.getBoolean("RoamVerify");
		isAccessToUploadContact = mConfigService.getBoolean("isAccessToUploadContact"); 
		needToShowNotice = mConfigService.getBoolean("needToShowNotice"); 
		// The only flag in this group with an explicit default (true) for a missing key.
		needShowSaveMoneyDialog = mConfigService.getBoolean("needShowSaveMoneyDialog", true); 

		ServiceTime = mConfigService.getString("ServiceTime");
		
		Mobile = mConfigService.getString("Mobile");
		UserID = mConfigService.getInteger("UserID");
		noticeMd5 = mConfigService.getString("noticeMd5");
		Password = mConfigService.getString("Password");
		SessionKey = mConfigService.getString("SessionKey");
		ConfigVersion = mConfigService.getString("ConfigVersion");
		lasttimeToRefreshRechargeListTime = mConfigService.getLong("lasttimeToRefreshRechargeListTime");
		lasttimeToRefreshComboListTime = mConfigService.getLong("lasttimeToRefreshComboListTime"); 
		// A download URL saved under a different Version is dropped, so a stale update link is not
		// offered after an upgrade.
		if (!Version.equals(ConfigVersion)) {
			newVerionUrl = "";
		}
		LogUtil.writeLog("newVerionUrl:" +newVerionUrl);
		RoamMobile = mConfigService.getString("RoamMobile");

		// Passing the current field value as the default keeps the initializer value (true) on a
		// first run, when the key is absent.
		activateInstallFlag = mConfigService.getBoolean("activateInstallFlag", activateInstallFlag);
		registerInstallFlag = mConfigService.getBoolean("registerInstallFlag", registerInstallFlag);

		iNationCode = mConfigService.getString("NationCode");
		IMSI = mConfigService.getString("IMSI");
		SMSC = mConfigService.getString("SMSC");
		iPreferentialMd5 = mConfigService.getString("PreferentialMd5");
		iPreferentialInfo = mConfigService.getString("PreferentialInfo");
		iForeignServicePhone = mConfigService.getString("ServicePhone", iForeignServicePhone);
		iShowCaller = mConfigService.getBoolean("iShowCaller", iShowCaller);
		// Defaults to true when missing, unlike the field initializer (false).
		iAllowAutoAnswer = mConfigService.getBoolean("AllowAutoAnswer", true);
		iStartupAutorun = mConfigService.getBoolean("StartupAutorun", iStartupAutorun);
		LockScreenOn = mConfigService.getBoolean("LockScreenOn", LockScreenOn);
		GesturePassword = mConfigService.getString("GesturePassword", GesturePassword);


		iEnableIntegralWall = mConfigService.getBoolean("iEnableIntegralWall", iEnableIntegralWall);
		iEnableReviewing = mConfigService.getBoolean("iEnableReviewing", iEnableReviewing);
		lastTimeForAuth = mConfigService.getLong("lastTimeForAuth"); 
		showDialogTime = mConfigService.getLong("showDialogTime"); 
	}
	
	/**
	 * cid和lac手动刷新
	 * @return
	 */
	public static boolean Refresh(){
		// Returns true whenever mContext and mTelephonyManager are set, even if no location is
		// available. A non-GSM location makes the cast throw; the exception is swallowed, and
		// CellID and LAC keep their previous values.
		boolean result = false;
		if (mContext != null && mTelephonyManager != null) {
			
			try {
				GsmCellLocation location = (GsmCellLocation) mTelephonyManager
						.getCellLocation();
				if (location != null) {

					CellID = location.getCid();
					LAC = location.getLac();
				}
			} catch (Exception e) {
			}
			result = true;
		}
		return result;
	}
	/**
	 * 初始化全局变量
	 * 
	 * @return boolean 初始化成功返回true，失败返回false
	 */
	public static boolean Initialize(Context aContext) throws Exception {
		// Returns false when aContext is null or no telephony service exists, and true otherwise.
		// Exceptions thrown outside the inner try blocks, e.g. from getDeviceId, propagate to the
		// caller.
		boolean result = true; // 是否初始化成功
		if (aContext == null) {
			result = false;
		} else {

			mContext = aContext;
			mConfigService = ConfigService.getConfigService();

			mTelephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTelephonyManager == null) {
				result = false;
			} else {
				// Loading comes before the SIM check so that the IMSI saved last time is in the
				// field for comparison.
				LoadConfig();
				try {
					WifiManager wifi = (WifiManager) aContext
							.getSystemService(Context.WIFI_SERVICE);
					MobileFromTM = mTelephonyManager.getLine1Number();
					if(!PhoneUtil.isChinaMobile(MobileFromTM))
					{
						MobileFromTM = null;
					}
					// In release builds, an empty line number sets iAutoGetNumber and records one
					// custom statistics event; a non-empty one records the other event.
					if(RELEASE)
					{
						if (StringUtil.isEmpty(MobileFromTM)) {
							iAutoGetNumber = true;
							StatService.trackCustomEvent(mContext,
									"getNumberAuto",
									"success");
						} else {
							StatService.trackCustomEvent(mContext,
									"getNumberFail",
									"fail");
						}
					}
					// Inside the same try as the number lookup: a failure anywhere above skips the
					// MAC read, and a missing Wi-Fi service leaves MAC unset without stopping
					// initialization.
					MAC = wifi.getConnectionInfo().getMacAddress();
				} catch (Exception e) {
				}
				// A saved number takes priority; the device number only fills an empty one.
				if(StringUtil.isEmpty(Mobile))Mobile = MobileFromTM;
				IMEI = mTelephonyManager.getDeviceId();

				//检测如果SIM卡变了，清除所有认证信息
				String tmpIMSI = mTelephonyManager.getSubscriberId();
				// Both IDs must be non-null, so a first run or an unreadable SIM never wipes the
				// account. Example: saved "A", current "B" gives UserID 0 and empty Mobile,
				// Password and SessionKey. isAuthed is then false and no heartbeat starts.
				if(IMSI != null && tmpIMSI != null && !IMSI.equals(tmpIMSI))
				{
					UserID = 0;
					Mobile = Password = SessionKey = "";
					RoamMobileMap.clear();
				}
				// Stored even when null, in which case the next start skips the comparison.
				IMSI = tmpIMSI;
				densityDPI = Tools.getDensityDPI(aContext);
				CarrierName = mTelephonyManager.getNetworkOperatorName();
				NetworkName = mTelephonyManager.getSimOperatorName();
				
				try {
					Locale = mContext.getResources().getConfiguration().locale
							.toString();
					CellLocation location = mTelephonyManager.getCellLocation();
					// Unlike Refresh, checks the type before casting, so a non-GSM location just
					// leaves CellID and LAC unchanged.
					if (location != null && location instanceof GsmCellLocation) {
						GsmCellLocation loc = (GsmCellLocation) location;
								CellID = loc.getCid();
								LAC = loc.getLac();
					}
				} catch (Exception e) {
				}
				
				// The order matters: SIP preferences first, then the reset and refreshed values
				// are persisted, then StartHeatbeat evaluates isAuthed against those values.
				initSipEnv();
				
				SaveConfig();
				StartHeatbeat();
			}
		}
		return result;
	}

	/**
	 * With automatic network checking, outgoing SIP calls use Wi-Fi only and 3G incoming is
	 * switched off. Otherwise the user's Wi-Fi, 3G and 4G choices set outgoing, and "use_3g_in"
	 * keeps whatever value it already had. In both cases incoming calls are allowed on 4G, Wi-Fi
	 * and other networks, GPRS and EDGE are off both ways, and calls go to the system call log.
	 */
	private static void initSipEnv(){
		SipDataCenter sipDC = SipDataCenter.getSipDataCenter();
		if(sipDC.isAutoCheckNet()) {
			SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_wifi_out", true);
			
			SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_4g_out", false);
			
			SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_3g_out", false);
			SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_3g_in", false);
		} else {
			SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_wifi_out", sipDC.isCanUseWifi());
			SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_3g_out", sipDC.isCanUse3G());
			SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_4g_out", sipDC.isCanUse4G());
		}
		SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_4g_in", true);
		SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_wifi_in", true);
		SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_other_in", true);
		SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_other_out", true);
		// 屏蔽2G/2.5G网络
		SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_gprs_in", false);
		SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_gprs_out", false);
		SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_edge_in", false);
		SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "use_edge_out", false);

		// 保存到系统通话记录
		SipConfigManager.setPreferenceBooleanValue(SaveCallApplication.appContext, "integrate_with_native_calllogs", true);
	}
	
	/**
	 * Needs mContext from Initialize; Initialize calls it last, after SaveConfig.
	 */
	public static void StartHeatbeat() {

		// 判断该否注册
		if (!GlobalVariable.isAuthed()) {
			LogUtil.i("不启动心跳服务");
		} else {
			LogUtil.i("准备启动心跳服务");
			Intent localIntent = new Intent(mContext, Heartbeat.class);
			mContext.startService(localIntent);
		}
	}

	public static void StopHeatbeat() {
		// The null check makes this a no-op before Initialize.
		if(mContext != null) mContext.stopService(new Intent(mContext, Heartbeat.class));
	}

	public static Context getContext() {
		return mContext;
	}
	
	public static ApnUtil.ApnInfo getDefaultApnInfo() {
		return iDefaultApnInfo;
	}

	public static TelephonyManager getTelephonyManager() {
		return mTelephonyManager;
	}

	public static String getAppServer() {
		return APP_WALL_SERVER_URL;
	}

}

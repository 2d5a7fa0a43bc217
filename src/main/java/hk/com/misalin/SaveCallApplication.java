/*
 * Boots the app once per process and holds app-wide static state and helpers that the rest of the
 * code calls through the static appContext. In the main process, onCreate registers for push,
 * copies manifest metadata and screen size into GlobalVariable and classifies the SIM by IMSI
 * prefix. For an authenticated user it then starts auto-login, the chat service, the call-log and
 * contact loading, and the account fetches, each on its own background thread. Guard flags and the
 * synObj lock keep repeated calls from duplicating that work. exitPreProcess stops services,
 * observers and connections, and exitAPP uses it before finishing tracked activities and killing
 * the process.
 */
package hk.com.misalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.csipsimple.utils.Compatibility;
import com.csipsimple.utils.PreferencesWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galriria.app.wall.AppWallService;
import com.galriria.app.wall.DownloadService;
import com.galriria.common.utils.CallLogUtil;
import com.galriria.common.utils.FileUtil;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.db.ChatDBOpenHelper;
import com.galriria.db.ContactsDBOpenHelper;
import com.galriria.db.GroupMessageDB;
import com.galriria.db.MsgRecentDB;
import com.galriria.db.SingleMessageDB;
import com.galriria.entity.CallLogDataBean;
import com.galriria.entity.MessageEntity;
import com.galriria.entity.MsgRecent;
import com.galriria.entity.RechargeAmount;
import com.galriria.entity.SipCodec;
import com.galriria.entity.UserInfo;
import com.galriria.entity.ZLTContact;
import com.galriria.gamehall.GameHallDownloadService;
import com.galriria.helper.ChatDataCenter;
import com.galriria.helper.ChatUtils;
import com.galriria.helper.ConfigService;
import com.galriria.helper.DownloadManager;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.PhoneLoc;
import com.galriria.helper.ServiceMessageDownloader;
import com.galriria.helper.SipDataCenter;
import com.galriria.helper.UpgradeHelper;
import com.galriria.helper.UserAuthorize;
import com.galriria.rmi.AutoUpdate;
import com.galriria.rmi.GetGlobalNoteInfos;
import com.galriria.rmi.GetUserBalance;
import com.galriria.rmi.GetUserChat;
import com.galriria.rmi.GetUserIntegral;
import com.galriria.rmi.GetUserPhone;
import com.galriria.rmi.SendMessage;
import com.galriria.rmi.UserLogin;
import com.galriria.rmi.bean.GetGlobalNoteInfosResp;
import com.galriria.rmi.bean.GetUserChatResp;
import com.galriria.rmi.bean.GetUserPhoneResp;
import com.galriria.rmi.bean.ScrolldetailResp;
import com.galriria.rmi.bean.SendMessageResp;
import com.galriria.service.CallLogContentObserver;
import com.galriria.service.ChatService;
import com.galriria.service.ContactContentObserver;
import com.galriria.service.Heartbeat;
import com.galriria.service.SaveCallService;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPro;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatConfig;
import com.ellefen.utils.sip.SipAccountHelper;
import com.ellefen.utils.sip.SipAccountStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class SaveCallApplication extends Application {
    
    public static final String ACTION_CONTACT_UPDATE = "im.wecall.phone.contactupdate";

    public static final String ACTION_CALLLOG_UPDATE = "im.wecall.phone.calllogupdate";

    /**
     * Assigned first thing in onCreate; every static method here dereferences it, so none of them
     * may be called before the Application has been created.
     */
    public static SaveCallApplication appContext;

    public static List<ScrolldetailResp> scrolldetails = new ArrayList<ScrolldetailResp>();

    /**
     * Finished by reLoginByUser and exitAPP; this class only iterates and finishes these entries
     * and never adds or removes any.
     */
    public static List<Activity> activitys = new ArrayList<Activity>();

    /**
     * Finished before activitys in both reLoginByUser and exitAPP; like activitys, it is filled
     * elsewhere.
     */
    public static List<Activity> unloginActivities = new ArrayList<Activity>();

    /**
     * Replaced wholesale, not appended to, by loadCallLog on a background thread; readers may see
     * the old list until the ACTION_CALLLOG_UPDATE broadcast arrives.
     */
    public static List<CallLogDataBean> allCallLogData = new ArrayList<CallLogDataBean>();

    public static List<CallLogDataBean> missedCallLogData = null;

    public static List<ZLTContact> contactListData = new ArrayList<ZLTContact>();

    public static ArrayList<UserInfo> strangers;

    public static ArrayList<ZLTContact> saveCallUser;

    public static int enableRechargeCard = 1; // 是否开启支持本卡充值：1-开启；0-关闭

    public static FinalDb finalDb;

    public static ArrayList<RechargeAmount> mRechargeAmountList;

    public static ArrayList<RechargeAmount> moblieRechargeAmounts;

    public static List<ZLTContact> groupContactListData;

    public static String upgradeUrl = null;

    /**
     * getAccInfoFromSever sets this just before Compatibility.resetCodecsSettings and clears it
     * right after, so it is non-null only around that call.
     */
    public static ArrayList<SipCodec> sipCodecList = null;

    /**
     * Caches on disc and in memory, while imageOptions below caches in memory only; both show
     * default_img while loading and on failure.
     */
    public static DisplayImageOptions appwallOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.default_img)
            .showImageOnLoading(R.drawable.default_img).cacheOnDisc(true)
            .cacheInMemory(true).build();

    public static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.default_img)
            .showImageOnLoading(R.drawable.default_img).cacheInMemory(true)
            .build();

    /**
     * At most one receiver is registered at a time: registerUpdateReceiver replaces any existing
     * one, and the receiver unregisters itself and nulls this field on its first broadcast.
     */
    private static UpdateBroadcastReceiver updateBroadcastReceiver = null;

    /**
     * One-shot guard for initBaseInfo; nothing here resets it, so contacts and call logs load once
     * per process even after exitPreProcess.
     */
    private static boolean initContactCallLog = false;

    /**
     * True only while getPromotions is running its retry loop; a second caller during that time
     * returns at once without fetching.
     */
    private static boolean isGetPromotions = false;

    /**
     * Null means not registered; registerContentObserver and unregisterContentObserver use this to
     * stay idempotent.
     */
    private static ContactContentObserver contactObserver;

    private static CallLogContentObserver callLogObserver;

    /**
     * Shared lock that serializes the SIP-account and IM-account fetch threads started by
     * getAccInfoFromSever.
     */
    private static Object synObj = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.writeLog("Application启动");
        appContext = this;
        // Application.onCreate runs in every process of the app; only the process whose name
        // equals the package name is treated as the main one.
        String processNameString = Tools.getCurProcessName(appContext);
        LogUtil.writeLog("processNameString:" + processNameString);
        if (appContext.getPackageName().equals(processNameString)) {
            /** 应用在主进程启动的处理逻辑代码 */
            try {
                // Everything from push setup through GlobalVariable.Initialize sits in one try
                // block, so if registration throws, Initialize is skipped but the rest of onCreate
                // still runs.
                XGPro.enableXGPro(getApplicationContext(), true);
                XGPushConfig.enableDebug(this, false);
                XGPushManager.registerPush(getApplicationContext(),
                        new XGIOperateCallback() {
                            @Override
                            public void onSuccess(Object data, int flag) {
                                LogUtil.i("信鸽注册成功"
                                        + XGPushConfig.getToken(appContext));
                            }

                            @Override
                            public void onFail(Object data, int errCode,
                                    String msg) {
                                LogUtil.i("信鸽注册失败");
                            }
                        });
                // The token is read directly after registerPush, not inside onSuccess.
                GlobalVariable.DeviceID = XGPushConfig.getToken(appContext);
                LogUtil.i("主线程被启动！！！！！！！！！！！！！！！！！！");
                GlobalVariable.Initialize(appContext);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("信鸽推送注册发生异常" + e.toString());
            }
            // 删除联系人数据库
            appContext.deleteDatabase("contacts.db");
            // Pixel sizes in the orientation active at startup.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            GlobalVariable.screenWidth = dm.widthPixels;
            GlobalVariable.screenHeight = dm.heightPixels;
            GlobalVariable.AgentID = Tools.getMetaData(this, "AgentID");
            // Non-release builds report the fixed channel "Seven" to statistics; release builds
            // report the AgentID metadata value.
            if (!GlobalVariable.RELEASE) {
                StatConfig.setInstallChannel(getApplicationContext(), "Seven");
            } else {
                StatConfig.setInstallChannel(getApplicationContext(),
                        GlobalVariable.AgentID);
            }
            // Parsed only so that it can be logged next to AgentID.
            int BaiduMobAd_CHANNEL = Tools.stringToInt(Tools.getMetaData(this,
                    "BaiduMobAd_CHANNEL"));
            LogUtil.i("AgentID:" + GlobalVariable.AgentID
                    + ",BaiduMobAd_CHANNEL:" + BaiduMobAd_CHANNEL);
            GlobalVariable.SalesID = Tools.stringToInt(Tools.getMetaData(this,
                    "SalesID"));
            GlobalVariable.ReferrerID = Tools.stringToInt(Tools.getMetaData(
                    this, "ReferrerID"));
            // Boolean.valueOf yields true only for the text "true" in any case; a missing value or
            // any other text gives false, for both smstip and smsauth.
            GlobalVariable.smstip = Boolean.valueOf(Tools.getMetaData(this,
                    "smstip"));

            GlobalVariable.smsauth = Boolean.valueOf(Tools.getMetaData(this,
                    "smsauth"));
            // With no telephony service, or a null subscriber ID (no SIM or no access),
            // user_sim_type keeps whatever value it already had.
            TelephonyManager tm = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String tmpIMSI = tm.getSubscriberId();
                if (tmpIMSI != null) {
                    // Matches on the first five IMSI digits and maps them to one of three carrier
                    // codes, with a fallback code for any other prefix; for example "46001..."
                    // skips the first group and gets 16777218.
                    if (tmpIMSI.startsWith("46000")
                            || tmpIMSI.startsWith("46002")
                            || tmpIMSI.startsWith("46007")) {
                        GlobalVariable.user_sim_type = 16777217;
                        LogUtil.i("来自中国移动");
                    } else if (tmpIMSI.startsWith("46001")
                            || tmpIMSI.startsWith("46006")) {
                        GlobalVariable.user_sim_type = 16777218;
                        LogUtil.i("来自中国联通");
                    } else if (tmpIMSI.startsWith("46003")
                            || tmpIMSI.startsWith("46005")) {
                        GlobalVariable.user_sim_type = 16777219;
                        LogUtil.i("来自中国电信");
                    } else {
                        GlobalVariable.user_sim_type = 1048729;
                    }
                }
            }
            // The whole login and data-loading chain runs only for a user who is already
            // authenticated; account info is fetched only if the network is up at this moment.
            if (GlobalVariable.isAuthed()) {
                tryAutoLogin();
                startChatService();
                initBaseInfo();
                if (NetworkUtil.isNetworkAvailable()) {
                    loadAccountInfo();
                }
                SingleMessageDB.resetProcess();
                GroupMessageDB.resetProcess();
                MsgRecentDB.resetProcess();
            }
            // Opened in the main process whether or not the user is authenticated; exitPreProcess
            // closes it.
            SipAccountStatus.getSipAccountStatus().openSipStatusObserver();
        } else {
            /** 非主进程的处理逻辑 */
            GlobalVariable.LoadConfig();
        }
    }

    /**
     * Idempotent: each observer is created and registered only if its field is null.
     * notifyForDescendants is false, so only notifications on the exact Contacts and CallLog URIs
     * are delivered, and with a null handler onChange runs on whatever thread delivers it.
     */
    public static void registerContentObserver() {
        if (contactObserver == null) {
            contactObserver = new ContactContentObserver(null);
            appContext
                    .getContentResolver()
                    .registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false,
                            contactObserver);
        }
        if (callLogObserver == null) {
            callLogObserver = new CallLogContentObserver(null);
            appContext.getContentResolver().registerContentObserver(
                    CallLog.Calls.CONTENT_URI, false, callLogObserver);
        }
    }

    /**
     * Clearing the fields lets a later registerContentObserver register fresh observers.
     */
    public static void unregisterContentObserver() {
        if (contactObserver != null) {
            appContext.getContentResolver().unregisterContentObserver(
                    contactObserver);
            contactObserver = null;
        }
        if (callLogObserver != null) {
            appContext.getContentResolver().unregisterContentObserver(
                    callLogObserver);
            callLogObserver = null;
        }
    }

    /**
     * Calling this while ChatService is already running delivers another start command to it
     * rather than creating a second instance.
     */
    public static void startChatService() {
        Intent intent = new Intent(appContext, ChatService.class);
        appContext.startService(intent);
    }

    public static void initBaseInfo() {
        // The flag is set before the thread starts, so a second call made while loading is still
        // running is also skipped.
        if (!initContactCallLog) {
            initContactCallLog = true;
            new Thread() {
                @Override
                public void run() {
                    // Call logs load first, then contacts, and only then are the observers
                    // registered, so change notifications start after the initial lists exist.
                    loadCallLog();
                    ZLTContactUtil.getContactAndUserInfo(false);
                    registerContentObserver();
                    // 解压号码归属地数据库
                    File file = new File(Environment
                            .getExternalStorageDirectory() + "/ZLTPlat/");
                    // mkdir creates only the last path segment, which is enough because the parent
                    // is the external storage root.
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // Passes the zip path under the ZLTPlat folder on external storage to PhoneLoc
                    // for unpacking.
                    PhoneLoc.initPhoneLoc(appContext,
                            Environment.getExternalStorageDirectory()
                                    + "/ZLTPlat/telloc.zip");
                }
            }.start();
        }
    }

    public static void loadCallLog() {
        try {
            // The change flag is cleared before the query, not after it.
            GlobalVariable.bCalllogChange = false;
            // If the query throws, the exception is only logged, allCallLogData keeps its previous
            // list and no update broadcast is sent.
            allCallLogData = CallLogUtil.getAllGroupCallLog(null);
            appContext.sendBroadcast(new Intent(ACTION_CALLLOG_UPDATE));
        } catch (Exception e) {
            LogUtil.writeLog("loadCallLog:" + e.getMessage());
        }
    }

    /**
     * Promotions and balance/points are fetched on two independent threads, so neither waits for
     * the other and they may finish in either order.
     */
    public static void loadAccountInfo() {
        new Thread() {
            @Override
            public void run() {
                getPromotions();
            }

        }.start();
        new Thread() {
            @Override
            public void run() {
                LogUtil.writeLog("取余额积分");
                // Balance is requested before points on the same thread; any result handling
                // happens inside the request classes.
                new GetUserBalance(appContext).doSubmit();
                new GetUserIntegral(appContext).doSubmit();
            }
        }.start();
    }

    /**
     * Tries up to 10 times with no delay and stops at the first success. On success each info's
     * toString is stored as a string list under "PromotionsInfos" in the "SystemConfig"
     * preferences, and the next refresh is set to now plus 2*60*60*1000 = 7,200,000 ms, which is
     * two hours. If all 10 attempts fail, nothing is stored.
     */
    public static void getPromotions() {
        if (!isGetPromotions) {
            isGetPromotions = true;
            for (int count = 0; count < 10; count++) {
                LogUtil.writeLog("取优惠信息");
                GetGlobalNoteInfos services = new GetGlobalNoteInfos(appContext);
                boolean ret = services.doSubmit("1");
                if (ret) {
                    SharedPreferences sp = appContext.getSharedPreferences(
                            "SystemConfig", Context.MODE_PRIVATE);
                    List<GetGlobalNoteInfosResp.Info> iInfos = services
                            .getResult().iInfos;
                    int size = iInfos.size();
                    ArrayList<String> infos = new ArrayList<String>();
                    for (int k = 0; k < size; k++) {
                        String str = iInfos.get(k).toString();
                        infos.add(str);
                    }
                    Tools.putStringList(sp.edit(),
                            "PromotionsInfos", infos).commit();
                    GlobalVariable.iNextUpdatePrefTime = System
                            .currentTimeMillis() + 2 * 60 * 60 * 1000;
                    break;
                }
            }
            // Reset after the loop whether or not an attempt succeeded, so a later call can try
            // again.
            isGetPromotions = false;
        }
    }

    public static ImageLoader imageLoader = null;

    public static DisplayImageOptions imageLoaderOptions;

    /**
     * Lazily takes the shared ImageLoader singleton and initializes it with the default
     * configuration on first use; later calls return the same instance.
     */
    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoaderOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                    .considerExifParams(true).build();
            imageLoader.init(ImageLoaderConfiguration.createDefault(appContext));
        }
        return imageLoader;
    }

    /**
     * Sends a message on a background thread and records the outcome. partnerCount is the number
     * of comma-separated recipients ("a,b,c" gives 3). The state becomes 2 when all are reported
     * sent, 101 when some are, and 3 when none are or the request fails. It then updates the
     * message row, the recent-conversation row and broadcasts both changes.
     */
    public static void sendSMS(final MessageEntity msgInfo) {
        new Thread() {
            @Override
            public void run() {
                SendMessage sendMessage = new SendMessage(appContext);
                int partnerCount = msgInfo.smsMember.split(",").length;
                boolean ret = sendMessage.doSubmit(msgInfo.smsMember,
                        msgInfo.content.toString(), partnerCount);
                SendMessageResp.Result result = sendMessage.getResult().result;
                LogUtil.writeLog(sendMessage.getResult().toString());
                if (ret && result.code == 0) {
                    if (result.count >= partnerCount) {
                        msgInfo.transferState = 2;
                    } else {
                        // For a partial send the remark lists each number under success when its
                        // status is 0 and under failure for any other status, each number followed
                        // by a comma, for example "发送成功号码：a,发送失败号码：b,".
                        if (result.count > 0) {
                            msgInfo.transferState = 101;
                            ArrayList<SendMessageResp.SMSSendInfo> sendInfoList = sendMessage
                                    .getResult().sendInfoList;
                            StringBuilder successBuilder = new StringBuilder(
                                    "发送成功号码：");
                            StringBuilder failedBuilder = new StringBuilder(
                                    "发送失败号码：");
                            for (SendMessageResp.SMSSendInfo info : sendInfoList) {
                                if (info.status == 0) {
                                    successBuilder.append(info.recNumber)
                                            .append(",");
                                } else if (info.status == 1) {
                                    failedBuilder.append(info.recNumber)
                                            .append(",");
                                } else {
                                    failedBuilder.append(info.recNumber)
                                            .append(",");
                                }
                            }
                            msgInfo.remark = successBuilder.toString()
                                    + failedBuilder.toString();
                        } else {
                            msgInfo.transferState = 3;
                        }
                    }
                } else {
                    msgInfo.transferState = 3;
                }

                Intent intent = new Intent(
                        "im.wecall.phone.messagechange");
                // An empty groupId means a one-to-one message in SingleMessageDB; otherwise the
                // group table is updated and the groupid extra tells receivers which group
                // changed.
                if (StringUtil.isEmpty(msgInfo.groupId)) {
                    SingleMessageDB.updateMessage(msgInfo);
                } else {
                    intent.putExtra("groupid", msgInfo.groupId);
                    GroupMessageDB.updateMessage(msgInfo);
                }
                // The recent-conversation entry takes the new state, the content and the current
                // time, and its broadcast is sent before the message-change broadcast.
                MsgRecent msgRecent = MsgRecentDB.getMsgRecent(msgInfo.partner);
                msgRecent.transferState = msgInfo.transferState;
                msgRecent.content = msgInfo.content.toString();
                msgRecent.time = System.currentTimeMillis();
                MsgRecentDB.update(msgRecent);
                appContext.sendBroadcast(new Intent(
                        "im.wecall.phone.msgrecentchange"));
                // changetype 2 plus messageid and respcode let receivers find the message and see
                // the server code, including on failure.
                intent.putExtra("changetype", 2);
                intent.putExtra("messageid", msgInfo.id);
                intent.putExtra("respcode", result.code);
                appContext.sendBroadcast(intent);
            }
        }.start();
    }

    /**
     * Stops chat uploads and both download queues, then resets the three message stores. Either
     * download getter may return null here, and then there is nothing to stop.
     */
    public static void stopIM() {
        ChatUtils.stopAllUpload();
        ServiceMessageDownloader smd = ServiceMessageDownloader
                .getInstance(false);
        if (smd != null)
            smd.stopDownloadAll();

        DownloadManager dm = DownloadManager.getDownloadManager(false);
        if (dm != null)
            dm.stopAllDownload();
        SingleMessageDB.resetProcess();
        GroupMessageDB.resetProcess();
        MsgRecentDB.resetProcess();
    }

    /**
     * Teardown order: IM transfers and content observers first, then the SIP service and the other
     * app services, then the chat and contact database connections, the image loader and finally
     * the SIP status observer.
     */
    public static void exitPreProcess() {
        stopIM();
        unregisterContentObserver();
        stopSipService();
        appContext.stopService(new Intent(appContext, Heartbeat.class));
        appContext.stopService(new Intent(appContext, ChatService.class));
        appContext.stopService(new Intent(appContext, AppWallService.class));
        appContext.stopService(new Intent(appContext, DownloadService.class));
        appContext.stopService(new Intent(appContext, SaveCallService.class));
        appContext
                .stopService(new Intent(appContext, GameHallDownloadService.class));
        ChatDBOpenHelper.closeConnection();
        ContactsDBOpenHelper.closeConnection();
        if (imageLoader != null) {
            imageLoader.destroy();
        }
        SipAccountStatus.getSipAccountStatus().closeSipStatusObserver();
    }

    /**
     * Guards tryAutoLogin so that only one login thread runs at a time; it is cleared as soon as
     * the request returns, before the result is handled.
     */
    private static boolean logining = false;

    public static void tryAutoLogin() {
        // Needs network, an authentication older than a day (see isNeedAutoLogin) and no login
        // already in flight.
        if (NetworkUtil.isNetworkAvailable() && isNeedAutoLogin() && !logining) {
            logining = true;
            new Thread() {
                public void run() {
                    UserLogin userLogin = new UserLogin(appContext);
                    boolean ret = userLogin.doSubmit(GlobalVariable.Mobile,
                            GlobalVariable.SessionKey);
                    logining = false;
                    if (ret) {
                        // Result 0 applies the new session and silently checks for an upgrade.
                        // 536870913, the code logged as a wrong password, sends the user back to
                        // the login screen. Any other result, or a failed request, changes
                        // nothing.
                        int result = userLogin.getResult().iResult;
                        if (result == 0) {
                            UserAuthorize userAuthorize = new UserAuthorize();
                            userAuthorize.onAuthorizeSucced(
                                    userLogin.getResult(), appContext);
                            UpgradeHelper.silentCheckUpgrade();
                        } else if (result == 536870913) {
                            LogUtil.writeLog("密码错误重新登录");
                            reLoginByUser();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * True only for an authenticated user whose last authentication is more than dayMillis =
     * 86,400,000 ms away. Math.abs means a clock moved back by over a day also counts. For
     * example, a last auth 25 hours ago gives 90,000,000, which is more than 86,400,000, so it
     * returns true.
     */
    private static boolean isNeedAutoLogin() {
        if (GlobalVariable.isAuthed()) {
            Long lastTime = GlobalVariable.lastTimeForAuth;
            Long curTime = System.currentTimeMillis();
            Long dayMillis = (long) (1000 * 60 * 60 * 24);// 毫秒*分钟*小时*天
            if (Math.abs(curTime - lastTime) > dayMillis) { // 判断距上次认证是否超过一天
                LogUtil.writeLog("需要重新登录");
                return true;
            } else {
                LogUtil.writeLog("Math.abs(curTime - lastTime):"
                        + Math.abs(curTime - lastTime));
            }
        }
        LogUtil.writeLog("无需重新登录");
        return false;
    }

    /**
     * Clears stored user data and config, finishes every tracked activity and opens the login
     * screen. FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
     * context, not from an activity.
     */
    public static void reLoginByUser() {
        GlobalVariable.cleanUserData();
        ConfigService.getConfigService().clear();
        for (Activity act : unloginActivities) {
            act.finish();
        }
        for (Activity act : activitys) {
            act.finish();
        }
        Intent intent = new Intent(appContext, UserLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Runs the full teardown and finishes the tracked activities, then kills its own process from
     * a separate thread after a one-second sleep so that the finishes can be processed first.
     */
    public static void exitAPP() {
        exitPreProcess();
        for (Activity act : unloginActivities) {
            act.finish();
        }
        for (Activity act : activitys) {
            act.finish();
        }
        new Thread() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        }.start();
    }

    public static void stopSipService() {
        // The SIP service is addressed by action with the package set to this app, so the intent
        // only resolves to a service inside this package.
        Intent intent = new Intent("com.csipsimple.service.SipService");
        intent.setPackage(appContext.getPackageName());
        appContext.stopService(intent);
    }

    public static void startSipService() {
        Intent intent = new Intent("com.csipsimple.service.SipService");
        intent.setPackage(appContext.getPackageName());
        appContext.startService(intent);
    }

    /**
     * Stops and then starts the same service intent, giving the SIP service a fresh start.
     */
    public static void reStartSipService() {
        LogUtil.writeLog("重启sip服务");
        Intent intent = new Intent("com.csipsimple.service.SipService");
        intent.setPackage(appContext.getPackageName());
        appContext.stopService(intent);
        appContext.startService(intent);
    }

    /**
     * Unregisters any previous receiver before registering a new one, so at most one listens for
     * download-complete broadcasts at a time.
     */
    public static void registerUpdateReceiver() {
        if (updateBroadcastReceiver != null) {
            appContext.unregisterReceiver(updateBroadcastReceiver);
        }
        updateBroadcastReceiver = new UpdateBroadcastReceiver();
        appContext.registerReceiver(updateBroadcastReceiver, new IntentFilter(
                android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * One-shot receiver that opens a finished download. It unregisters itself first, queries the
     * DownloadManager by the broadcast's download id (0 if the extra is missing) and opens the
     * local file if a name is found. Any exception during the query or the close falls back to
     * FileUtil.tryOpenUpgradeFile; an empty cursor or empty filename does not.
     */
    private static class UpdateBroadcastReceiver extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.writeLog("onReceive UpdateBroadcastReceiver");
            appContext.unregisterReceiver(updateBroadcastReceiver);
            updateBroadcastReceiver = null;
            boolean hasException = false;
            Cursor myDownload = null;
            try {
                try {
                    android.app.DownloadManager downloadManager =
                            (android.app.DownloadManager) context
                                    .getSystemService(Context.DOWNLOAD_SERVICE);
                    android.app.DownloadManager.Query myDownloadQuery = new android.app.DownloadManager.Query();
                    myDownloadQuery.setFilterById(intent.getLongExtra(
                            android.app.DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                    myDownload = downloadManager.query(myDownloadQuery);
                    if (myDownload.moveToFirst()) {
                        int fileNameIdx = myDownload
                                .getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_FILENAME);
                        String fileName = myDownload.getString(fileNameIdx);
                        LogUtil.writeLog("fileName:" + fileName);
                        if (StringUtil.isNotEmpty(fileName)) {
                            FileUtil.openFile(new File(fileName), appContext);
                        }
                    }
                } catch (Exception e) {
                    hasException = true;
                }
                if (myDownload != null) {
                    myDownload.close();
                }
            } catch (Exception e) {
                hasException = true;
            }
            if (hasException) {
                FileUtil.tryOpenUpgradeFile();
            }
        }
    }

    /**
     * Fetches SIP and IM credentials on two independent threads when each is missing and the user
     * is authenticated. Each thread re-checks its condition inside synObj, so an overlapping call
     * that queued on the lock skips the request once the first has filled the data.
     */
    public static void getAccInfoFromSever() {
        LogUtil.writeLog("getAccInfoFromSever");
        if (!GlobalVariable.isValidSip() && GlobalVariable.isAuthed()) {
            new Thread() {
                public void run() {
                    synchronized (synObj) {
                        if (!GlobalVariable.isValidSip()
                                && NetworkUtil.isNetworkAvailable()) {
                            GetUserPhone getUserPhone = new GetUserPhone(
                                    appContext);
                            if (getUserPhone.doSubmit()) {
                                GetUserPhoneResp resp = getUserPhone
                                        .getResult();
                                LogUtil.writeLog("GetUserPhoneResp resp:"
                                        + resp);
                                // On success the server, account and password go both into
                                // SipDataCenter and into SipAccountHelper, and codec settings are
                                // reset while sipCodecList holds the returned codecs.
                                if (resp.iResult == 0) {
                                    SipDataCenter sipDataCenter = SipDataCenter
                                            .getSipDataCenter();
                                    sipDataCenter.setSipServer(resp.iSipServer);
                                    sipDataCenter
                                            .setSipAccount(resp.iSipAccount);
                                    sipDataCenter
                                            .setSipPassword(resp.iSipPassword);
                                    SipAccountHelper.add(resp.iSipServer,
                                            resp.iSipAccount, resp.iSipPassword);
                                    sipCodecList = resp.sipCodecList;
                                    PreferencesWrapper preferencesWrapper = new PreferencesWrapper(
                                            appContext);
                                    Compatibility
                                            .resetCodecsSettings(preferencesWrapper);
                                    sipCodecList = null;
                                }
                            }
                        }
                    }

                }
            }.start();
        }

        if (!ChatDataCenter.getChatDataCenter().isValidIM() && GlobalVariable.isAuthed()) {
            new Thread() {
                public void run() {
                    synchronized (synObj) {
                        if (!ChatDataCenter.getChatDataCenter().isValidIM()
                                && NetworkUtil.isNetworkAvailable()) {
                            GetUserChat getUserChat = new GetUserChat(
                                    appContext);
                            if (getUserChat.doSubmit()) {
                                GetUserChatResp resp = getUserChat.getResult();
                                LogUtil.writeLog("GetUserChatResp resp:"
                                        + resp);
                                if (resp.iResult == 0) {
                                    ChatDataCenter chatDataCenter = ChatDataCenter
                                            .getChatDataCenter();
                                    chatDataCenter.setIMInfo(
                                            resp.iIMServer, resp.iIMAccount,
                                            resp.iIMPassword, resp.iIMDomain,
                                            resp.iIMPort, resp.iIMEnableSSL,
                                            resp.iIMEnableZip);
                                    // A connection and login is attempted only if the stored IM
                                    // settings pass the validity check.
                                    if (chatDataCenter.isValidIM()) {
                                        ChatUtils.connectAndLogin();
                                    }
                                }
                            }
                        }
                    }

                }
            }.start();
        }
    }

    /**
     * Fetches the upgrade address only when none is cached and the network is up. A successful
     * result with iResult 0 is kept in the static upgradeUrl, so later calls skip the request.
     */
    public static void getUpgradeUrl() {
        LogUtil.writeLog("upgradeUrl:" + upgradeUrl);
        if (StringUtil.isEmpty(upgradeUrl) && NetworkUtil.isNetworkAvailable()) {
            new Thread() {
                public void run() {
                    AutoUpdate autoUpdate = new AutoUpdate(appContext);
                    boolean ret = autoUpdate.doSubmit(null);
                    if (ret && autoUpdate.getResult().iResult == 0) {
                        upgradeUrl = autoUpdate.getResult().iFileUrl;
                        LogUtil.writeLog("upgradeUrl:" + upgradeUrl);
                    }
                }
            }.start();
        }
    }
}

/*
 * Runs in the background to report app wall installs and downloads to the app server. On creation
 * it registers a receiver for PACKAGE_ADDED and queues the reports that the local database still
 * holds. When a package known to the app wall database is installed, the receiver launches it,
 * deletes its downloaded APK and queues an install report; every added package is also rebroadcast
 * with AppWallMainActivity.SERVICE_ACTION. Reports are posted as JSON, the result code in the XML
 * reply decides success, and failures raise a retry counter in the database until the record is
 * dropped.
 */
package com.galriria.app.wall;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.SparseArray;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Md5Util;
import com.galriria.common.utils.StringUtil;
import com.galriria.helper.GlobalVariable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * AppWallService 负责监听应用安装广播，上传数据的后台服务
 */
public class AppWallService extends Service {
    /**
     * Static handle to the running instance, set in onCreate only when empty and cleared in
     * onDestroy.
     */
    public static Service appwallService = null;
    /**
     * This is not the array read in resubmitDownload, which declares a local of the same name.
     */
    public static SparseArray<String> array = new SparseArray<String>();
    public MyBroadCastReceiver receiver;

    public static String APPWALL_SHARE_NAME = "AppWallShareName";
    /**
     * Download and install reports use separate pools of two threads each, so at most two of each
     * kind run at once and one kind never waits behind the other.
     */
    private ExecutorService reExecutorDownload = Executors.newFixedThreadPool(2);

    private ExecutorService executorInstall = Executors.newFixedThreadPool(2);

    // 安装上报结果：连接失败、服务器返回错误、上报成功
    private final int CONNECT_FAIL = -1;
    /**
     * The install httpController and parserXML return these same three numbers, and run compares
     * against these constants.
     */
    private final int INTERACTION_FAIL = 0;
    private final int SUCCESS = 1;

    private Context context;

    public AppWallService() {
        // context is just this service; it is used only from onCreate on, once the system has
        // attached the service.
        context = this;
    }

    /**
     * The receiver is registered before the retries are queued; the database queries run here, but
     * every network send runs on the pools, so onCreate does not wait for replies.
     */
    public void onCreate() {
        if (appwallService == null) {
            appwallService = this;
        }

        receiver = new MyBroadCastReceiver();
        registerMainReceiver(receiver);
        resubmitInstall();// 重传安装上报
        resubmitDownload();// 重传下载上报
    }

    // 重传安装上报
    private void resubmitInstall() {
        // Every stored install record is queued with isResubmit true, so its stored count is read
        // and checked before anything is sent.
        List<String> mlist = DatabaseTool.queryInstallData(context);
        LogUtil.e("重传安装列表大小：" + mlist.size());
        for (int i = 0, size = mlist.size(); i < size; i++) {
            String packageName = mlist.get(i);
            executorInstall.execute(new submitInstallRunable(packageName, true));
        }
    }

    // 重传下载上报
    private void resubmitDownload() {
        // Keys are app ids and values are package names.
        SparseArray<String> array = DatabaseTool.queryDownloadData(context);
        LogUtil.e("重传下载列表大小：" + array.size());
        for (int i = 0; i < array.size(); i++) {
            int appId = array.keyAt(i);
            String packageName = array.get(appId);
            reExecutorDownload.execute(new SubmitDownloadRunnable(packageName, appId));
        }
    }

    public IBinder onBind(Intent i) {
        return null;
    }

    /**
     * Returns the default start mode; all the work starts from onCreate, not from start commands.
     */
    public int onStartCommand(Intent intent, int flags, int startid) {
        return super.onStartCommand(intent, flags, startid);
    }

    private void registerMainReceiver(BroadcastReceiver receiver) {

        // 软件安装等情况的监听
        IntentFilter filter = new IntentFilter();

        filter.addAction("android.intent.action.PACKAGE_ADDED");

        // PACKAGE_ADDED intents carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");

        this.registerReceiver(receiver, filter);
    }

    public void onDestroy() {
        // Clearing the static handle lets the next instance's onCreate claim it again.
        appwallService = null;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    // 启动应用
    private void startApp(String packageName) {
        // Unlike AppItemView.startApp, no toast or broadcast follows a missing launch intent here.
        Intent resolveIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // 没有启动界面的应用无法打开
        if (resolveIntent == null) {
            return;
        }
        resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        resolveIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(resolveIntent);
    }

    private class MyBroadCastReceiver extends BroadcastReceiver {

        /**
         * 监听到应用安装完成
         */
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("监听到安装广播=================================================================================");
            if (intent == null)
                return;
            String ation = intent.getAction();
            // The data string has the form package:name, so substring(8) drops the eight-character
            // prefix, turning package:com.example.game into com.example.game.
            if ("android.intent.action.PACKAGE_ADDED".equals(ation)) {
                // 从广播中读取安装的软件包名
                String packageName = intent.getDataString().substring(8);
                LogUtil.e("监听到广播，包名" + packageName);
                // 检查是否来自appwall的安装
                boolean isAppwallInstall = DatabaseTool.queryAllData(context, packageName);
                // Only installs found in the app wall database are launched, have their APK
                // removed and are reported.
                if (isAppwallInstall) {
                    startApp(packageName);
                    // 获取downUrl
                    String downUrl = DatabaseTool.queryAllDownUrl(context, packageName);
                    // Uses the same MD5-of-URL file name as AppItemView does for installing, so
                    // the file just installed is the one deleted.
                    File apkFile = new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/" + Md5Util.toMd5(downUrl)
                            + ".apk");
                    LogUtil.writeLog("downUrl:" + downUrl + "    apk文件是否存在:" + apkFile.exists());
                    if (downUrl != null && apkFile.exists()) {
                        // 删除apk文件
                        boolean delete = apkFile.delete();
                        LogUtil.e("apk文件被删除:" + delete);
                    }
                    LogUtil.e("这个可以上传的包名：======================================================================="
                            + packageName);
                    // With isResubmit false, the first attempt skips the stored count and sends at
                    // once.
                    executorInstall.execute(new submitInstallRunable(packageName, false));
                }
                // Sent for every added package, from the app wall or not, carrying its package
                // name.
                context.sendBroadcast(new Intent().setAction(AppWallMainActivity.SERVICE_ACTION).putExtra(
                        "package_name", packageName));
            }
        }

    }

    /**
     * 上报安装记录
     */
    private class submitInstallRunable implements Runnable {

        private String packageName;
        /**
         * Appended to GlobalVariable.getAppServer() with no separator added.
         */
        private String submitInstallURL = "/MobileInterface/ReportAppStatus";
        private boolean isResubmit = false;

        public submitInstallRunable(String packageName, boolean isResubmit) {
            this.packageName = packageName;
            this.isResubmit = isResubmit;
        }

        @Override
        public void run() {
            // A first attempt starts from 0 and always sends; a resubmission reads the stored
            // count, so counts 0 to 3 send while a count of 4 or more deletes the record unsent.
            int submitCount = 0;
            if (isResubmit) {
                // 查询已经上报次数
                submitCount = DatabaseTool.queryInstallSubCount(context, packageName);
            }
            LogUtil.i("已经重复上报了" + submitCount);
            if (submitCount > 3) {// 再就删除了，不再上报了
                // 删除
                DatabaseTool.deleteInstallData(context, packageName);
            } else {
                // 上报数据
                int submitResult = httpController(packageName);
                LogUtil.e("上报安装结果:" + submitResult);
                long rowCount = 0;
                // Success deletes the package's records through deleteAllData and, for a
                // resubmission, deleteInstallData; both failure kinds only raise the stored retry
                // count.
                switch (submitResult) {
                case SUCCESS:// 上报成功
                    rowCount = DatabaseTool.deleteAllData(context, packageName);
                    LogUtil.i("上传记录成功，开始删除完全表里面的数据" + rowCount);
                    if (isResubmit) {
                        DatabaseTool.deleteInstallData(context, packageName);
                    }
                    break;
                case INTERACTION_FAIL:// 服务器返回错误
                    rowCount = DatabaseTool.addInstallSubCount(context, packageName);
                    LogUtil.i("上传记录：resultCode不为0，开始添加安装失败记录数据库" + rowCount);
                    break;
                case CONNECT_FAIL:// 连接失败，网络问题
                    rowCount = DatabaseTool.addInstallSubCount(context, packageName);
                    LogUtil.i("上传记录:连接失败，开始添加安装失败记录数据库" + rowCount);
                    break;
                }
            }
        }

        // 返回三个结果 服务器错误 0，上传成功 1 连接失败 -1
        private int httpController(String packageName) {
            // Starts at -1, so any exception, from building the JSON to reading the reply, is
            // reported as a connection failure.
            int result = -1;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("AppKey", AppWallConstants.APP_KEY);
                jsonObject.put("UserID", GlobalVariable.UserID + "");
                jsonObject.put("Version", GlobalVariable.Version);
                jsonObject.put("ClientType", GlobalVariable.ClientType);
                // DeviceID is the IMEI when it is set, else the Wi-Fi MAC address, else an empty
                // string when the MAC is null.
                if (StringUtil.isNotEmpty(GlobalVariable.IMEI)) {
                    jsonObject.put("DeviceID", GlobalVariable.IMEI);
                } else {
                    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifi.getConnectionInfo();
                    String macAddress = info.getMacAddress();
                    if (macAddress == null) {
                        macAddress = "";
                    }
                    jsonObject.put("DeviceID", macAddress);
                }
                jsonObject.put("StatisticsType", "Install");
                jsonObject.put("PackageName", packageName);

                // The JSON body is posted through HttpUtils and the reply is read back as a plain
                // stream for parsing.
                HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, GlobalVariable
                        .getAppServer() + submitInstallURL);

                InputStream is = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);

                result = parserXML(is);
            } catch (Exception e) {
            }
            return result;
        }

        // 统一这里的返回值,服务器错误 0，上传成功 1 连接失败 -1
        private int parserXML(InputStream is) {
            // Scans start tags for the first result element that has a code attribute: code 0
            // gives 1 and any other code gives 0, so <result code="0"/> yields 1 and <result
            // code="7"/> yields 0; a result tag without code is passed over, and reaching the end
            // of the document or a parse or read error gives -1.
            int eventType;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(is, "utf-8");
                eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("result".equals(parser.getName())) {
                            int attributeCount = parser.getAttributeCount();
                            for (int i = 0; i < attributeCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                if (attributeName.equals("code")) {
                                    String attributeValue = parser.getAttributeValue(i);
                                    if (attributeValue.equals("0")) {
                                        return 1;
                                    }
                                    return 0;
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return -1;
        }
    }

    /**
     * 上报下载的数量
     */
    private class SubmitDownloadRunnable implements Runnable {

        private String submitDownloadURL = "/MobileInterface/ReportAppStatus";

        private String packageName;
        private int appId;

        public SubmitDownloadRunnable(String packageName, int appId) {
            this.packageName = packageName;
            this.appId = appId;
        }

        @Override
        public void run() {

            // Unlike the install report, there is no stored-count check before sending; the limit
            // is applied only after a failure.
            boolean isSuccess = httpController(packageName, appId);
            if (isSuccess) {// 上报成功
                /** ******* 把下载的数据，由packageName删除了 ********* */
                DatabaseTool.deleteDownloadData(context, packageName);
            } else {// 上报失败
                // The count is raised first and then read back, so the record is dropped on the
                // failure that brings it to 5 or more; from a stored 0, if each failure adds one,
                // that is the fifth failed attempt.
                DatabaseTool.addDownloadSubCount(context, packageName);
                int resubmitCount = DatabaseTool.queryDownloadSubCount(context, packageName); // 判断次数是否大于等于5
                if (resubmitCount >= 5) {
                    DatabaseTool.deleteDownloadData(context, packageName);
                }
            }

        }

        private boolean httpController(String packageName, int appId) {
            // false covers a connection failure, a server error and an unreadable reply alike, so
            // run cannot tell them apart.
            boolean result = false;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("AppKey", AppWallConstants.APP_KEY);
                jsonObject.put("UserID", GlobalVariable.UserID + "");
                jsonObject.put("Version", GlobalVariable.Version);
                jsonObject.put("ClientType", GlobalVariable.ClientType);
                if (StringUtil.isNotEmpty(GlobalVariable.IMEI)) {
                    jsonObject.put("DeviceID", GlobalVariable.IMEI);
                } else {
                    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifi.getConnectionInfo();
                    String macAddress = info.getMacAddress();
                    if (macAddress == null) {
                        macAddress = "";
                    }
                    jsonObject.put("DeviceID", macAddress);
                }
                jsonObject.put("StatisticsType", "Down");
                // The download report also sends AppID as a string and sets StatisticsType to
                // Down.
                jsonObject.put("AppID", appId + "");
                jsonObject.put("PackageName", packageName);

                HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject,
                        GlobalVariable.getAppServer() + "/" + submitDownloadURL);
                // get plaintext inputstream from entity
                InputStream is = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);

                result = parserXML(is);
            } catch (Exception e) {

            }
            return result;
        }

        /**
         * Same scan as the install parser, reduced to a Boolean: true only for a result tag whose
         * code attribute is 0, while any other code, no such tag, or a parse or read error gives
         * false.
         */
        private Boolean parserXML(InputStream is) {
            int eventType;

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(is, "utf-8");
                eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("result".equals(parser.getName())) {
                            int attributeCount = parser.getAttributeCount();
                            for (int i = 0; i < attributeCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                if (attributeName.equals("code")) {
                                    String attributeValue = parser.getAttributeValue(i);
                                    if (attributeValue.equals("0")) {
                                        return true;
                                    }
                                    return false;
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}

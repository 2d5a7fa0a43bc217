/*
 * Downloads APK files in the background for start requests and reports their progress and outcome.
 * Each request is checked against the static download map, may post an ongoing notification, and
 * is then streamed over HTTP on a pool thread into a temp file named by the URL's MD5. The
 * download resumes from the bytes already on disk through a Range header. Worker threads never
 * touch the UI: they post coded messages to MyHandler on the main looper, which updates
 * notifications, sends broadcasts, records the app, submits a report and starts the installer. The
 * service stops itself once no app id is left in the download map.
 */
package com.galriria.app.wall;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.RemoteViews;

import com.galriria.common.utils.HttpClient;
import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Md5Util;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** 
 * 类描述：Service 任务更新的地方
 */
public class DownloadService extends Service{

	/**
	 * override 方法
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Only started with startService; returning null gives bind callers no binder.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Used both when a download starts and from the handler, so it must be set before any
		// request arrives.
		nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); //通知管理器
		// onCreate runs on the main thread, so this looper is the main one and every handleMessage
		// call runs there, where notification and toast calls happen.
		myHandler = new MyHandler(Looper.myLooper(), DownloadService.this); //消息队列对象
		context = DownloadService.this;
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       //如果SD卡能用 
		if (Tools.isCanUseSdCard() ) {
			if (intent != null){	
				// The intent must carry extras, because the result of getExtras() is dereferenced
				// directly for each value.
				downloadUrl = intent.getExtras().getString(EXTRA_DOWN_URL); // 下载Url
				LogUtil.e("发送到服务的URL："+downloadUrl);
				boolean isImplicit = intent.getExtras().getBoolean(EXTRA_IMPLICIT_DOWNLOAD, false);//是否后台下载 默认false
				boolean isFromPush = intent.getExtras().getBoolean(EXTRA_FROM_PUSH, false); //是否push ,默认false
				packageName = intent.getExtras().getString(EXTRA_PACKAGE_NAME);
	            appName = intent.getExtras().getString(EXTRA_APP_NAME); // app名称
	            appID = intent.getExtras().getString(EXTRA_GET_APPID); //APP id
	            LogUtil.i("传过来的： packageName"+packageName+"=="+"appName"+appName+"=="+"appID"
	            +appID+"downloadUrl"+downloadUrl);
	            // EXTRA_GET_APPID must be a decimal integer string, for example "123" becomes 123.
	            // That number then serves as the notification id, the download map key and the
	            // handler's arg1.
	            downNewFile(downloadUrl, Integer.valueOf(appID), appName,packageName ,isImplicit, isFromPush); //下载工作
			}
		} else { 
			//SD卡不能用的 提示
			ToastUtil.show(this, getString(R.string.no_sdcard), Gravity.BOTTOM);
		}
		//START_NOT_STICKY:在哪个flags返回调用onStartCommand()之后，如果系统杀死该service，则不会自动启动该Service
	    //START_STICKY：在哪个flags返回调用onStartCommand()之后，如果系统杀死该service，新建该service并调用onStartCommand()
	    //START_REDELIVER_INTENT：在哪个flags中返回调用onStartCommand()之后，如果系统杀死该service，新建该service，并调用onStartCommand()。
		return START_NOT_STICKY; 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
    }
	
	
    // 广播的Action
    public static final String ACTION_SUCCESSFUL ="com.galriria.app.wall.ACTION_SUCCESSFUL"; // 下载完成
    public static final String ACTION_FAIL ="com.galriria.app.wall.ACTION_FAIL"; // 下载失败
    public static final String ACTION_OTHER ="com.galriria.app.wall.OTHER"; // 自己定义的动作
    /**
     * Broadcast once per download, from the worker thread, just before the HTTP request; it is
     * skipped for implicit downloads.
     */
    public static final String ACTION_DOWNLOADING ="com.galriria.app.wall.ACTION_DOWNLOADING"; // 下载中
	/**
	 * Sent each time the percentage rises by at least one point; it carries EXTRA_PROGRESS along
	 * with the package, app id and URL.
	 */
	public static final String ACTION_DOWNLOADING_PROGRESS = "com.galriria.app.wall.ACTION_DOWNLOADING_PROGRESS"; //下载进度
    public static final String ACTION_NO_DOWNLOAD ="com.galriria.app.wall.ACTION_NO_DOWNLOAD"; //不添加下载链接
    
    //传过来的数据的常量
    public static final String EXTRA_PACKAGE_NAME = "package_name"; //包名
    public static final String EXTRA_APP_NAME="app_name"; //应用的名称
    public static final String EXTRA_DOWN_URL = "download_url";//下载的url
    public static final String EXTRA_GET_APPID = "get_appID";//appID
    public static final String EXTRA_IMPLICIT_DOWNLOAD="is_implicit_download"; // 是否隐藏下载
    public static final String EXTRA_FROM_PUSH = "is_from_push"; //是否PUSH
    /**
     * Integer percentage in the range 0 to 100, read from the ACTION_DOWNLOADING_PROGRESS
     * broadcast.
     */
    public static final String EXTRA_PROGRESS="get_progress";//进度条

    // 缓存MAP 
    public static Map<String, Bitmap> downloadIcons = new HashMap<String, Bitmap>(); // key = download_url,value = bitmap 下载的icon
    /**
     * An app id present here marks a running download. The value is the last reported percentage,
     * and the handler stops the service when the map becomes empty.
     */
    @SuppressLint("UseSparseArrays")
	public static Map<Integer, Integer> download = new HashMap<Integer, Integer>();   // key = appID ,value = download precent 下载的百分比

	// 成员变量
	private ExecutorService executorService = Executors.newFixedThreadPool(5); // 固定五个线程来执行任务
	/**
	 * Runs SubmitDownload reports so their network calls stay off the main thread.
	 */
	private ExecutorService executorDownload = Executors.newFixedThreadPool(2);//固定2个线程来提交下载的信息
	private NotificationManager nm; //通知管理器
    /**
     * Holds the notification built by the latest non-implicit downNewFile. The handler's progress
     * and success updates modify this object and post it under the message's app id.
     */
    private Notification notification; // 通知
	private Context context;
	private MyHandler myHandler; //消息队列
	/**
	 * These four fields are overwritten by each start request; the download itself receives the
	 * values as arguments.
	 */
	private String downloadUrl = null; //下载的Url
	private String appName = null; // 对应URL的APP名
	private String packageName = null; //对应的APP 包名
	private String appID = null;//APP id
	
	// 自定义的Handler函数
    @SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
	    private Context context;
	    @SuppressLint("HandlerLeak")
		public MyHandler(Looper looper, Context context) {
	        super(looper);
	        this.context=context;
	    }
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        if (msg != null) {
	        	// Defaults to false when the bundle lacks the key, as in progress messages; code 0
	        	// messages carry no bundle at all.
	        	boolean isImplicit = msg.getData().getBoolean(EXTRA_IMPLICIT_DOWNLOAD);
	            switch (msg.what) {
	                // 如果连接失败
	                case 4:
	                    // Rebuilds the same MD5-based temp path that downFile writes. An empty
	                    // file is deleted, while a partly filled one is kept so the next attempt
	                    // resumes from its length.
	                    File file = new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/" + Md5Util.toMd5(msg.getData().getString(EXTRA_DOWN_URL)) + ".apk.temp");
	                    if (file.length() == 0) {
	                        file.delete();
	                    }
	                     //如果是隐藏下载就不发送Action事件
	                    if (!isImplicit ) {
	                        Intent intent = new Intent();
	                        intent.setAction(ACTION_FAIL); // 发送下载失败事件
	                        intent.putExtra(EXTRA_GET_APPID, msg.arg1);
	                        intent.putExtra(EXTRA_DOWN_URL, msg.getData().getString(EXTRA_DOWN_URL));
	                        intent.putExtra(EXTRA_PACKAGE_NAME, msg.getData().getString(EXTRA_PACKAGE_NAME));
	                        context.sendBroadcast(intent);
	                        // Removes the ongoing progress notification for this app id, because
	                        // failure is reported by toast and broadcast instead.
	                        nm.cancel(msg.arg1); //底部的下载删除
	                   
	                    }
	                    ToastUtil.show(context, context.getString(R.string.download_fail));
	                    // Removing the id lets the same app be requested again and may empty the
	                    // map, which stops the service below.
	                    download.remove(msg.arg1); //装下载的HashMap中取出来
	                    break;
	                    
	               //下载成功的操作
	               case 2:
	                  // The URL is used both as the broadcast extra and as the icon cache key.
	                  String url = msg.getData().getString(EXTRA_DOWN_URL);
	                  String packagename = msg.getData().getString(EXTRA_PACKAGE_NAME);
	                  if (!isImplicit ) {// 隐藏下载不发送
	                        Intent intent1 = new Intent();
	                        intent1.setAction(ACTION_SUCCESSFUL); //Action下载成功
	                        intent1.putExtra(EXTRA_GET_APPID, msg.arg1);
	                        intent1.putExtra(EXTRA_DOWN_URL, url);
	                        intent1.putExtra(EXTRA_PACKAGE_NAME, packagename);
	                        context.sendBroadcast(intent1);
		                    // When the URL has a cached icon, the custom layout is used; otherwise
		                    // the standard title and text fields are set.
		                    if (downloadIcons.containsKey(url)) {
	                            setTextTop(downloadIcons.get(url), notification, context, msg.getData().getString("name") + context.getString(R.string.download_successful), "100%");
	                        } else {
	                        	notification.setLatestEventInfo(DownloadService.this, msg.getData().getString("name") + context.getString(R.string.download_successful), "100%",null);
	                        }
	                        nm.notify(msg.arg1, notification);
	                    }
	                    nm.cancel(msg.arg1); //底部的下载删除
	                    download.remove(msg.arg1); //装下载的HashMap中取出来
	                   // 数据库操作
	                    if (!DatabaseTool.queryAllData(context, packagename)) { // 判断数据库中有没有 不存在就执行
	                    	DatabaseTool.insertAllData(context, packagename, msg.arg1, url);
	                    }
	                    // 提交数据到服务器
	                    executorDownload.execute(new SubmitDownload(msg.arg1, packagename));
		                // msg.obj is the renamed file without the ".temp" suffix, passed by the
		                // worker with code 2.
		                Instanll((File) msg.obj, context); //安装APK
	                    break;
	               // 下载的时候不断更新
	               case 3:
	                    // Implicit downloads get no notification updates; the worker never sends
	                    // them code 3 anyway.
	                    if (!isImplicit) {//如果不是隐藏下载的更新
	                        if (downloadIcons.containsKey(msg.getData().getString(EXTRA_DOWN_URL))) {
	                            // The percentage shown is read from the download map, which the
	                            // worker updates before sending this message.
	                            setTextTop(downloadIcons.get(msg.getData().getString(EXTRA_DOWN_URL)), notification,
	                                context, msg.getData().getString("name") + context.getString(R.string.download_), download.get(msg.arg1) + "%");
	                        } else {
	                        	notification.setLatestEventInfo(DownloadService.this, msg.getData().getString("name") + context.getString(R.string.download_) + "...", download.get(msg.arg1) + "%", null);
	                        }
	                        nm.notify(msg.arg1, notification); //底部改变百分比
	                    }
	                    break;
	                case 0:
	                    // Code 0 carries only arg1, so this removal is the only bookkeeping needed
	                    // for an implicit failure.
	                    download.remove(msg.arg1);
	                    break;
	            }
	        }

	        // Checked after every message. For example, with two downloads running, finishing one
	        // leaves one key, so the service keeps running until the second ends.
	        if (download.isEmpty()) {
	        	DownloadService.this.stopSelf();
	        }
	    }
	}
    // 开始新的应用下载
    private void downNewFile(String downUrl, int app_id, String  appName,String packageName, boolean isImplicit, boolean isFromPush) {
        // A request for an app id already in the map only shows a toast; no second worker starts.
        if (download.containsKey(app_id)) { //包含在底部下载队列中 提示
            ToastUtil.show(context, context.getString(R.string.already_in_team), Gravity.BOTTOM);
        } else {
            if (!isImplicit) {//如果不是隐藏下载的更新
                notification = new Notification();
                notification.icon = android.R.drawable.stat_sys_download;
                notification.tickerText = appName + context.getString(R.string.start_download);
                notification.when = System.currentTimeMillis();
                notification.defaults = Notification.DEFAULT_LIGHTS;
                // These flags keep the notification from being swiped away while the download
                // runs.
                notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                // A push download needs a cached icon. Without one it returns before the map entry
                // is added, so no download starts and nothing is posted.
                if (isFromPush) { //推送的下载使用自定义图标
                    if (!downloadIcons.containsKey(downUrl)) {
                    	LogUtil.e("找不到图标");
                        return;
                    }
                    setTextTop(downloadIcons.get(downUrl), notification, context, appName, "0%");
                } else {
                	notification.setLatestEventInfo(context, appName, "0%", null);//设置通知的内容
                }
                // Posted under the app id, so later updates and the cancel calls in the handler
                // replace or remove this same entry.
                nm.notify(app_id, notification);
            }
            // 去下载
            download.put(app_id, 0);
            // 下载
            downFile(downUrl, app_id, appName, packageName, isImplicit, isFromPush);
        }
    }

    // 更新状态栏 底部下载的状态样式
    private void setTextTop(Bitmap bitmap, Notification _notification, Context context,String appName, String desc) {
        // Builds a new custom layout on each call and installs it as the notification's content
        // view, so the caller must still call nm.notify to show it.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.normal_notice_layout); //自定义的样式
        _notification.contentView = rv; //设置自定义的样式
        rv.setImageViewBitmap(R.id.icon, bitmap); //设置图标
        rv.setTextViewText(R.id.title, appName);
        rv.setTextViewText(R.id.desc, desc);
        _notification.when = System.currentTimeMillis();
        // A null content intent means tapping the notification opens nothing.
        _notification.contentIntent = null;
    }
    
    /**
     * Every outcome ends in exactly one handler message. Success sends code 2; failure sends code
     * 4, or code 0 when implicit. That message is what eventually clears the map entry.
     */
    private void downFile(final String downUrl, final int app_id,final String appName, final String packageName, final boolean isImplicit, final boolean isFromPush) {
    	executorService.execute(new Runnable() {
            @Override
            public void run() {
                // 如果文件夹不存在就创建
                File dir1 = new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH );
                if (!dir1.exists() && !dir1.isDirectory()) {
                    // mkdir creates only the last directory level, so the parent path must already
                    // exist.
                    dir1.mkdir();
                }
                long downloadSize = 0;
                // 使用URL的md5值作为本地文件的名字 最后的temp文件是我们自己的文件
                File file = new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/" + Md5Util.toMd5(downUrl) + ".apk.temp");
                try {
                    if (file.exists()) {
                        // 文件长度 byte
                    	downloadSize = file.length();
                    } else {
                        file.createNewFile();
                    }
                    if (!isImplicit) {// 隐藏下载不发送
                        Intent intent1 = new Intent();
                        intent1.setAction(ACTION_DOWNLOADING); // 广播的动作
                        intent1.putExtra(EXTRA_DOWN_URL, downUrl);
                        intent1.putExtra(EXTRA_GET_APPID, app_id);
                        intent1.putExtra(EXTRA_PACKAGE_NAME, packageName);
                        context.sendBroadcast(intent1);
                    }
                    // 连接 
                    HttpClient hc = new HttpClient(context, HttpClient.getManager());
                    HttpGet get = new HttpGet(downUrl);
                    // For example, 5000 bytes on disk send "bytes=5000-" and ask the server for
                    // the rest of the file.
                    get.setHeader("Range", "bytes=" + downloadSize + "-"); // 文件大小
                    for (Header header : get.getAllHeaders()) {
                    	LogUtil.i("name" + header.getName());
                    	LogUtil.i("value" + header.getValue());
                    }
                    //去下载中。。。
                    HttpResponse response = hc.execute(get);
                    int resCode = response.getStatusLine().getStatusCode();
                    // 200 means the full body and 206 means a partial body for the range; any
                    // other status is reported as a failure.
                    if (!(resCode == 200 || resCode == 206)) {// 连接失败
                        if (!isImplicit) {// 隐藏下载不通知
                            Message message = myHandler.obtainMessage(4, appName+ context.getString(R.string.download_fail));
                            message.arg1 = app_id;
                            Bundle bl = new Bundle();
                            bl.putString(EXTRA_PACKAGE_NAME, packageName);
                            bl.putString(EXTRA_DOWN_URL, downUrl);
                            bl.putBoolean(EXTRA_IMPLICIT_DOWNLOAD, isImplicit);
                            message.setData(bl);
                            myHandler.sendMessage(message); //发送到消息队列中
                        } else {
                            // Implicit downloads fail silently: code 0 only removes the app id
                            // from the map.
                            myHandler.sendMessage(myHandler.obtainMessage(0, app_id, 0));
                        }
                        return;
                    }
                    //连接成功并执行下载 
                    HttpEntity entity = response.getEntity(); //响应实体
                    // With a 206 reply this is the remaining length, which is why the total below
                    // adds downloadSize.
                    long allSize = entity.getContentLength(); //下载文件总长
                    InputStream input = entity.getContent(); // 文件输入
                    if (input != null) {//开始下载
                        byte[] buffer = new byte[1024 * 100];
                        RandomAccessFile out = new RandomAccessFile(file, "rw");
                        // A 200 reply resends the whole file, so writing restarts at offset 0 and
                        // the range start no longer counts toward the total.
                        if (resCode == 200) {
                        	LogUtil.i("不支持断点");
                            downloadSize = 0; // 不支持断点下载
                        }
                        out.seek(downloadSize);
                        int len = -1;
                        int precent_old;
                        int precent_new;

                        while ((len = input.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            // 下载进度
                            precent_new = (int) ((file.length() * 100) / (allSize + downloadSize));
                            // Reads the last reported percentage, which was seeded with 0 by
                            // downNewFile.
                            precent_old = download.get(app_id);
                            // 如果下载的比原来大于1 提示
                            if (precent_new - precent_old >= 1) {
                            	LogUtil.i("下载！" + precent_new);
                                if (!isImplicit) {// 实体下载更新
                                    // The map is updated before the message is sent, because the
                                    // handler reads the percentage from the map rather than from
                                    // msg.obj.
                                    download.put(app_id, precent_new);
                                    Message message = myHandler.obtainMessage(3, Integer.valueOf(precent_new));
                                    Bundle bl = new Bundle();
                                    bl.putString("name", appName);
                                    bl.putString(EXTRA_DOWN_URL, downUrl);
                                    message.setData(bl);
                                    message.arg1 = app_id;
                                    myHandler.sendMessage(message); //消息队列中更新下载进度
                                    
                                    //发送下载进度广播
                                    Intent intent1 = new Intent().setAction(ACTION_DOWNLOADING_PROGRESS)
                                    	.putExtra(EXTRA_PACKAGE_NAME, packageName)
	                                	.putExtra(EXTRA_PROGRESS, precent_new) //百分比
	                                	.putExtra(EXTRA_GET_APPID, app_id)
	                                    .putExtra(EXTRA_DOWN_URL, downUrl)
	                                    .putExtra(EXTRA_IMPLICIT_DOWNLOAD, isImplicit);
                                	context.sendBroadcast(intent1);
                                }
                            }
                        }
                        //关闭文件流 释放资源
                        out.close();
                        input.close();
                    }
                    // 下载完成，去掉.temp后缀
                    File newFile = new File(file.getAbsolutePath().replace(".temp", ""));
                    file.renameTo(newFile);
                    // 成功消息添加到消息队列
                    Message message = myHandler.obtainMessage(2, newFile);
                    message.arg1 = app_id;
                    Bundle bl = new Bundle();
                    bl.putString("name", appName);
                    bl.putString(EXTRA_PACKAGE_NAME, packageName);
                    bl.putString(EXTRA_DOWN_URL, downUrl);
                    bl.putBoolean(EXTRA_IMPLICIT_DOWNLOAD, isImplicit);
                    message.setData(bl);
                    myHandler.sendMessage(message);
                } catch (ClientProtocolException e1) {
                    if (!isImplicit) {
		                Message message = myHandler.obtainMessage(4, appName+context.getString(R.string.download_fail));
		                message.arg1 = app_id;
		                Bundle bl = new Bundle();
		                bl.putString(EXTRA_PACKAGE_NAME, packageName);
		                bl.putString(EXTRA_DOWN_URL, downUrl);
		                bl.putBoolean(EXTRA_IMPLICIT_DOWNLOAD, isImplicit);
		                message.setData(bl);
		                myHandler.sendMessage(message);
                    } else {
                        myHandler.sendMessage(myHandler.obtainMessage(0, app_id, 0));
                    }
                } catch (IOException e) {
                    if (!isImplicit) {
                        Message message = myHandler.obtainMessage(4, appName+context.getString(R.string.download_fail));
                        message.arg1 = app_id;
                        Bundle bl = new Bundle();
                        bl.putString(EXTRA_PACKAGE_NAME, packageName);
                        bl.putString(EXTRA_DOWN_URL, downUrl);
                        bl.putBoolean(EXTRA_IMPLICIT_DOWNLOAD, isImplicit);
                        message.setData(bl);
                        myHandler.sendMessage(message);
                    } else {
                        myHandler.sendMessage(myHandler.obtainMessage(0, app_id, 0));
                    }
                } catch (Exception e2) {
                	LogUtil.e(e2.toString());
                    if (!isImplicit) {
                        Message message = myHandler.obtainMessage(4, appName+context.getString(R.string.download_fail));
                        message.arg1 = app_id;
                        Bundle bl = new Bundle();
                        bl.putString(EXTRA_PACKAGE_NAME, packageName);
                        bl.putString(EXTRA_DOWN_URL, downUrl);
                        bl.putBoolean(EXTRA_IMPLICIT_DOWNLOAD, isImplicit);
                        message.setData(bl);
                        myHandler.sendMessage(message);
                    } else {
                        myHandler.sendMessage(myHandler.obtainMessage(0, app_id, 0));
                    }
                } 
            }
        });
    }
    


	/**
	 * 安装APK
	 * @param futureFile
	 * @param context
	 */
	private void Instanll(File futureFile, Context context) {
		// Opens the package installer through a view intent with the APK MIME type for the file.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no activity task to start
		// into.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(futureFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent); // 通过意图打开Activity
	}

	/****************************************** 下载完成后提交下载信息 ************************************************/
    /** 
     * 类描述：提交下载信息的类
     */
    private class SubmitDownload implements Runnable {
        /**
         * Appended to GlobalVariable.getAppServer() after a "/" to form the request URL.
         */
        String submitURL = "/MobileInterface/ReportAppStatus";
        String packagename = null;
        int app_id;
        public SubmitDownload(int app_id1, String packagename1) {
            this.app_id = app_id1;
            this.packagename = packagename1;
        }
        public void run() {
        	if (!httpController()) {
                long rowid = DatabaseTool.insertDownloadData(context, app_id, packagename);
                LogUtil.i("是否已经插入" + rowid);
            } else {
            	LogUtil.i("http请求成功");
            }
        }
        /**
         * Builds the JSON body, posts it and parses the XML reply. It returns true only when
         * parserXML finds code "0"; any exception returns false.
         */
        private boolean httpController() {
            try {
                boolean flag = false;
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("AppKey", "YOUR_APP_KEY");
                jsonObj.put("UserID", "" + GlobalVariable.UserID);
                jsonObj.put("Version", GlobalVariable.Version);
                jsonObj.put("ClientType", GlobalVariable.ClientType);
                // The IMEI is the device id when it is available; otherwise the Wi-Fi MAC address
                // is used, or an empty string when that is null.
                if (StringUtil.isNotEmpty(GlobalVariable.IMEI)) {
                    jsonObj.put("DeviceID", GlobalVariable.IMEI);
                } else {
                	WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                	WifiInfo info = wifi.getConnectionInfo();
                	String mac_address = info.getMacAddress();
                	mac_address = (mac_address == null) ? "" : mac_address;
                	jsonObj.put("DeviceID", mac_address);
                }
                jsonObj.put("StatisticsType", "Down");
                jsonObj.put("AppID", "" + app_id);
                jsonObj.put("PackageName", packagename);
                // 通过post发送数据
                HttpEntity entity = HttpUtils.getHttpEntityFormJson(context, jsonObj, new StringBuilder(String.valueOf(GlobalVariable.getAppServer())).append("/").append(submitURL).toString());
                // The response body is handed to parserXML as a plain stream.
                InputStream ms = HttpUtils.getPlaintextInputStreamFromHttpEntity(entity);
                flag = parserXML(ms); //解析xml
                return flag;
            } catch (Exception e) {
            	LogUtil.e(e.toString());
            }
            return false;
        }

    }
    
    

    /**
     * 解析获得的XML
     * 
     * @param in
     * @return boolean
     */
    private Boolean parserXML(InputStream in) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); //获取解析工厂
            XmlPullParser parser = factory.newPullParser();
            // 为xml设置要解析的xml数据
            parser.setInput(in, "utf-8");   //解析xml的编码 utf-8
            int event_Type = parser.getEventType(); //获取解析的xml 类型
            while (event_Type != XmlPullParser.END_DOCUMENT) {
                switch (event_Type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // A "result" tag without a "code" attribute is passed over, and scanning
                        // continues with the next events.
                        if ("result".equals(parser.getName())) {
                            int this_tag_acount = parser.getAttributeCount(); // 当前属性值
                            for (int i = 0; i < this_tag_acount; i++) {
                                if (parser.getAttributeName(i).equals("code")) {
                                    if (parser.getAttributeValue(i).equals("0")) { // 返回成功
                                    	return true;
                                    } else { //返回失败
                                    	return false;
                                    }
                                }
                            }
                        }
                        break;
                }
                // Advances to the next event; the loop ends at END_DOCUMENT and then falls through
                // to false.
                event_Type = parser.next();
            }
        } catch (XmlPullParserException e1) {
        	e1.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return false;
    }

	
}

package com.galriria.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;

import com.galriria.common.utils.ApkUtils;
import com.galriria.common.utils.DownloadFileTools;
import com.galriria.common.utils.FileUtil;
import com.galriria.common.utils.HttpClient;
import com.galriria.common.utils.IntentUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.helper.BaseReceiveStupBroadCastReceiver;
import com.galriria.helper.GetSubscribeHelper;
import com.galriria.helper.StaticConfig;
import com.galriria.rmi.GetClientConfig;
import com.galriria.rmi.ReportEvaluation;
import com.galriria.rmi.SubmitDownloadcountAndSetupReport;
import com.galriria.rmi.SubmitTelecomOrder;

import hk.com.misalin.ApplicationUtils;
import hk.com.misalin.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 保存优电话的服务主要功能
 * 1.下载
 * 2.校验电信重复提交的任务
 * 3.评分用户系统的应用市场软件 
 * 4.服务器返回广告栏信息
 */
public class SaveCallService extends Service {
    public static final String ACTION_CANCEL_LOOKUP = "com.galriria.ui.cancel_lookup";
    public static final String ACTION_LOOKUP_MARKET = "com.galriria.ui.lookup_market";
    public static final String ACTION_RESUBMIT_TELECOM_ORDER = "com.galriria.ui.telecom_order_resubmit";
    public static final String ACTION_RESUBMIT_MARKET_EARN_MONEY = "com.galriria.ui.resubmit_earn_money";
    public static final String ACTION_LOAD_AD = "com.galriria.ui.load.ad";
    public static final String ACTION_DOWNLOAD_FILE = "com.galriria.ui.download_file";
    
    /**
     * 初始化订阅列表的action
     */
    public static final String ACTION_INIT_SUBSCRIBE_LIST = "com.galriria.ui.init_subscribe_list";
    public static final String ACTION_UPLOAD_CONTACTS = "com.galriria.ui.upload_contacts";
    
    private MysetupReceiver mySetupReceiver;
    private final int WHAT_DOWNLOAD_FILE_START_DOWNLOAD = 1;
    private final int WHAT_DOWNLOAD_PAUSE_DOWNLOAD = 2;
    private final int WHAT_DOWNLOAD_FILE_DELETE_DOWNLOAD = 3;
    private final int WHAT_DOWNLOAD_FILE_UPDATE_PROGRESS = 4;
    private final int WHAT_DOWNLOAD_FILE_FINISH_DOWNLOAD = 5;
    private final int WHAT_DOWNLOAD_FILE_FAIL_DOWNLOAD = 6;
    
    public static final String EXTRA_DOWNLOAD_FILE_URL = "com.galriria.ui.download_file.url";
    public static final String EXTRA_DOWNLOAD_FILE_FILE_NAME = "com.galriria.ui.download_file.name";
    public static final String EXTRA_DOWNLOAD_FILE_COMMAND = "com.galriria.ui.download_file.command";
    public static final String EXTRA_DOWNLOAD_FILE_FILE_ID = "com.galriria.ui.download_file.fileID";
    public static final String EXTRA_DOWNLOAD_FILE_PACKAGE_NAME = "com.galriria.ui.download_file.packageName";
    public static final int COMMAND_START_DOWNLOAD = 0;
    public static final int COMMAND_PAUSE_DOWNLOAD = 1;
    public static final int COMMAND_DELETE_DOWNLOAD = 2;
    public static final int COMMAND_START_APP = 4;

    
    /**
     * 用于在暂停或则取消等现在{@link downloadThreadPool}管理的线程
     */
    public static SparseArray<Runnable> downloadList = new SparseArray<Runnable>();
    private static SparseIntArray downloadProgress = new SparseIntArray();
    
    private ReSubmitTelecomOrderTask telecomOrderTask;
    private ReSubmitMarketEarnMoneyTask earnMoneyTask;
    
    private LookupSystemProcessForMarket lookupTask;
    private LoadAdTask loadAdTask;
    private NotificationManager notificationManager;
    private ExecutorService downloadThreadPool;
    private SparseArray<String> alreadyDown;
    private boolean isRefreshingContact = false;
    public Context context;
    public SaveCallService(){
	context =this;
	alreadyDown = new SparseArray<String>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	//注册安装广播接收器
	mySetupReceiver =new MysetupReceiver();
	DownloadFileTools.registerSetupReceiver(context, mySetupReceiver);
	if (intent != null && intent.getAction() != null) {
	    String action = intent.getAction();
	    if (ACTION_RESUBMIT_MARKET_EARN_MONEY.equals(action)) {
		earnMoneyTask=new ReSubmitMarketEarnMoneyTask();
		earnMoneyTask.execute();
	    } else if (ACTION_LOOKUP_MARKET.equals(action)) {
		lookupTask=new LookupSystemProcessForMarket();
		lookupTask.execute();
	    } else if (ACTION_CANCEL_LOOKUP.equals(action)){
		if(lookupTask!=null){
		    lookupTask.cancel(true);
		}
	    }else if (ACTION_LOAD_AD.equals(action)){
		LogUtil.i("请求广告中心");
		loadAdTask = new LoadAdTask();
		loadAdTask.execute();
	    }else if (ACTION_RESUBMIT_TELECOM_ORDER.equals(action)){
		telecomOrderTask = new ReSubmitTelecomOrderTask();
		telecomOrderTask.execute();
	    }else if (ACTION_DOWNLOAD_FILE.equals(action)){
	        String packageName = intent.getExtras().getString(EXTRA_DOWNLOAD_FILE_PACKAGE_NAME);
		String fileName = intent.getExtras().getString(EXTRA_DOWNLOAD_FILE_FILE_NAME);
		int command = intent.getIntExtra(EXTRA_DOWNLOAD_FILE_COMMAND, COMMAND_START_DOWNLOAD);
		int fileID =  intent.getIntExtra(EXTRA_DOWNLOAD_FILE_FILE_ID,0);
		String url = intent.getStringExtra(EXTRA_DOWNLOAD_FILE_URL);
		alreadyDown.put(fileID, packageName);
		doDownloadFile(packageName,fileName,fileID, command,url);
	    }else if(ACTION_INIT_SUBSCRIBE_LIST.equalsIgnoreCase(action)){
	        new GetSubscribeHelper(SaveCallService.this,new GetSubscribeHelper.GetDataListener() {
                    @Override
                    public void getDataComplete() {
                    }
                });
	    }else if(ACTION_UPLOAD_CONTACTS.equalsIgnoreCase(action) && !isRefreshingContact){
	        isRefreshingContact = true;
	        new Thread(){
	            public void run() {
	                ZLTContactUtil.getContactAndUserInfo(true);
	                isRefreshingContact = false;
	            };
	        }.start();
	    }
	}
	return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }
    
    /**
     * @Description: 下载接收器 
     * @param fileName
     * @param command
     */
    private void doDownloadFile(String packageName,String fileName,int id,int command,String url) {
	if (downloadThreadPool == null) {
	    downloadThreadPool = Executors.newFixedThreadPool(3);
	}
	
	File tempFile = new File(StaticConfig.DOWNLOAD_PATH+"/"+DownloadFileTools.getTempFileName(url));
	if(!FileUtil.createFileWhithoutFileNotExists(tempFile)){
	    ToastUtil.show(context, "没有插入内存卡，或者存储空间已满", Gravity.BOTTOM);
	    return;
	}
	
	switch (command) {
	case COMMAND_START_APP:
	    ApkUtils.startApp(context, DownloadFileTools.getFileStateBundle(id, url, fileName, packageName));
	    break;
	case COMMAND_START_DOWNLOAD:
	    if (downloadList.get(id) != null) {
		LogUtil.e("任务已经在下载列表中");
	    } else {
		DownloadFileTask task = new DownloadFileTask(packageName,fileName,id,url,tempFile);
		downloadThreadPool.execute(task);
	    }
	    break;
	case COMMAND_PAUSE_DOWNLOAD:
	    LogUtil.i("接收到暂停下载的广播");
	    DownloadFileTask task = (DownloadFileTask) downloadList.get(id,null);
	    if (task == null) {
		LogUtil.e("错误，任务还没有开始");
		return;
	    } else {
		task.isCancel = true;
	    }
	    break;
	case COMMAND_DELETE_DOWNLOAD:
	    break;
	default:
	    break;
	}
    }
    
    public class DownloadFileTask implements Runnable {
	File tempFile;
	String url;
	int fileID;
	String fileName;
	boolean isCancel;
	String packageName;

	public DownloadFileTask(String packageName,String fileName,int fileID,String url,File tempFile) {
	    this.packageName=packageName;
	    this.fileID=fileID;
	    this.fileName=fileName;
	    this.url=url;
	    this.tempFile=tempFile;
	    LogUtil.i("临时文件存在吗："+tempFile.exists());
	}

	@Override
	public void run() {
	    handler.sendMessage(getBaseDownloadInfoMsg(url, fileID,  fileName,packageName,WHAT_DOWNLOAD_FILE_START_DOWNLOAD));
	    downloadList.put(fileID, this);
	    // 4.判断，文件是否存在 或则文件的大小是多少
	    long downLoadedLength = tempFile.length();// 获取文件大小
	    LogUtil.i("已经下载的长度:"+downLoadedLength);
	    HttpClient client = new HttpClient(context, HttpClient.getManager());
	    HttpGet get = new HttpGet(url);
	    // 5.通过设置一个连接头，完成从哪开始请求
	    get.setHeader("Range", "bytes=" + downLoadedLength + "-");

	    Header[] headers = get.getAllHeaders();
	    for (Header header : headers) {
		LogUtil.i("name" + header.getName());
		LogUtil.i("value" + header.getValue());
	    }
	    try {
		HttpResponse response = client.execute(get);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
		    // 单线程下载
		    HttpEntity entity = response.getEntity();
		    long needDownLoadLength = entity.getContentLength();
		    LogUtil.i("请求到的需要下载的流" + needDownLoadLength);
		    InputStream is = entity.getContent();
		    if (is != null) {
			// 要将输入流转成随机存取
			byte[] buffer = new byte[1024 * 1000];
			int len = 0;
			RandomAccessFile randomFile = new RandomAccessFile(tempFile, "rw");
			if (statusCode == HttpStatus.SC_OK) {
			    // 说明文件不支持断点
			    downLoadedLength = 0;
			    tempFile.delete();
			    FileUtil.createFileWhithoutFileNotExists(tempFile);
			    LogUtil.i("这个文件不支持断点");
			}
			randomFile.seek(downLoadedLength);
			while (true) {
			    len = is.read(buffer);
			    if (len == -1) {
				break;
			    }
			    if (isCancel) {
				// 如果取消了时
				handler.sendMessage(getBaseDownloadInfoMsg(url, fileID, fileName,packageName, WHAT_DOWNLOAD_PAUSE_DOWNLOAD));
				downloadList.remove(fileID);
				randomFile.close();
				return;
			    }
			    // 写入数据到临时文件中
			    randomFile.write(buffer, 0, len);
			    // 下载百分比算出来
			    int precent = (int) (tempFile.length() * 100 / (needDownLoadLength + downLoadedLength));
			    if (precent - downloadProgress.get(fileID) >= 1) {
				downloadProgress.put(fileID, precent);
				handler.sendMessage(getBaseDownloadInfoMsg(url, fileID, fileName,packageName, WHAT_DOWNLOAD_FILE_UPDATE_PROGRESS));
			    }
			}
			randomFile.close();
			is.close();
			// 下载完成，并且校验
			if (tempFile.length() == needDownLoadLength + downLoadedLength) {
			    LogUtil.i("这个文件确实已经下载完成");
			    tempFile.renameTo(DownloadFileTools.getFinishFile(url));
			    LogUtil.i("发送到what5");
			    handler.sendMessage(getBaseDownloadInfoMsg(url, fileID, fileName,packageName, WHAT_DOWNLOAD_FILE_FINISH_DOWNLOAD));
			    //移除任务
			    downloadList.remove(fileID);
			} else {
			    LogUtil.i("这个文件下载失败");
			    handler.sendMessage(getBaseDownloadInfoMsg(url, fileID, fileName,packageName, WHAT_DOWNLOAD_FILE_FAIL_DOWNLOAD));
			}

		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
		LogUtil.e("发生异常");
		downloadList.remove(fileID);
		handler.sendMessage(getBaseDownloadInfoMsg(url, fileID, fileName,packageName, WHAT_DOWNLOAD_FILE_FAIL_DOWNLOAD));
	    }

	}
    }
    /**
     * @Description: 把下载过程中的通知全部放入这里
     * @param msg
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String fileName = data.getString(EXTRA_DOWNLOAD_FILE_FILE_NAME);
            int fileID = data.getInt(EXTRA_DOWNLOAD_FILE_FILE_ID);
            String packageName =data.getString(EXTRA_DOWNLOAD_FILE_PACKAGE_NAME);
            String url = data.getString(EXTRA_DOWNLOAD_FILE_URL);
            switch (msg.what) {
            case WHAT_DOWNLOAD_FILE_START_DOWNLOAD:
        	LogUtil.i("massege:开始下载");
        	notifyStartDownload(fileName, 0, fileID,packageName);
        	DownloadFileTools.sendFileStateBroadCast(data, StaticConfig.ACTION_DOWNLOAD_START_DOWNLOAD,context);
        	break;
            case WHAT_DOWNLOAD_FILE_DELETE_DOWNLOAD:
        	LogUtil.i("massege:删除下载");
        	break;
            case WHAT_DOWNLOAD_FILE_FAIL_DOWNLOAD:
        	LogUtil.i("massege:下载失败");
        	notifyFailDownload(fileName,fileID,packageName);
        	DownloadFileTools.sendFileStateBroadCast(data, StaticConfig.ACTION_DOWNLOAD_PUASE_DOWNLOAD,context);
        	break;
            case WHAT_DOWNLOAD_FILE_FINISH_DOWNLOAD:
        	LogUtil.i("massege:下载完成");
        	//通知
        	SubmitDownloadcountAndSetupReport downSubmitSetup=new SubmitDownloadcountAndSetupReport(packageName, context, fileID);
        	downSubmitSetup.doSubmitDownload();
        	notifyFinishDownload(fileName,fileID,packageName);
        	FileUtil.openFile(new File(StaticConfig.DOWNLOAD_PATH+"/"+DownloadFileTools.getFinishFileName(url)),context);
        	DownloadFileTools.sendFileStateBroadCast(data, StaticConfig.ACTION_DOWNLOAD_FINISH,context);
        	break;
            case WHAT_DOWNLOAD_PAUSE_DOWNLOAD:
        	LogUtil.i("massege:暂停下载");
        	notifyPauseDownload(fileName, downloadProgress.get(fileID),fileID,packageName);
        	DownloadFileTools.sendFileStateBroadCast(data, StaticConfig.ACTION_DOWNLOAD_PUASE_DOWNLOAD,context);
        	break;
            case WHAT_DOWNLOAD_FILE_UPDATE_PROGRESS:
        	LogUtil.i("massege:更新进度");
        	notifyStartDownload(fileName, downloadProgress.get(fileID), fileID, packageName);
        	DownloadFileTools.sendFileStateBroadCast(data, StaticConfig.ACTION_DOWNLOAD_DOWNLOADING,context);
        	break;
            default:
        	break;
            }
        }
    };
    /*
     * 通知当前任务到顶部
     */
    private void notifyToTop(int notifyID,String title,String content,String topTips,PendingIntent intent,boolean isCanCancel){
	if(notificationManager==null){
	    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	LogUtil.i("notifyToTop通知的id:"+notifyID);
	Notification notification = new Notification();
	if(isCanCancel){
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	}else{
	    // 设置其特点
	    notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	}
	
	notification.when = System.currentTimeMillis();
	notification.tickerText = topTips;
	notification.setLatestEventInfo(context, title, content, intent);
	notification.icon = R.drawable.ic_launcher;
	notificationManager.notify(notifyID, notification);
    }
    
    private void notifyStartDownload(String fileName,int progress,int fileID,String packageName) {
	LogUtil.i("notifyStartDownload通知的ID："+fileID);
	Intent intent = new Intent(context,getClass());
	intent.putExtra(EXTRA_DOWNLOAD_FILE_FILE_NAME, fileName);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_FILE_ID, fileID);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_PACKAGE_NAME, packageName);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_COMMAND, COMMAND_PAUSE_DOWNLOAD);
	PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
	notifyToTop(fileID, fileName, fileName+"下载中"+progress+"%", fileName+"开始下载", pendingIntent, false);
    }
    
    private void notifyPauseDownload(String fileName,int progress,int fileID,String packageName) {
	Intent intent = new Intent(context,getClass());
	intent.putExtra(EXTRA_DOWNLOAD_FILE_FILE_NAME, fileName);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_FILE_ID, fileID);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_PACKAGE_NAME, packageName);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_COMMAND, COMMAND_START_DOWNLOAD);
	PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
	notifyToTop(fileID, fileName, fileName+"已暂停"+progress+"%", fileName+"已经暂停", pendingIntent, true);
    }
    
    private void notifyFailDownload(String fileName,int fileID,String packageName) {
	Intent intent = new Intent(context,getClass());
	intent.putExtra(EXTRA_DOWNLOAD_FILE_FILE_NAME, fileName);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_FILE_ID, fileID);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_PACKAGE_NAME, packageName);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_COMMAND, COMMAND_START_DOWNLOAD);
	PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
	notifyToTop(fileID, fileName, fileName+"下载失败", fileName+"下载失败", pendingIntent, true);
    }
    
    private void notifyFinishDownload(String fileName,int fileID,String packageName) {
	Intent intent = new Intent(context,getClass());
	intent.putExtra(EXTRA_DOWNLOAD_FILE_FILE_NAME, fileName);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_FILE_ID, fileID);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_PACKAGE_NAME, packageName);
	intent.putExtra(EXTRA_DOWNLOAD_FILE_COMMAND, COMMAND_START_DOWNLOAD);
	PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
	notifyToTop(fileID, fileName, fileName+"下载完成", fileName, pendingIntent, true);
    }
    
    private void notifyCleanNotify(Integer fileID) {
	if (null == notificationManager) {
	    LogUtil.e("通知为空");
	} else if(fileID==null){
	    notificationManager.cancelAll();
	}else{
	    notificationManager.cancel(fileID);
	}
    }
    
    /**
     * 发送获取基本的消息到消息Handler
     * @param url
     * @param id
     * @param what
     * @return
     */
    private Message getBaseDownloadInfoMsg(String url, int id, String fileName,String packageName, int what) {
	Message msg = handler.obtainMessage();
	msg.what = what;
	Bundle data = DownloadFileTools.getFileStateBundle(id ,url, fileName,packageName);
	msg.setData(data);
	return msg;
    }
    
    private class ReSubmitMarketEarnMoneyTask extends AsyncTask<Object, Object, Object>{

	@Override
	protected Object doInBackground(Object... params) {
	    SharedPreferences sp = context.getSharedPreferences("ToMarketSp", MODE_PRIVATE);
	    @SuppressWarnings("unchecked")
	    Map<String, Integer> reSubmitList = (Map<String, Integer>) sp.getAll();
	    if(reSubmitList==null||reSubmitList.isEmpty()){
		//如果没有就直接返回了
		return null;
	    }
	    Set<String> set = reSubmitList.keySet();
	    Iterator<String> marketPackageNames= set.iterator();
	    while(marketPackageNames.hasNext()){
		String marketPackageName = marketPackageNames.next();
		int resubmitCount = reSubmitList.get(marketPackageName);
		ReportEvaluation reportEvaluation = new ReportEvaluation(context, marketPackageName, resubmitCount);
		reportEvaluation.doSubmit();
	    }
	    return null;
	}
	
    }
    class MysetupReceiver extends BaseReceiveStupBroadCastReceiver{

	@Override
	public void thePackage(String packageName) {
	    if(getIdFormPacakgeName(packageName)!=-1){
		if(SubmitDownloadcountAndSetupReport.alreadySubmitPackage.contains(packageName)){
		    LogUtil.e("已经上报成功过了");
		}else{
		    LogUtil.e("开始上报安装");
		    SubmitDownloadcountAndSetupReport submitSetup=new SubmitDownloadcountAndSetupReport(packageName, context, getIdFormPacakgeName(packageName));
		    submitSetup.doSubmitSetup();
		}
	    }
	}
    }
    
    private int getIdFormPacakgeName(String packageName){
	for(int i=0;i<alreadyDown.size();i++){
	    String name = alreadyDown.valueAt(i);
	    if(name.equals(packageName)){
		return  alreadyDown.keyAt(i);
	    }
	}
	return -1;
    }
    /**
     * @Description: 重传电信订单
     */
    private class ReSubmitTelecomOrderTask extends AsyncTask<Integer, Integer, Integer>{
	SubmitTelecomOrder submitTelecomOrder;

	@Override
	protected Integer doInBackground(Integer... params) {
	    submitTelecomOrder = new SubmitTelecomOrder(context);
	    SharedPreferences sp = context.getSharedPreferences("resubmit_telecom_order", MODE_PRIVATE);
	    SharedPreferences.Editor spEditor = sp.edit();
	    @SuppressWarnings("unchecked")
	    Map<String, String> reSubmitList = (Map<String, String>) sp.getAll();
	    if(null ==reSubmitList ||reSubmitList.size() == 0  ){
		 LogUtil.i("电信订单通知重传的列表为空");
		 return 0;
	    }
	    Set<String> set = reSubmitList.keySet();
	    Iterator<String> orders =  set.iterator();
	    while(orders.hasNext()){
		String order = orders.next();
		String orderAndCountOld = reSubmitList.get(order);
		LogUtil.i("开始重传："+order+"我们服务器的订单加上次数："+orderAndCountOld);
		int flag = submitTelecomOrder.doSumbmit(getOrderNo(orderAndCountOld), order);
		if(flag == 0){
		    //提交完毕
		    spEditor.remove(order);
		    LogUtil.i("重传成功："+order+"我们服务器的订单加上次数："+orderAndCountOld);
		    spEditor.commit();
		    continue;
		}else{
		    //重传次数在这里进行判断
		    int count = getResubmitCount(orderAndCountOld);
		    LogUtil.i("已经上传了"+count+"次");
		    if(count>=5){
			//超过了最大次数，不再重新提交
			LogUtil.i("重传次数已经达到了最大次数,不再重传订单："+order+"我们服务器的订单加上次数："+orderAndCountOld);
			spEditor.remove(order);
			spEditor.commit();
			continue;
		    }
		    //重传次数未超过，次数加一
		    spEditor.putString(order,getAddOneNewOrderAndCount(orderAndCountOld));
		    LogUtil.i("重传失败+1："+order+"我们服务器的订单加上次数："+getAddOneNewOrderAndCount(orderAndCountOld));
		    spEditor.commit();
		}
	    }
	    return null;
	}
	
	/**
	 * 得到xxxxxxxxxx01这种的s
	 * @param orderAndCount
	 * @return
	 */
	private String getAddOneNewOrderAndCount(String orderAndCount){ 
	    int count = Integer.valueOf(orderAndCount.substring(orderAndCount.length()-2, orderAndCount.length()));
	    count++;
	    String newOrder=orderAndCount.substring(0, orderAndCount.length()-2);
	    return newOrder+"0"+count;
	}
	
	private String getOrderNo(String orderAndCount){
	    return orderAndCount.substring(0, orderAndCount.length()-2);
	}
	
	private int getResubmitCount(String orderAndCount){
	    String count = orderAndCount.substring(orderAndCount.length()-2, orderAndCount.length());
	    return Integer.valueOf(count);
	}
	
    }
    
    /**
    * @Description: 监测应用市场是否在前台，连续30秒在前台则送积分
    */
    private class LookupSystemProcessForMarket extends AsyncTask<Object, Boolean, Boolean>{
	boolean isToastTips = false;
	
	@Override
	protected Boolean doInBackground(Object... arg0) {
	    List<String> mPackages = IntentUtils.getFitIntentPackagesName(context,IntentUtils.getIntent(context));
	    for(int i=0;i<60;i++){
		LogUtil.i("开始查找是否已经打开了市场");
		try {
		    for(String packageName:mPackages){
			if(ApplicationUtils.isApplicationRunningForeground(context,packageName)){
			    isToastTips = true;
			    LogUtil.i("已经监控到打开了市场:"+packageName);
			    //30秒后市场仍在前台才送积分
			    Thread.sleep(30*1000);
			    if(ApplicationUtils.isApplicationRunningForeground(context,packageName)){
				ReportEvaluation reportEvaluation = new ReportEvaluation(context, packageName, 0);
				reportEvaluation.doSubmit();
				LogUtil.i("送积分");		
				return true;
			    }else{
				LogUtil.i("不送积分");	
				return false;
			    }
			}
		    }
		    Thread.sleep(2000);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		    LogUtil.e("休眠发生异常,线程中断+不送积分");
		    return false;
		}
	    }
	    return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
	    LogUtil.i("APP市场监控已经被关闭,结果"+result);
	    if(!result){
		ToastUtil.show(context, "检测到您刚才的评论不是有效的，请重新好评，我们审核通过后，才能送积分哦!");
	    }
	}

	@Override
	protected void onCancelled() {
	    //当取消的时候发送提示送分的
	    if(isToastTips){
		ToastUtil.show(context, "检测到您刚才的评论不是有效的，请重新好评，我们审核通过后，才能送积分哦!");
		isToastTips = false;
	    }
	}
	
    }
    
    class LoadAdTask extends AsyncTask<Boolean, Boolean, Boolean>{
	GetClientConfig getSoftConfig;
	    @Override
	    protected Boolean doInBackground(Boolean... params) {
		LogUtil.i("开始加载广告");
		getSoftConfig = new GetClientConfig(context);
		return  getSoftConfig.doSubmit();
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	        if(result){
        	    if(getSoftConfig.getResp()!=null&&getSoftConfig.getResp().code==0){
			LogUtil.i("发送广告广播");
			sendBroadcast(new Intent().setAction("com.galriria.ui.main.view"));
		    }
    	        }else{
    		    LogUtil.e("广告栏请求失败");
    	        }
	    }
	}
    @Override
    public void onDestroy() {
	super.onDestroy();
	if(mySetupReceiver!=null){
	    unregisterReceiver(mySetupReceiver);
	}
	//清理所有通知
	notifyCleanNotify(null);
    }
    
}

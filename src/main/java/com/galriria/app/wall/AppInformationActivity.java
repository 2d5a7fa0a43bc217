/*
 * Shows the detail page of one app-wall entry. GetAppInfoTask fetches the entry by ID from the app
 * server, parses the XML reply into an AppInfoBean, and fills the header, counts, description,
 * screenshots and a single action button. The button's label and action follow the bean's app
 * state (0 download, 1 downloading, 2 install, 3 open, 4 continue). That state is recomputed after
 * loading, redrawn on resume and updated by download broadcasts while the activity lives. Liking
 * stores a per-app flag in shared preferences and reports the like in a second task; onDestroy
 * releases the receiver and both tasks.
 */
package com.galriria.app.wall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriria.common.utils.FileUtil;
import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Md5Util;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.BaseActivity;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppInformationActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Intent extra key under which callers pass the app ID as a String; initData reads it with
	 * getString, so an int extra would not be found.
	 */
	public static final String EXTRA_PUT_APPID = "getAppId";
	
	/**
	 * Stays null until parserXML meets a result tag whose code is "0"; the receiver and onResume
	 * check it before use, while click handlers and refreshView assume it is set.
	 */
	private AppInfoBean appInfoBean;
	private RelativeLayout rl_content;
	private TextView tv_install, tv_downloadCount, tv_size, tv_type, tv_likeCount, tv_instrution, tv_info_title;
	private ImageView iv_back, iv_icon, anim, iv_praise;
	private LinearLayout ll_srceenshot, lin_anim;
	/**
	 * Also used as the key of this app's like flag in the app-wall shared preferences.
	 */
	private String appID;//由intent传值
	
	private Context context;
	
	private MyBroadCastReceiver receiver;
	
	private GetAppInfoTask appInfoTask;
	
	@Override
	public void initView() {
		setContentView(R.layout.appwall_infomation);
		
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		lin_anim = (LinearLayout) findViewById(R.id.lin_anim);
		anim = (ImageView) findViewById(R.id.anim);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_srceenshot = (LinearLayout) findViewById(R.id.ll_srceenshot);
		tv_downloadCount = (TextView) findViewById(R.id.tv_downloadCount);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_likeCount = (TextView) findViewById(R.id.tv_likeCount);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_instrution = (TextView) findViewById(R.id.tv_instrution);
		iv_praise = (ImageView) findViewById(R.id.iv_praise);
		tv_info_title = (TextView) findViewById(R.id.tv_info_title);
		tv_install = (TextView) findViewById(R.id.tv_install);
	}

	@Override
	public void initData() {
		context = this;
		// Relies on initView having run already, since iv_praise is used below.
		appID = getIntent().getExtras().getString(EXTRA_PUT_APPID);
		// The receiver is registered even when the ID is empty, so onDestroy always has one to
		// unregister.
		registerMainReceiver();
		// With an empty ID nothing is fetched and the praise button keeps the state given by the
		// layout.
		if (! StringUtil.isEmpty(appID)) {
			appInfoTask = new GetAppInfoTask();
			appInfoTask.execute();
			SharedPreferences preferences=getSharedPreferences(AppWallService.APPWALL_SHARE_NAME, Context.MODE_PRIVATE);
			// A missing key reads as true, so an app not yet liked on this device can be liked;
			// onClick stores false after the first like, which keeps the button disabled on later
			// visits.
			boolean likeCanPress = preferences.getBoolean(appID, true);
			if (likeCanPress) {
				iv_praise.setClickable(true);
				iv_praise.setEnabled(true);
			} else {
				iv_praise.setClickable(false);
				iv_praise.setEnabled(false);
			}
		}
	}

	@Override
	public void bindEvent() {
		iv_praise.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_install.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 0、1、4：开始或继续下载；2：安装已下载的APK；3：打开已安装的应用
				switch (appInfoBean.getAppState()) {
				case 0:
				case 1:
				case 4:
					startService(new Intent(AppInformationActivity.this, DownloadService.class)
					.putExtra("app_name", appInfoBean.getTitle())
					.putExtra("download_url", appInfoBean.getDownUrl())
					.putExtra("get_appID", appInfoBean.getAppID())
					.putExtra("package_name", appInfoBean.getPackageName()));
					break;
				case 2:
					// The APK is found by name alone: the MD5 of the download URL plus ".apk"
					// inside the app-wall download folder, so one URL always maps to one file.
					FileUtil.openFile(new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/" + 
												Md5Util.toMd5(appInfoBean.getDownUrl())
												+ ".apk"), context);
					break;
				case 3:
					startApp(appInfoBean.getPackageName());
					break;
					
				default:
					break;
				}
			}
		});
		
	}
	
	/**
	 * 根据包名启动APP
	 * @param pakageName
	 */
	private void startApp(String pakageName) {
		// getLaunchIntentForPackage returns null when the package has no launcher activity or is
		// no longer installed, and then nothing is started.
		Intent intent = this.getPackageManager().getLaunchIntentForPackage(
				pakageName);
		if (intent == null) {
			return;
		}
		// NEW_TASK with RESET_TASK_IF_NEEDED and the launcher category make the start act like a
		// tap on the home screen icon, bringing up the target app's existing task if there is one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only if initData never ran.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
		// cancel(true) may interrupt a request still in progress; the checks keep a second cancel
		// from being issued.
		if (appInfoTask != null && ! appInfoTask.isCancelled()) {
			appInfoTask.cancel(true);
		}
		
		if (likeTask != null && ! likeTask.isCancelled()) {
			likeTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.iv_praise:
			// The flag is written with commit, synchronously, before the report is sent, so the
			// like is locked locally even if the request fails.
			SharedPreferences preferences=getSharedPreferences(AppWallService.APPWALL_SHARE_NAME, Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor2 = preferences.edit();
			editor2.putBoolean(appID, false);
			editor2.commit();
			
			likeTask = new GetLikeTask();
			likeTask.execute();
			// The shown count comes from the local counter, which is incremented before display:
			// with likeCount 41 the text gets "42".
			tv_likeCount.setText(context.getString(R.string.liked) + Tools.doExchange(++likeCount + "", context));
			iv_praise.setEnabled(false);
			iv_praise.setClickable(false);
			break;
			
		case R.id.tv_install:
			switch (appInfoBean.getAppState()) {
			case 0:
				startService(new Intent(context, DownloadService.class)
				.putExtra("app_name", appInfoBean.getTitle())
				.putExtra("download_url", appInfoBean.getDownUrl())
				.putExtra("package_name", appInfoBean.getPackageName()));
				break;

			default:
				break;
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Set from the server's like count in GetAppInfoTask and incremented by each like press on
	 * this screen.
	 */
	public int likeCount = 0;
	
	/**
	 * Loads the entry on a background thread; onPreExecute and onPostExecute run on the UI thread
	 * around it, starting and stopping the loading animation.
	 */
	private class GetAppInfoTask extends AsyncTask<Object, Boolean, Boolean> {

		private final String GET_APP_INFO_URL = "/MobileInterface/GetAppDetailInfo";
		
		private AnimationDrawable animationDrawable;
		
		@Override
		protected void onPreExecute() {
			// The anim view's drawable must be an AnimationDrawable, or the cast throws before the
			// request starts.
			animationDrawable = (AnimationDrawable) anim.getDrawable();
			animationDrawable.start();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			
			try {
				// Request body: the app ID from the intent plus client type, version and app key
				// taken from global settings.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("AppID", appID);
				jsonObject.put("ClientType", GlobalVariable.ClientType);
				jsonObject.put("Version", GlobalVariable.Version);
				jsonObject.put("AppKey", "YOUR_APP_KEY");
				
				// The JSON is sent to the server address joined with the detail path, and the
				// reply is read back as plain text for the XML parser.
				HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, GlobalVariable.getAppServer() + GET_APP_INFO_URL);
				InputStream inputStream = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
				return parserXML(inputStream);
			} catch (Exception e) {
				LogUtil.e(e.toString());
				// Any failure in building, sending or reading the request ends as false, which
				// onPostExecute turns into the loading-failed toast.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The loading row is hidden whether or not the load succeeded.
			if (animationDrawable != null) {
				animationDrawable.stop();
				lin_anim.setVisibility(View.GONE);
			}
			if (result) {
				// 1：喜欢数；2、3、4：下载数
				switch (appInfoBean.getCountType()) {
				case 1:
					tv_downloadCount.setText(Tools.processColor(context.getString(R.string.like) + "\t" +
							Tools.doExchange(appInfoBean.getCount(), context)
							, context.getString(R.string.like)));
					break;
					
				case 2:
				case 3:
				case 4:
					tv_downloadCount.setText(Tools.processColor(context.getString(R.string.download_) + "\t" +
							Tools.doExchange(appInfoBean.getCount(), context)
							,context.getString(R.string.download_)));
					break;
					
				// Any other count type leaves the download-count text as the layout set it.
				default:
					break;
				}
				tv_size.setText(Tools.processColor(getString(R.string.size)+Tools.FormetFileSize(appInfoBean.getSize()), getString(R.string.size)));
				tv_type.setText(Tools.processColor(context.getString(R.string.the_category_name)+appInfoBean.getCategoryName(), context.getString(R.string.the_category_name)));
				tv_instrution.setText(context.getString(R.string.app_instrution)+appInfoBean.getDescription());
				ArrayList<String> mlist = appInfoBean.getUrl();
				String likeCountStr = appInfoBean.getLikeCount();
				// Trimmed here because the parser only checked the untrimmed text; surrounding
				// spaces would otherwise fail this parse.
				likeCount = Integer.valueOf(likeCountStr.trim());
				tv_likeCount.setText(context.getString(R.string.liking)+likeCountStr);
				
				SaveCallApplication.getImageLoader().displayImage(appInfoBean.getIcon(), iv_icon, Tools.appwallOptions);
				
				tv_info_title.setText(appInfoBean.getTitle());
				
				rl_content.setVisibility(View.VISIBLE);
				
				// The server reply carries no local state, so it is derived here from the download
				// URL, numeric app ID and package name before the button label is chosen.
				appInfoBean.setAppState(Tools.checkAppState(context, appInfoBean.getDownUrl(), Integer.valueOf(appInfoBean.getAppID()), appInfoBean.getPackageName()));
				
				switch (appInfoBean.getAppState()) {
				case 0:
					tv_install.setText(context.getString(R.string.download));
					break;
					
				case 1:
					tv_install.setText(context.getString(R.string.downloading));
					break;
					
				case 2:
					tv_install.setText(context.getString(R.string.setup));
					break;
					
				case 3:
					tv_install.setText(context.getString(R.string.open));
					break;
				case 4:
					tv_install.setText(context.getString(R.string.continue_));
					break;

				default:
					break;
				}
				// One ScreenShotView per screenshot URL; each gets its own index and the whole
				// list, e.g. three URLs give views for indexes 0, 1 and 2.
				for (int i = 0; i < mlist.size(); i++) {
					ScreenShotView screenShotView = new ScreenShotView(context, i, mlist);
					ll_srceenshot.addView(screenShotView);
				}
				
			} else {
				ToastUtil.show(context, context.getString(R.string.loading_fail));
			}
		}

		/**
		 * Walks the pull events and only acts on start tags. A result tag's code attribute decides
		 * success: "0" creates a fresh bean, anything else stops with false. Each known field
		 * tag's text is then copied into that bean. Tag names are compared case-insensitively.
		 */
		private boolean parserXML(InputStream is) {
			try{
				XmlPullParserFactory pullParserFactory=XmlPullParserFactory.newInstance();
				XmlPullParser xmlPullParser=pullParserFactory.newPullParser();
				xmlPullParser.setInput(is, "utf-8");
				int eventType=xmlPullParser.getEventType();
				
				while(eventType!=XmlPullParser.END_DOCUMENT){
					switch(eventType){
					case XmlPullParser.START_TAG:
						if("result".equalsIgnoreCase(xmlPullParser.getName())){
							int count=xmlPullParser.getAttributeCount();
							
							for(int i=0;i<count;i++){
								
								if("code".equalsIgnoreCase(xmlPullParser.getAttributeName(i))){
									String code = xmlPullParser.getAttributeValue(i);
									// The bean is created here, so field tags must come after the
									// result tag; a field seen before it has no bean to fill, and
									// the resulting exception makes the method return false.
									if(code.equals("0")){
										appInfoBean = new AppInfoBean();
										
									}else{
										return false;
									}
								}
								
							}
						}else if("title".equalsIgnoreCase(xmlPullParser.getName())){
							String title = xmlPullParser.nextText();
							appInfoBean.setTitle(title);
							
						}else if("packageName".equalsIgnoreCase(xmlPullParser.getName())){
							String packageName = xmlPullParser.nextText();
							appInfoBean.setPackageName(packageName);
							
						}else if("appId".equalsIgnoreCase(xmlPullParser.getName())){
							String appId = xmlPullParser.nextText();
							// 非数字时抛出异常，解析失败
							Integer.valueOf(appId);
							appInfoBean.setAppID(appId);
							
						}else if("downUrl".equalsIgnoreCase(xmlPullParser.getName())){
							String downUrl = xmlPullParser.nextText();
							appInfoBean.setDownUrl(downUrl);
							
						}else if("icon".equalsIgnoreCase(xmlPullParser.getName())){
							String icon = xmlPullParser.nextText();
							appInfoBean.setIcon(icon);
							
						}else if("size".equalsIgnoreCase(xmlPullParser.getName())){
							String size = xmlPullParser.nextText();
							appInfoBean.setSize(size);
							// 非数字时抛出异常，解析失败
							Long.valueOf(size);
						}else if("integral".equalsIgnoreCase(xmlPullParser.getName())){
							String integral = xmlPullParser.nextText();
							appInfoBean.setIntegral(integral);
							
						}else if("count".equalsIgnoreCase(xmlPullParser.getName())){
							String count = xmlPullParser.nextText();
							appInfoBean.setCount(count);
						}else if("countType".equalsIgnoreCase(xmlPullParser.getName())){
							String countType = xmlPullParser.nextText();
							appInfoBean.setCountType(Integer.valueOf(countType));
							
						}else if("categoryName".equalsIgnoreCase(xmlPullParser.getName())){
							String categoryName = xmlPullParser.nextText();
							appInfoBean.setCategoryName(categoryName);
							
						}else if("description".equalsIgnoreCase(xmlPullParser.getName())){
							String description = xmlPullParser.nextText();
							appInfoBean.setDescription(description);
							
						}else if("likeCount".equalsIgnoreCase(xmlPullParser.getName())){
							String likeCount = xmlPullParser.nextText();
							appInfoBean.setLikeCount(likeCount);
							// 非数字时抛出异常，解析失败
							Integer.valueOf(likeCount);
							
						}else if("url".equalsIgnoreCase(xmlPullParser.getName())){
							String url = xmlPullParser.nextText();
							appInfoBean.setUrl(url);
						}

						break;

					default:
						break;
					}

					eventType=xmlPullParser.next();
				}

				// True only means the document was read to its end without a non-zero code or an
				// exception.
				return true;
			}catch(XmlPullParserException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}catch(Exception e){
				
			}
			// Reached after any caught exception, including a failed number check or a field with
			// no bean; the last catch discards those silently.
			return false;
		}
		
	}
	
	/**
	 * Listens for the three download status actions and the progress action; the receiver stays
	 * registered until onDestroy.
	 */
	private void registerMainReceiver() {
		receiver = new MyBroadCastReceiver();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galriria.app.wall.ACTION_DOWNLOADING");
		intentFilter.addAction("com.galriria.app.wall.ACTION_FAIL");
		intentFilter.addAction("com.galriria.app.wall.ACTION_SUCCESSFUL");
		intentFilter.addAction("com.galriria.app.wall.ACTION_DOWNLOADING_PROGRESS");
		
		registerReceiver(receiver, intentFilter);
	}
	
	private class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving before the entry has loaded are dropped, since there is no bean
			// to compare against.
			if (intent!= null && appInfoBean != null) {
				
				String ation = intent.getAction();
				if ("com.galriria.app.wall.ACTION_DOWNLOADING".equals(ation) || "com.galriria.app.wall.ACTION_SUCCESSFUL".equals(ation) || "com.galriria.app.wall.ACTION_FAIL".equals(ation)) {
					
					int appId = intent.getExtras().getInt("get_appID");
					// The int extra is compared as text with the stored ID string: extra 123
					// matches "123" but not "0123".
					if ((appId + "").equals(appInfoBean.getAppID())) {
						// The state is re-derived rather than taken from the broadcast, so the
						// label follows the real download or install status.
						appInfoBean.setAppState(Tools.checkAppState(context, appInfoBean.getDownUrl(), Integer.valueOf(appInfoBean.getAppID()), appInfoBean.getPackageName()));
						refreshView();
					}
					
				} else if ("com.galriria.app.wall.ACTION_DOWNLOADING_PROGRESS".equals(ation)) {
					// -1 marks a missing progress extra; such broadcasts, and those for other
					// packages, are ignored.
					int progress = intent.getExtras().getInt("get_progress", -1);
					String packageName = intent.getExtras().getString("package_name");
					if (progress != -1 && appInfoBean.getPackageName().equals(packageName)) {
						// Shows live progress on the action button, e.g. 37 appends "37%" to the
						// download text, until a status broadcast or refreshView replaces it.
						tv_install.setText(context.getString(R.string.download_) + progress + "%");
					}
				}
			}
		}
		
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the label from the stored state only; it does not re-check the state, so changes
		// made while paused show only after a broadcast or a new load.
		if (appInfoBean != null) {
			refreshView();
		}
	}

	/**
	 * Maps the bean's state to the action button's text using the same table as onPostExecute; an
	 * unknown state leaves the text unchanged.
	 */
	private void refreshView() {
		switch (appInfoBean.getAppState()) {
		case 0:
			tv_install.setText(getString(R.string.download));
			break;

		case 1:
			tv_install.setText(getString(R.string.downloading));
			break;
			
		case 2:
			tv_install.setText(getString(R.string.setup));
			break;
			
		case 3:
			tv_install.setText(getString(R.string.open));
			break;
			
		case 4:
			tv_install.setText(getString(R.string.continue_));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reporting path appended to the app server address, shared with other status reports through
	 * the StatisticsType field.
	 */
	private final String GET_LIKE_URL = "/MobileInterface/ReportAppStatus";
	
	private GetLikeTask likeTask;
	
	/**
	 * Sends one like report for the loaded entry; doInBackground returns the server's like count,
	 * or null on any failure.
	 */
	class GetLikeTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("AppKey", "YOUR_APP_KEY");
				jsonObject.put("UserID", GlobalVariable.UserID + "");
				jsonObject.put("Version", GlobalVariable.Version);
				jsonObject.put("ClientType", GlobalVariable.ClientType);
				// The device is identified by IMEI when known, otherwise by the Wi-Fi MAC address,
				// and by an empty string when neither is available.
				if (StringUtil.isNotEmpty(GlobalVariable.IMEI)) {
					jsonObject.put("DeviceID", GlobalVariable.IMEI);
				} else {
					WifiManager wifi = (WifiManager) AppInformationActivity.this.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifi.getConnectionInfo();
					String macAddress = wifiInfo.getMacAddress();
					if (macAddress == null) {
						macAddress = "";
					}
					jsonObject.put("DeviceID", macAddress);
				}
				jsonObject.put("StatisticsType", "Like");
				// Reads the loaded bean, so the entry must have finished loading before a like is
				// sent.
				jsonObject.put("AppID", appInfoBean.getAppID() + "");
				jsonObject.put("PackageName", appInfoBean.getPackageName());
				HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context, jsonObject, GlobalVariable.getAppServer() + GET_LIKE_URL);
				InputStream inputStream = HttpUtils.getPlaintextInputStreamFromHttpEntity(httpEntity);
				return parserLikeXML(inputStream);
			} catch (Exception e) {
				LogUtil.e(e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
		}

		/**
		 * Looks only at the result tag's attributes, in the order they appear, and returns at the
		 * first decisive one: code="0" likeCount="15" gives "15", while a non-"0" code gives null.
		 */
		private String parserLikeXML(InputStream is) {
			try {
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
				xmlPullParser.setInput(is, "utf-8");
				int eventType = xmlPullParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("result".equalsIgnoreCase(xmlPullParser.getName())) {
							int count = xmlPullParser.getAttributeCount();
							for (int i = 0; i < count; i++) {
								String attributeName = xmlPullParser.getAttributeName(i);
								if (attributeName.equalsIgnoreCase("code")) {
									String code = xmlPullParser.getAttributeValue(i);
									if (!code.equals("0")) {
										return null;
									} 
								} else if (attributeName.equalsIgnoreCase("likeCount")) {
									String likeCount = xmlPullParser.getAttributeValue(i);
									return likeCount;
								}
							}
						}
						break;
					default:
						break;
					}

					eventType = xmlPullParser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached when no result tag settles the outcome or the XML cannot be read; other
			// exceptions pass up to doInBackground, which also returns null.
			return null;
		}
	}
}

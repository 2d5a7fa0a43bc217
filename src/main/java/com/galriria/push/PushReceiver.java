package com.galriria.push;

import static com.galriria.push.PushNoticeBean.CMD_TYPE_ANDROID_BROWSER;
import static com.galriria.push.PushNoticeBean.CMD_TYPE_SAVECALL_ACTIVITY_APP_CENTER;
import static com.galriria.push.PushNoticeBean.CMD_TYPE_SAVECALL_ACTIVITY_CUSTOMER;
import static com.galriria.push.PushNoticeBean.CMD_TYPE_SAVECALL_ACTIVITY_GMAE_CENTER;
import static com.galriria.push.PushNoticeBean.CMD_TYPE_SAVECALL_ACTIVITY_PUSH_NOTICE;
import static com.galriria.push.PushNoticeBean.CMD_TYPE_SAVECALL_DOWNLOAD;
import static com.galriria.push.PushNoticeBean.CMD_TYPE_SAVECALL_WEBVIEW;
import static com.galriria.push.PushNoticeBean.NOTICE_TYPE_DOWNLOAD_IMPLICIT;
import static com.galriria.push.PushNoticeBean.NOTICE_TYPE_NORMAL_NOTICE;
import static com.galriria.push.PushNoticeBean.NOTICE_TYPE_PICTURE_AD;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.galriria.app.wall.AppInformationActivity;
import com.galriria.app.wall.AppWallService;
import com.galriria.app.wall.DownloadService;
import com.galriria.common.utils.ActivityUtils;
import com.galriria.common.utils.BitmapDownloadUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.gamehall.GameHallInformationActivity;
import com.galriria.helper.GlobalVariable;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import hk.com.misalin.InnerWebActivity;
import hk.com.misalin.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 腾讯推送组件
 */
public class PushReceiver extends XGPushBaseReceiver {
	public static final int WHAT_PIC_NOTICE = 0;
	public static final int WHAT_NORMAL_NOTICE = 1;
	private PushNoticeBean noticeBean;
	public static String XgUrl;
	private Context context;
	private Notification notification;
	private NotificationManager notificationManager;
	private Bitmap icon;
	private Bitmap bigBitmap;
	private Bitmap smallBitmap;
	private int viewId = R.id.click_cmd;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			notification = new Notification(R.drawable.icn_mes,
					noticeBean.getTitle(), System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			DownloadService.downloadIcons.put(noticeBean.getNoticeUri(), icon);
			switch (msg.what) {
			case WHAT_NORMAL_NOTICE:
				LogUtil.i("普通通知");
				if (icon == null) {
					LogUtil.e("没有获取到小图标");
					return;
				}
				notification.contentView = new RemoteViews(context.getPackageName(),R.layout.normal_notice_layout);
				notification.contentView.setImageViewBitmap(R.id.icon, icon);
				PendingIntent pandIntent;
				if(noticeBean.getCmdType()!=6){
					pandIntent = PendingIntent.getActivity(context, 0,
							getCmdIntent(noticeBean.getCmdType()), 0);
				}else{
					pandIntent = PendingIntent.getService(context, 0,
							getCmdIntent(noticeBean.getCmdType()), 0);
				}
				notification.contentIntent = pandIntent;
				notification.flags = Notification.FLAG_AUTO_CANCEL; // 把Notification设置为点击后自动取消
				notification.largeIcon = icon;
				notification.contentView.setTextViewText(R.id.title,noticeBean.getTitle());
				notification.contentView.setTextViewText(R.id.desc,noticeBean.getDesc());
				break;

			case WHAT_PIC_NOTICE:
				LogUtil.i("图片通知");
				RemoteViews smallViews = new RemoteViews(context.getPackageName(),R.layout.push_pic_layout_small);
				RemoteViews bigViews = new RemoteViews(context.getPackageName(),R.layout.push_pic_layout);
				if (getAndroidSDKVersion() <= 15) {
					notification.contentView = smallViews;
				} else {
					notification.contentView = smallViews;
					notification.bigContentView = bigViews;
				}
				PendingIntent pandIntent1;
				if(noticeBean.getCmdType()!=6){
					pandIntent1 = PendingIntent.getActivity(context, 0,getCmdIntent(noticeBean.getCmdType()), 0);
				}else{
					pandIntent1 = PendingIntent.getService(context, 0,getCmdIntent(noticeBean.getCmdType()), 0);
				}
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				smallViews.setOnClickPendingIntent(viewId, pandIntent1);
				smallViews.setImageViewBitmap(viewId, smallBitmap);
				bigViews.setOnClickPendingIntent(viewId, pandIntent1);
				bigViews.setTextViewText(R.id.desc, noticeBean.getDesc());
				smallViews.setTextViewText(R.id.desc, noticeBean.getDesc());
				bigViews.setImageViewBitmap(viewId, bigBitmap);
				break;
			}
			notificationManager.notify(noticeBean.getNoticeID(), notification);
		};
	};

	@Override
	public void onDeleteTagResult(Context context, int arg1, String arg2) {

	}

	@Override
	public void onNotifactionClickedResult(Context arg0,
			XGPushClickedResult arg1) {

	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult arg1) {
		String customContent = arg1.getCustomContent();
		LogUtil.i("getCustomContent内容是：" + customContent);

		JSONTokener jsonParser = new JSONTokener(customContent);
		try {
			String content = new JSONObject(jsonParser).getString("push");
			if (content.startsWith("content://")) {
				PushActivity.content = content.substring(10);
			} else if (content.startsWith("http://")) {
				InnerWebActivity.notification_url = content;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			LogUtil.e("推送过来的信息不符合格式");
		}
	}

	@Override
	public void onRegisterResult(Context arg0, int arg1,
			XGPushRegisterResult arg2) {

	}

	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) {

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage arg1) {
		LogUtil.i("接收到消息推送");
		this.context = context;
		if (notificationManager == null) {
			notificationManager = ((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE));
		}
		String content = arg1.getContent().replace("&lt;", "<")
				.replace("&gt;", ">");
		LogUtil.i("content：" + content);
		InputStream inputStream = new ByteArrayInputStream(content.getBytes());
		paserXML(inputStream);
		if (noticeBean == null) {
			LogUtil.e("消息推送发生错误。noticeBean==null");
			return;
		} else {
			LogUtil.i("解析出来的结果是" + noticeBean.toString());
			if (noticeBean.isNeedLogin() && !GlobalVariable.isAuthed()) {
				LogUtil.e("这个通知需要鉴权才能接受，该用户没有鉴权");
				return;
			} else {
				if (!noticeBean.getLocale().isEmpty()) {
					for (String loc : noticeBean.getLocale()) {
						if (loc.equalsIgnoreCase(GlobalVariable.Locale)) {
							controlMessage();
							return;
						}
					}
					LogUtil.e("这个通知需要根据语言来推送，目标用户不符合推送语言要求");
				}else{
					controlMessage();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void controlMessage() {
		switch (noticeBean.getNoticeType()) {
		case NOTICE_TYPE_PICTURE_AD:
			new Thread() {
				public void run() {
					icon = BitmapDownloadUtils.getBitmapFromNet(context,noticeBean.getPic());
					bigBitmap = BitmapDownloadUtils.getBitmapFromNet( context,noticeBean.getBigBanner());
					smallBitmap = BitmapDownloadUtils.getBitmapFromNet(context,noticeBean.getSmallBanner());
					handler.sendEmptyMessage(WHAT_PIC_NOTICE);
				};
			}.start();
			break;
		case NOTICE_TYPE_NORMAL_NOTICE:
			new Thread() {
				public void run() {
					icon = BitmapDownloadUtils.getBitmapFromNet(context,noticeBean.getPic());
					handler.sendEmptyMessage(WHAT_NORMAL_NOTICE);
				};
			}.start();
			break;
		case NOTICE_TYPE_DOWNLOAD_IMPLICIT:
			// 判断网络类型
			if (Tools.isWifiActive(context)) {
				if (AppWallService.appwallService == null) {
					context.startService(new Intent(context,AppWallService.class));
				}
				context.startService(new Intent(context, DownloadService.class)
						.putExtra("app_name", noticeBean.getAppName())
						.putExtra("is_implicit_download", true)
						.putExtra("package_name", noticeBean.getPackageName())
						.putExtra("download_url", noticeBean.getNoticeUri())
						.putExtra("get_appID", noticeBean.getAppID()+""));
			}
			break;
		default:
			break;
		}
	}

	public static int getAndroidSDKVersion() {
		int version = 16;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			LogUtil.e(e.toString());
		}
		return version;
	}

	private void paserXML(InputStream inputStream) {
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("result".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attName = parser.getAttributeName(i);
							if (attName.equalsIgnoreCase("code")) {
								int code = Integer.valueOf(parser.getAttributeValue(i));
								if (code != 0) {
									noticeBean = null;
									return;
								} else {
									noticeBean = new PushNoticeBean();
								}
							}
						}
					} else if ("notice".equalsIgnoreCase(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attName = parser.getAttributeName(i);
							if ("noticeType".equalsIgnoreCase(attName)) {
								int noticeType = Integer.valueOf(parser
										.getAttributeValue(i));
								noticeBean.setNoticeType(noticeType);
							} else if ("pic".equalsIgnoreCase(attName)) {
								String pic = parser.getAttributeValue(i);
								noticeBean.setPic(pic);
							} else if ("bigBanner".equalsIgnoreCase(attName)) {
								String bigBanner = parser.getAttributeValue(i);
								noticeBean.setBigBanner(bigBanner);
							} else if ("smallBanner".equalsIgnoreCase(attName)) {
								String smallBanner = parser
										.getAttributeValue(i);
								noticeBean.setSmallBanner(smallBanner);
							} else if ("title".equalsIgnoreCase(attName)) {
								String title = parser.getAttributeValue(i);
								noticeBean.setTitle(title);
							} else if ("desc".equalsIgnoreCase(attName)) {
								String content = parser.getAttributeValue(i);
								noticeBean.setDesc(content);
							} else if ("noticeUri".equalsIgnoreCase(attName)) {
								String noticeUri = parser.getAttributeValue(i);
								noticeBean.setNoticeUri(noticeUri);
							} else if ("cmdType".equalsIgnoreCase(attName)) {
								int cmdType = Integer.valueOf(parser.getAttributeValue(i));
								noticeBean.setCmdType(cmdType);
							} else if ("isNeedLogin".equalsIgnoreCase(attName)) {
								boolean isNeedLogin = (Integer.valueOf(parser.getAttributeValue(i))==1);
								noticeBean.setNeedLogin(isNeedLogin);
							} else if ("locale".equalsIgnoreCase(attName)) {
								String localeStr = parser
										.getAttributeValue(i);
								if (!StringUtil.isEmpty(localeStr)) {
									noticeBean.setLocale(localeStr);
								}
							} else if ("appName".equalsIgnoreCase(attName)) {
								String appName = parser.getAttributeValue(i);
								noticeBean.setAppName(appName);
							} else if ("packageName".equalsIgnoreCase(attName)) {
								String packageName = parser.getAttributeValue(i);
								noticeBean.setPackageName(packageName);
							} else if ("appID".equalsIgnoreCase(attName)) {
								String appIDStr = parser.getAttributeValue(i);
								noticeBean.setAppID(Integer.valueOf(appIDStr));
							} else if ("noticeTarget".equalsIgnoreCase(attName)) {
								String noticeTarget = parser.getAttributeValue(i);
								noticeBean.setNoticeTarget(noticeTarget);
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventCode = parser.next();
			}

		} catch (Exception e) {
			LogUtil.e("解析XML发生异常" + e.toString());
			noticeBean = null;
		}
	}

	@Override
	public void onUnregisterResult(Context arg0, int arg1) {

	}

	private Intent getCmdIntent(int cmdType) {
		LogUtil.i("cmdType=="+cmdType);
		Intent i = null;
		switch (cmdType) {
		case CMD_TYPE_SAVECALL_ACTIVITY_PUSH_NOTICE:
			LogUtil.i("CMD_TYPE_SAVECALL_ACTIVITY_PUSH_NOTICE");
			PushActivity.content = noticeBean.getNoticeTaget();
			i = new Intent(context, PushActivity.class);
			break;
		case CMD_TYPE_SAVECALL_WEBVIEW:
			i = new Intent(context, InnerWebActivity.class);
			i.setData(Uri.parse(noticeBean.getNoticeUri()));
			LogUtil.i("CMD_TYPE_SAVECALL_WEBVIEW");
			break;
		case CMD_TYPE_ANDROID_BROWSER:
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(noticeBean.getNoticeUri()));
			LogUtil.i("CMD_TYPE_ANDROID_BROWSER");
			break;
		case CMD_TYPE_SAVECALL_ACTIVITY_GMAE_CENTER:
			LogUtil.i("CMD_TYPE_SAVECALL_ACTIVITY_GMAE_CENTER");
			i = new Intent(context, GameHallInformationActivity.class)
					.putExtra("extra_appid", noticeBean.getAppID());
			break;
		case CMD_TYPE_SAVECALL_ACTIVITY_APP_CENTER:
			LogUtil.i("CMD_TYPE_SAVECALL_ACTIVITY_APP_CENTER");
			i = new Intent(context, AppInformationActivity.class).putExtra("getAppId", noticeBean.getAppID() + "");
			break;
		case CMD_TYPE_SAVECALL_ACTIVITY_CUSTOMER:
			LogUtil.i("CMD_TYPE_SAVECALL_ACTIVITY_CUSTOMER");
			i = ActivityUtils.getIntentFromClassName(context, noticeBean.getNoticeUri());
			break;
		case CMD_TYPE_SAVECALL_DOWNLOAD:
			if (AppWallService.appwallService == null) {
				context.startService(new Intent(context,AppWallService.class));
			}
			i = new Intent(context, DownloadService.class).putExtra("app_name", noticeBean.getAppName())
					.putExtra("is_implicit_download", false)
					.putExtra("package_name", noticeBean.getPackageName())
					.putExtra("download_url", noticeBean.getNoticeUri())
					.putExtra("is_from_push", true)
					.putExtra("get_appID", noticeBean.getAppID() + "");
			break;
		}
		return i;
	}
}

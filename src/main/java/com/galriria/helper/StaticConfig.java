/*
 * Collects app-wide constants: carrier and app-download state codes, broadcast action and extra
 * names, a preferences file name and shared image-loader display options. The download directory
 * is computed once, when the class loads, from the external storage root.
 */
package com.galriria.helper;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import hk.com.misalin.R;

public class StaticConfig {
	public static final int SIM_TYPE_CMCC =  0x01000001;         //中国移动
	public static final int SIM_TYPE_CUC  =  0x01000002;         //中国联通
	public static final int SIM_TYPE_CNNET=  0x01000003;        //中国电信
	public static final int SIM_TYPE_UNKOWN = 0x00100099;  //未知运营商
	
	/**
	 * The app-download states are consecutive values under their own prefix, kept apart from the
	 * carrier codes above.
	 */
	public static final int APP_TYPE_INTALLED = 0x00020001;//应用以安装
	public static final int APP_TYPE_DOWNLOADING = 0x00020002;//应用下载中
	public static final int APP_TYPE_DOWNLOAD_FINISH = 0x00020003;//应用下载完成
	public static final int APP_TYPE_DOWNLOAD_PAUSE_OR_FAIL = 0x00020004;//应用下载暂停或失败
	public static final int APP_TPYE_NO_DOWNLOAD = 0x00020005;//未下载任何状态
	
	
	/**
	 * These IDs are not final, so other code can reassign them at runtime, as it can the action
	 * strings below.
	 */
	public static String WX_APPID = "YOUR_WX_APPID";
	public static String TENTCENT_APPID  = "YOUR_TENCENT_APPID";
	/**app下载地址**/
	public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SaveCall/download";
	/**上传通讯录完毕*/
	public static String ACTION_UPLOAD_CONTACTS_FINISH = "com.galriria.ui.upload_contacts_finish";
	/**暂停下载*/
	public static String ACTION_DOWNLOAD_PUASE_DOWNLOAD = "com.galriria.ui.pause_download";
	/**删除下载中的App*/
	public static String ACTION_DOWNLOAD_DELETE_DOWNLOAD = "com.galriria.ui.delete_download";
	/**下载中*/
	public static String ACTION_DOWNLOAD_DOWNLOADING = "com.galriria.ui.downloading";
	/**开始下载*/
	public static String ACTION_DOWNLOAD_START_DOWNLOAD= "com.galriria.ui.start_download";
	/**没有开始下载的*/
	public static String ACTION_DOWNLOAD_NODOWNLOAD= "com.galriria.ui.start_download";
	/**下载完成*/
	public static String ACTION_DOWNLOAD_FINISH= "com.galriria.ui.download_finish";
	public static String ACTIION_REFRESH_SUBSCRIBE = "com.galriria.ui.refresh_subcribe";
	/**绑定应用信息bundle*/
	public static String EXTRA_DOWNLOAD_APP_INFO_BUNDLE = "com.galriria.ui.bundle_app_info";
	/**
	 * Name of a SharedPreferences file; unlike the action strings, it is final.
	 */
	public static final String SP_NAME_RESUBMIT_TELECOM_ORDER = "resubmit_telecom_order";//文件名
	/**
	 * Caches images in memory and on disc, shows default_img when loading fails and draws corners
	 * with radius 20. It is built once, when the class loads, and shared by every user of this
	 * field.
	 */
	public static DisplayImageOptions universal_imageloader_options_OpenAllCacheAndRadius = new DisplayImageOptions.Builder().cacheInMemory(true)
			.showImageOnFail(R.drawable.default_img)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(20)).build();
	
	/**
	 * Broadcast action names used by the service; these two, unlike most of the strings above, are
	 * final.
	 */
	public static final String  SAVECALL_SERVICE_ACTION_UPDATE_MAINVIEW  = "com.galriria.ui.main.view";//更新主界面的数据
	public static final String  SAVECALL_SERVICE_ACTION_SHOW_SAVE_DIALOG  = "com.galriria.ui.show.savedialog";
	
	
}

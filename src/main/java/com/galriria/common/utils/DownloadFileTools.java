/*
 * Works out where an app stands in the download-and-install cycle, and builds the broadcasts,
 * bundles and service intents that move it along. Each checkAppState overload runs the same
 * ordered checks: whether the package is installed, whether the shared downloadList holds an entry
 * for the file id, whether a .temp file exists in StaticConfig.DOWNLOAD_PATH, and whether a
 * finished .apk exists there. Both file names come from Md5Util.toMd5 of the download url, so the
 * temp and finished files for one url share a stem. getFileStateBundle and getFileDownloadIntent
 * use the same four extra keys, and setupApps hands the finished file to FileUtil.openFile.
 */
package com.galriria.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import com.galriria.gamehall.Bean;
import com.galriria.gamehall.GameHallInfoBean;
import com.galriria.gamehall.GameHallItemBean;
import com.galriria.helper.AppStateReceiver;
import com.galriria.helper.StaticConfig;
import com.galriria.service.SaveCallService;

import java.io.File;
import java.util.List;

public class DownloadFileTools {

	
	/**
	 * The order of checks decides overlapping cases. An installed app returns 131073 even if its
	 * files remain. A url that has both a .temp and an .apk file but no downloadList entry returns
	 * 131076, because the temp check runs before the finished check. 131077 is returned when
	 * nothing matches.
	 */
	public static int checkAppState(SparseArray<Runnable> downloadList,
			String packageName, int fileID, String url, Context context) {
		if (isInstalledApp(context, packageName)) {
			return 131073;
		} else if (isDownloading(downloadList, fileID)) {
			return 131074;
		}
		if (isPauseOrFail(fileID, downloadList, getTempFileName(url))) {
			return 131076;
		}
		if (isFinishDownload(getFinishFileName(url))) {
			return 131075;
		}
		return 131077;
	}

	
	/**
	 * Runs the same ordered checks as the url version, reading the package name, app id and url
	 * from the Bean.
	 */
	public static int checkAppState(SparseArray<Runnable> downloadList,
			Context context, Bean bean) {
		if (isInstalledApp(context, bean.getPackageName())) {
			return 131073;
		} else if (isDownloading(downloadList, bean.getAppID())) {
			return 131074;
		}
		if (isPauseOrFail(bean.getAppID(), downloadList,
				getTempFileName(bean.getDownUrl()))) {
			return 131076;
		}
		if (isFinishDownload(getFinishFileName(bean.getDownUrl()))) {
			return 131075;
		}
		return 131077;
	}

	public static int checkAppState(SparseArray<Runnable> downloadList,
			Context context, GameHallInfoBean bean) {
		if (isInstalledApp(context, bean.getPackageName())) {
			return 131073;
		} else if (isDownloading(downloadList, bean.getAppID())) {
			return 131074;
		}
		if (isPauseOrFail(bean.getAppID(), downloadList,
				getTempFileName(bean.getDownUrl()))) {
			return 131076;
		}
		if (isFinishDownload(getFinishFileName(bean.getDownUrl()))) {
			return 131075;
		}
		return 131077;
	}

	/**
	 * Runs the identical sequence for GameHallItemBean; keep all four overloads in step when a
	 * state or its order changes.
	 */
	public static int checkAppState(SparseArray<Runnable> downloadList,
			Context context, GameHallItemBean bean) {
		if (isInstalledApp(context, bean.getPackageName())) {
			return 131073;
		} else if (isDownloading(downloadList, bean.getAppID())) {
			return 131074;
		}
		if (isPauseOrFail(bean.getAppID(), downloadList,
				getTempFileName(bean.getDownUrl()))) {
			return 131076;
		}

		if (isFinishDownload(getFinishFileName(bean.getDownUrl()))) {
			return 131075;
		}

		return 131077;
	}

	/**
	 * 是否已经安装到手机
	 */
	public static boolean isInstalledApp(Context context, String packageName) {
		// Scans the installed package list linearly, and the name comparison ignores case, so
		// "Com.Foo" matches "com.foo".
		boolean installed = false;
		PackageManager pm = context.getPackageManager();// 获取packagemanager实例
		List<PackageInfo> packages = pm.getInstalledPackages(0);// 获取已安装程序列表
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// Because system packages are skipped, a preinstalled system app reports false even
			// though it is on the device.
			if ((packageInfo.applicationInfo.flags & packageInfo.applicationInfo.FLAG_SYSTEM) <= 0) {// 跳过系统程序
				if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
					installed = true;
					break;
				}
			}
		}
		return installed;
	}

	public static boolean isDownloading(SparseArray<Runnable> downloadList,
			int fileID) {
		// indexOfKey is negative for absent keys, so any entry for fileID counts as downloading,
		// whatever Runnable it holds.
		return downloadList.indexOfKey(fileID) >= 0;
	}

	public static boolean isPauseOrFail(int fileID,
			SparseArray<Runnable> downloadList, String tempFileName) {
		// A leftover .temp file counts as paused or failed only while no task for fileID is
		// registered; during an active download the same file exists but this returns false.
		return (new File(StaticConfig.DOWNLOAD_PATH + "/" + tempFileName))
				.exists() && !isDownloading(downloadList, fileID);
	}

	public static boolean isFinishDownload(String finishFileName) {
		return (new File(StaticConfig.DOWNLOAD_PATH + "/" + finishFileName))
				.exists();
	}

	public static String getTempFileName(String url) {
		return (Md5Util.toMd5(url) + ".temp");
	}

	/**
	 * Shares its hashed stem with getTempFileName, so the finished file differs from the temp file
	 * only by .apk in place of .temp.
	 */
	public static String getFinishFileName(String url) {
		return (Md5Util.toMd5(url) + ".apk");
	}

	public static File getFinishFile(String url) {
		File file = new File(StaticConfig.DOWNLOAD_PATH + "/"
				+ getFinishFileName(url));
		return file;
	}

	public static void sendFileStateBroadCast(Bundle data, String action,
			Context context) {
		Intent intent = new Intent();
		intent.setAction(action);
		// Receivers get the state as one bundle under EXTRA_DOWNLOAD_APP_INFO_BUNDLE rather than
		// as separate extras.
		intent.putExtra(StaticConfig.EXTRA_DOWNLOAD_APP_INFO_BUNDLE, data);
		context.sendBroadcast(intent);

	}

	public static Bundle getFileStateBundle(int fileID, String url,
			String name, String packageName) {
		// These keys match the extras in getFileDownloadIntent, which adds only the command.
		Bundle bundler = new Bundle();
		bundler.putInt(
				"com.galriria.ui.download_file.fileID", fileID);
		bundler.putString(
				"com.galriria.ui.download_file.name", name);
		bundler.putString(
				"com.galriria.ui.download_file.packageName", packageName);
		bundler.putString(
				"com.galriria.ui.download_file.url", url);
		return bundler;
	}
	
	public static Bundle getFileStateBundle(GameHallInfoBean bean) {
		return getFileStateBundle(bean.getAppID(), bean.getDownUrl(), bean.getTitle(),
				bean.getPackageName());
	}

	public static String getPackageNameFromSetupReceiver(Intent intent) {
		String packageName = null;
		if (intent == null) {
			LogUtil.e("intent为空");
		} else {
			String action = intent.getAction();

			// Only PACKAGE_ADDED yields a name; for example, data "package:com.example.game" gives
			// "com.example.game". Any other action, and a null intent, return null after logging.
			if (("android.intent.action.PACKAGE_ADDED").equals(action)) {
				// 去掉 "package:" 前缀
				packageName = intent.getDataString().substring("package:"
						.length());
				LogUtil.e("获取到了包名：" + packageName);
			} else {
				LogUtil.e("没有获取到包名");
			}
		}
		return packageName;
	}

	public static void registerSetupReceiver(Context context,
			BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		// PACKAGE_ADDED carries a package: URI, so the filter needs this data scheme for the
		// broadcast to match.
		filter.addDataScheme("package");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * 注册后，注意取消注册
	 */
	public static void registerAppStateReceiver(Context context,
			AppStateReceiver receiver) {
		if (receiver == null) {
			LogUtil.e("registerAppStateReceiver:receiver为空");
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(StaticConfig.ACTION_DOWNLOAD_DELETE_DOWNLOAD);
		filter.addAction(StaticConfig.ACTION_DOWNLOAD_DOWNLOADING);
		filter.addAction(StaticConfig.ACTION_DOWNLOAD_NODOWNLOAD);
		filter.addAction(StaticConfig.ACTION_DOWNLOAD_PUASE_DOWNLOAD);
		filter.addAction(StaticConfig.ACTION_DOWNLOAD_START_DOWNLOAD);
		filter.addAction(StaticConfig.ACTION_DOWNLOAD_FINISH);
		context.registerReceiver(receiver, filter);
	}

	/**
	 * 删除所有的apk
	 */
	public static void deleteAllApk() {
		File dectory = new File(StaticConfig.DOWNLOAD_PATH);
		// A missing download directory, or a plain file at that path, leaves nothing to delete.
		if (!(dectory.exists() && dectory.isDirectory())) {
			return;
		}
		File[] allFile = dectory.listFiles();
		for (File file : allFile) {
			// Only finished .apk files are removed. The .temp files of interrupted downloads are
			// kept, so isPauseOrFail still reports them as paused.
			if (file.getName().endsWith(".apk")) {
				file.delete();
			}

		}
	}

	public static boolean deleteApk(String url) {
		File file = new File(StaticConfig.DOWNLOAD_PATH + "/"
				+ getFinishFileName(url));
		// delete also returns false when the file was absent, so false here covers both a missing
		// file and a failed delete.
		LogUtil.i("删除文件存在吗:" + file.exists());
		boolean result = file.delete();
		if (result) {
			LogUtil.i("删除文件成功");
		} else {
			LogUtil.e("删除文件失败");
		}
		return result;
	}

	public static Intent getFileDownloadIntent(Context context, int cmd,
			int fileID, String name, String packageName, String url) {

		// Builds an explicit intent to SaveCallService; cmd travels in the command extra alongside
		// the four keys used by getFileStateBundle.
		Intent intent = new Intent(context, SaveCallService.class);
		intent.setAction("com.galriria.ui.download_file");
		intent.putExtra(
				"com.galriria.ui.download_file.fileID", fileID);
		intent.putExtra(
				"com.galriria.ui.download_file.name", name);
		intent.putExtra(
				"com.galriria.ui.download_file.packageName", packageName);
		intent.putExtra(
				"com.galriria.ui.download_file.url", url);
		intent.putExtra(
				"com.galriria.ui.download_file.command", cmd);
		return intent;
	}
	
	public static Intent getFileDownloadIntent(Context context,
			int cmd,GameHallInfoBean bean) {
		
		// Argument order differs from getFileStateBundle: the name comes before the package name,
		// and the url comes last.
		return getFileDownloadIntent(context, cmd, bean.getAppID(), bean.getTitle(), bean.getPackageName(), bean.getDownUrl());
	}

	public static void setupApps(Context context, String url) {
		// Opens the hashed .apk under DOWNLOAD_PATH; openFile picks the package-archive MIME type
		// from the .apk suffix.
		FileUtil.openFile(DownloadFileTools.getFinishFile(url), context);
	}

}

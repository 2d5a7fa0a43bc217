/*
 * Checks whether a non-system package is installed and launches a package named in a Bundle.
 * isInstalledApp scans all installed packages, skips any with FLAG_SYSTEM set, and compares names
 * without regard to case. startApp reads the package name from a Bundle key; when no launch Intent
 * exists, it shows a toast and sends a not-downloaded broadcast built from the same Bundle.
 */
package com.galriria.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;

import com.galriria.helper.StaticConfig;

import hk.com.misalin.R;

import java.util.List;

public class ApkUtils {

	/**
	 * * 判断应用是否安装
	 * 
	 * @param context
	 * @param packageName
	 * @return true安装 false未安装
	 */
	public static boolean isInstalledApp(Context context, String packageName) {
		boolean noInstall = false;
		PackageManager packageManager = context.getPackageManager();

		List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);

		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			// A preinstalled system package with the requested name therefore yields false.
			if ((pI.applicationInfo.flags & pI.applicationInfo.FLAG_SYSTEM) <= 0
					&& pI.packageName.equalsIgnoreCase(packageName)) {
				noInstall = true;
				break;
			}
		}

		return noInstall;
	}

	public static void startApp(Context context, Bundle data) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				data.getString("com.galriria.ui.download_file.packageName"));
		if (intent == null) {
			ToastUtil.show(context, context.getString(R.string.cannot_found),
					Gravity.BOTTOM);
			DownloadFileTools.sendFileStateBroadCast(data,
					StaticConfig.ACTION_DOWNLOAD_NODOWNLOAD, context);
		} else {
			// setFlags replaces any flags already on the launch Intent; NEW_TASK is needed when
			// the context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			intent.addCategory("android.intent.category.LAUNCHER");
			context.startActivity(intent);
		}
	}
}

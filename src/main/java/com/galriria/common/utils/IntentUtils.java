package com.galriria.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The intent that opens this app's page in an app market (to rate it),
 * and the apps that can answer an intent.
 */
public class IntentUtils {

	/**
	 * Opens this app's page in an app market ("market://details?id=" and this app's package).
	 */
	public static Intent getIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * The activities that can answer the intent (an empty list if none can).
	 */
	public static List<ResolveInfo> getFitIntentApp(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list == null ? new ArrayList<ResolveInfo>() : list;
	}

	/**
	 * The package names of the apps that can answer the intent, each once.
	 */
	public static List<String> getFitIntentPackagesName(Context context, Intent intent) {
		List<String> packages = new ArrayList<String>();
		for (ResolveInfo info : getFitIntentApp(context, intent)) {
			String packageName = info.activityInfo.packageName;
			if (!packages.contains(packageName)) {
				packages.add(packageName);
			}
		}
		return packages;
	}
}

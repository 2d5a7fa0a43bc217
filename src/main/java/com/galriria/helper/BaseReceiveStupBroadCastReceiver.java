package com.galriria.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galriria.common.utils.DownloadFileTools;

/**
 * Receives the "package added" broadcast (registered by DownloadFileTools.registerSetupReceiver)
 * and hands the package name of the newly installed app to the subclass.
 */
public abstract class BaseReceiveStupBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = DownloadFileTools.getPackageNameFromSetupReceiver(intent);
		if (packageName != null) {
			thePackage(packageName);
		}
	}

	/** Called with the package name of the app just installed. */
	public abstract void thePackage(String packageName);
}

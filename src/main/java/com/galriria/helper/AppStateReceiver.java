package com.galriria.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the download state broadcasts of the game downloads (StaticConfig.ACTION_DOWNLOAD_*,
 * registered by DownloadFileTools.registerAppStateReceiver) and hands the app they are about,
 * taken from their StaticConfig.EXTRA_DOWNLOAD_APP_INFO_BUNDLE (DownloadFileTools.getFileStateBundle),
 * to the subclass.
 */
public abstract class AppStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getBundleExtra(StaticConfig.EXTRA_DOWNLOAD_APP_INFO_BUNDLE);
		if (data == null) {
			return;
		}
		thePackageName(data.getString("com.galriria.ui.download_file.packageName"));
		theAppID(data.getInt("com.galriria.ui.download_file.fileID"));
		theUrl(data.getString("com.galriria.ui.download_file.url"));
		theFileName(data.getString("com.galriria.ui.download_file.name"));
	}

	/** The package name of the app whose download state changed. */
	public abstract void thePackageName(String packageName);

	/** The app ID, which is also the download's ID. */
	public abstract void theAppID(int appID);

	/** The download address. */
	public abstract void theUrl(String url);

	/** The app's name, as shown in the download notification. */
	public abstract void theFileName(String fileName);
}

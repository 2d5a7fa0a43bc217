/*
 * Checks for a newer app version through AutoUpdate and offers it to the user. The result is kept
 * as a download URL in GlobalVariable.newVerionUrl, which the dialog methods read. hasPop records
 * that the dialog has been shown, so autoPopUpgradeDialog prompts only when no upgrade dialog has
 * appeared yet.
 */
package com.galriria.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.galriria.common.ui.ChooseDialog;
import com.galriria.common.utils.FileUtil;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.rmi.AutoUpdate;

import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

public class UpgradeHelper {

	static boolean hasPop = false;

	/**
	 * Runs the check on the calling thread and saves the URL with SaveConfig when iResult is 0.
	 * Nothing is shown to the user.
	 */
	public static void silentCheckUpgrade() {
		LogUtil.writeLog("silentCheckUpgrade");
		AutoUpdate autoUpdate = new AutoUpdate(SaveCallApplication.appContext);
		boolean ret = autoUpdate.doSubmit(GlobalVariable.Version);
		if (ret) {
			if (autoUpdate.getResult().iResult == 0) {
				GlobalVariable.newVerionUrl = autoUpdate.getResult().iFileUrl;
				GlobalVariable.SaveConfig();
				LogUtil.writeLog("newVerionUrl:" + GlobalVariable.newVerionUrl);
			}
		}
	}

	/**
	 * With no cached URL, the check runs on a new thread, and its outcome is posted back to the
	 * activity's UI thread: the dialog, or a no-new-version toast. This path stores the URL
	 * without calling SaveConfig. With a cached URL, the dialog is shown directly on the calling
	 * thread.
	 */
	public static void checkUpgrade(final Activity activity) {
		if (StringUtil.isEmpty(GlobalVariable.newVerionUrl)) {
			new Thread() {
				public void run() {
					AutoUpdate autoUpdate = new AutoUpdate(
							SaveCallApplication.appContext);
					boolean ret = autoUpdate.doSubmit(GlobalVariable.Version);
					if (ret && autoUpdate.getResult().iResult == 0) {
						GlobalVariable.newVerionUrl = autoUpdate
								.getResult().iFileUrl;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showUpgradeDialog(activity);
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.show(activity,
										R.string.update_nonnew_version);
							}
						});
					}
				}
			}.start();

		} else {
			showUpgradeDialog(activity);
		}
	}

	public static void showUpgradeDialog(final Activity activity) {
		// Set before showing, so autoPopUpgradeDialog will not open a second prompt.
		hasPop = true;
		Resources res = SaveCallApplication.appContext.getResources();
		ChooseDialog dialog = new ChooseDialog(activity,
				res.getString(R.string.update_hasnew_version),
				res.getString(R.string.update_title));
		dialog.setLeftButton(
				res.getString(R.string.app_common_cancel),
				null);
		dialog.setRightButton(
				res.getString(R.string.update_yes_button),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Below API level 9 the URL is opened through ACTION_VIEW. Otherwise
						// FileUtil.downloadFile is tried first, with the same ACTION_VIEW fallback
						// if it throws.
						if (Build.VERSION.SDK_INT < 9) {
							activity.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse(GlobalVariable.newVerionUrl)));
						} else {
							try {
								FileUtil.downloadFile(GlobalVariable.newVerionUrl);
							} catch (Exception e) {
								activity.startActivity(new Intent(
										Intent.ACTION_VIEW, Uri
												.parse(GlobalVariable.newVerionUrl)));

							}
							
						}
					}
				});
		// Not cancelable, so only the two buttons close it; the cancel button has no listener.
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void autoPopUpgradeDialog(Activity activity) {
		if (StringUtil.isNotEmpty(GlobalVariable.newVerionUrl) && !hasPop) {
			showUpgradeDialog(activity);
		}
	}
}

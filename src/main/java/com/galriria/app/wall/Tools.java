/*
 * Static helpers for an app-wall list: shared image-loading presets, readable formatting of file
 * sizes and counts, a download/install state lookup, and text highlighting. checkAppState combines
 * isInstalledApp with files in the download directory and DownloadService's map of active
 * downloads. The formatting methods parse their string input and fall back to a fixed text or the
 * input itself when parsing fails.
 */
package com.galriria.app.wall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galriria.common.utils.Md5Util;
import com.galriria.common.utils.StringUtil;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class Tools {
	/**
	 * The three presets share disc and memory caching and differ only in the placeholder drawable
	 * shown while loading and on failure.
	 */
	public static DisplayImageOptions appwallOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.default_img)
			.showImageOnLoading(R.drawable.default_img).cacheOnDisc(true)
			.cacheInMemory(true)
			.build();

	public static DisplayImageOptions appwallOptions_banner = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.banner_default)
			.showImageOnLoading(R.drawable.banner_default).cacheOnDisc(true)
			.cacheInMemory(true)
			.build();

	public static DisplayImageOptions appwallOptionsScreen = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.default_display_screen)
			.showImageOnLoading(R.drawable.default_display_screen)
			.cacheOnDisc(true).cacheInMemory(true)
			.build();

	/**
	 * Picks the largest unit (B, K, M, G, powers of 1024) that keeps the value below 1024, formats
	 * it with two decimals, then drops a ".00" tail; e.g. "2048" gives "2.00K" then "2K", while
	 * "1536" stays "1.50K". Unparsable input returns the fixed unknown-size text.
	 */
	public static String FormetFileSize(String strFileSize) {
		strFileSize = strFileSize.trim();
		long fileS;
		String fileSizeString = "未知大小";
		try {
			fileS = Long.valueOf(strFileSize);
		} catch (Exception e) {
			return fileSizeString;
		}
		DecimalFormat df = new DecimalFormat("#.00");

		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		// Only an exact ".00" before the unit is cut, so "512.00B" becomes "512B" but "1.50K"
		// keeps its zero.
		if (fileSizeString.endsWith(".00B")) {
			fileSizeString = fileSizeString.substring(0,
					fileSizeString.indexOf("."))
					+ "B";
		} else if (fileSizeString.endsWith(".00K")) {
			fileSizeString = fileSizeString.substring(0,
					fileSizeString.indexOf("."))
					+ "K";
		} else if (fileSizeString.endsWith(".00M")) {
			fileSizeString = fileSizeString.substring(0,
					fileSizeString.indexOf("."))
					+ "M";
		} else if (fileSizeString.endsWith(".00G")) {
			fileSizeString = fileSizeString.substring(0,
					fileSizeString.indexOf("."))
					+ "G";
		}
		return fileSizeString;
	}

	/**
	 * 
	 * @param context
	 * @param apkUrl
	 * @param apkId
	 * @param appPackageName
	 * @return 0 未下载; 1 正在下载; 2 已下载完成; 3 已安装; 4 暂停
	 */
	public static int checkAppState(Context context, String apkUrl, int apkId,
			String appPackageName) {
		// Order matters: an installed app reports 3 even if its APK file is still on disk.
		if (isInstalledApp(context, appPackageName))
			return 3;
		else if (new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH
				+ "/" + Md5Util.toMd5(apkUrl) + ".apk").exists()) {
			return 2;
		} else if (new File(GlobalVariable.APP_WALL_DOWNLOAD_PATH + "/" + Md5Util.toMd5(apkUrl)
				+ ".apk.temp").exists()) {
			// A ".temp" file means a partial download; it counts as running (1) only while
			// DownloadService's map holds this apkId, otherwise as paused (4).
			return DownloadService.download.containsKey(apkId) ? 1 : 4;
		} else 
			return 0;
	}

	/**
	 * 检查应用是否安装
	 * 
	 * @param pkgname
	 * @return
	 */
	public static boolean isInstalledApp(
			Context context, String pkgname) {
		boolean bool = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedAppList = pm.getInstalledPackages(0);
		for (int i = 0; i < installedAppList.size(); i++) {
			PackageInfo pi = installedAppList.get(i);
			// System packages are skipped, so a preinstalled app never counts as installed here;
			// the name match ignores case.
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {// 判断是否是非系统预装的应用
				if (pi.packageName.equalsIgnoreCase(pkgname)) {
					bool = true;// 判断是否安装了该应用
					break;
				}
			}
		}
		return bool;
	}

	/**
	 * 设置字符串中指定字符串的颜色
	 * 
	 * @param description
	 *            总字符串
	 * @param filter
	 *            指定变色的字符串
	 * @return 已经变色的总字符串
	 */
	public static SpannableString processColor(String description, String filter) {
		int colorValue = 0xFF767676;
		SpannableString DescriptionSS = new SpannableString(description);
		// A null or empty filter returns the text without any span.
		if (filter != null && filter.length() > 0) {
			// Only the first occurrence of filter is coloured.
			int start = description.indexOf(filter);
			if (start >= 0) {
				CharacterStyle cs = new ForegroundColorSpan(colorValue);
				// EXCLUSIVE_INCLUSIVE makes text later inserted right after the span take the same
				// colour.
				DescriptionSS.setSpan(cs, start, start + filter.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return DescriptionSS;
	}

	/**
	 * 转换数据
	 * @param values 需要转换的数据
	 * @param context
	 * @return
	 */
	public static String doExchange(String values, Context context) {
		// Empty input yields "0"; non-numeric input (including values beyond int range) and values
		// below 1000 come back unchanged.
		if (StringUtil.isEmpty(values)) {
			return "0";
		} else {
			DecimalFormat st = new DecimalFormat("#.00");
			int value = 0;
			try {
				value = Integer.valueOf(values);
			} catch (NumberFormatException nfe) {
				return values;
			}

			if (value < 1000) {
				return values;
			} else if (value >= 1000 && value <= 10000) {
				values = st.format((double) value / 1000)
						+ context.getString(R.string.thousand);
				// Only one trailing zero is removed: 1500 gives "1.50" then "1.5", but 2000 gives
				// "2.00" then "2.0".
				if (values.endsWith("0" + context.getString(R.string.thousand))) {
					values = values.replace(
							"0" + context.getString(R.string.thousand),
							context.getString(R.string.thousand));
				}
			} else if (value > 10000 && value <= 1000000) {
				// Above 10000 the value is expressed in ten-thousands, e.g. 25000 gives "2.50"
				// then "2.5".
				values = st.format((double) value / 10000)
						+ context.getString(R.string.ten_thousand);
				if (values.endsWith("0"
						+ context.getString(R.string.ten_thousand))) {
					values = values
							.replace("0"
									+ context.getString(R.string.ten_thousand),
									context.getString(R.string.ten_thousand));
				}
			} else if (value > 1000000 && value <= 10000000) {
				values = st.format((double) value / 1000000)
						+ context.getString(R.string.million);
				if (values.endsWith("0"
						+ context.getString(R.string.million))) {
					values = values
							.replace("0"
									+ context.getString(R.string.million),
									context.getString(R.string.million));
				}
			} else if (value > 10000000 && value <= 100000000) {
				values = st.format((double) value / 10000000)
						+ context.getString(R.string.ten_million);
				if (values.endsWith("0"
						+ context.getString(R.string.ten_million))) {
					values = values
							.replace(
									"0"
											+ context
													.getString(R.string.ten_million),
									context.getString(R.string.ten_million));
				}
			} else {
				// Everything above 100000000 is scaled by a hundred million.
				values = st.format((double) value / 100000000)
						+ context.getString(R.string.a_hundred_million);
				if (values
						.endsWith("0"
								+ context
										.getString(R.string.a_hundred_million))) {
					values = values
							.replace(
									"0"
											+ context
													.getString(R.string.a_hundred_million),
									context.getString(R.string.a_hundred_million));
				}
			}
		}
		return values;
	}
}

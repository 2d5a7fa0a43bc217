/*
 * Walks a file tree depth first for the first file whose lower-cased name matches a regular
 * expression, then copies numbers from that name's underscore-separated tokens into
 * GlobalVariable.
 */
package com.galriria.common.utils;

import android.util.Log;

import com.galriria.helper.GlobalVariable;

import java.io.File;

public class ApkSearchUtil {
	private static final String TAG = "ApkSearchUtil";

	/**
	 * Shared by every call and set on the first match; while it is true, each directory loop
	 * breaks before its next entry, which ends the whole walk.
	 */
	private static Boolean isFind = false;
	
	/**
	 * 递归查找与规则匹配的APK文件，并从文件名中解析SalesID和ReferrerID
	 * 
	 * @param file 文件或目录
	 * 
	 * @param rule 文件名匹配的正则表达式
	 */
	public static void FindAllAPKFile(File file, String rule) {
		if (file.isFile()) {
			String filename = file.getName().toLowerCase();
			if (filename.matches(rule)){				
				// For example "x_s12_u34.apk" splits into "x", "s12" and "u34.apk", so "12" goes
				// through Tools.stringToInt into SalesID and "34.apk" into ReferrerID; "savecall",
				// "andbak" and a-prefixed tokens set nothing.
				for (String param : filename.split("_")) {
					if (param.startsWith("s") && !param.equalsIgnoreCase("savecall")) {
						GlobalVariable.SalesID = Tools.stringToInt(param.substring(1));
						Log.i(TAG, param.substring(1));
					} else if (param.startsWith("a") && !param.equalsIgnoreCase("andbak")) {
						Log.i(TAG, param.substring(1));
					} else if (param.startsWith("u")) {
						GlobalVariable.ReferrerID = Tools.stringToInt(param.substring(1));
						Log.i(TAG, param.substring(1));
					}
				}
				isFind = true;
				return;
			}
		} else {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File file_str : files) {
					if (isFind) {
						break;
					}
					FindAllAPKFile(file_str, rule);
				}
			}
		}
		return;
	}

}

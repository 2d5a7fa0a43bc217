package com.galriria.common.utils;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * The app's log lines, all under one tag. writeLog traces the flow, i reports
 * information and e reports errors; logLink writes a request as the full link it sends.
 */
public class LogUtil {
	public static final String TAG = "SaveCall";

	/**
	 * Traces the app's flow (debug level).
	 */
	public static void writeLog(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * Logs a POST as one link: the url, then "?" and the form body when the request carries one,
	 * e.g. "http://host/MobileInterface/x.aspx?Data=...". The body must be repeatable, as the
	 * UrlEncodedFormEntity of the callers is, because it is read here before it is sent.
	 */
	public static void logLink(HttpPost httpPost, CharSequence url) {
		StringBuilder link = new StringBuilder(String.valueOf(url));
		try {
			HttpEntity entity = httpPost.getEntity();
			if (entity != null && entity.isRepeatable()) {
				link.append("?").append(EntityUtils.toString(entity));
			}
		} catch (Exception e) {
			// the link is still logged without its body
		}
		Log.i(TAG, "link: " + link);
	}
}

/*
 * Reads, deletes and inserts rows in the Android system call log through the ContentResolver. One
 * lookup returns every call for one number, loosening the number match step by step; the other
 * returns one entry per distinct normalised number with a call count. In both, only incoming,
 * outgoing and missed types (1 to 3) become beans. Deletion works by exact number, by the newest
 * incoming call's id, or on the whole log. insertCallLog adds an outgoing row and then triggers
 * SaveCallApplication.loadCallLog on a background thread.
 */
package com.galriria.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.galriria.entity.CallLogDataBean;

import hk.com.misalin.SaveCallApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CallLogUtil {

	/**
	 * 按照电话号码查询相应记录
	 *
	 * @param strQueryNumber
	 * @return
	 * @throws Exception
	 */
	public static List<CallLogDataBean> getAllCallLogByNumber(final String strQueryNumber) throws Exception {
		Cursor callLogCursor = null;

		List<CallLogDataBean> callLogListByNumber = new ArrayList<CallLogDataBean>();

		// Strips one leading "+86" or "86" so numbers with and without the country code query
		// alike; e.g. "+8613812345678" becomes "13812345678".
		Pattern nowPattern = Pattern.compile("^((\\+86)|(86))");
		String s = nowPattern.matcher(strQueryNumber).replaceFirst("");
		String strQuery;
		// Mobile-style numbers (optional leading 0, then 13, 15, 18, 145 or 147 followed by 8 or 9
		// digits) are matched by suffix on their last 11 characters, so "013812345678" searches
		// "%13812345678" and also hits stored entries that carry a prefix.
		if (Pattern.matches("^0?(1(3|5|8|4[57])\\d{8,9})$", s)) {// 匹配手机号码段
			// 针对0开头，或输入有86
			// 只截取后11位进行模糊查询
			final String doQueryNumber = s.substring(Math.max(0, s.length() - 11));
			strQuery = CallLog.Calls.NUMBER + " like ?";
			callLogCursor = SaveCallApplication.appContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, strQuery,
					new String[] { "%" + doQueryNumber }, "date desc");
		} else if (s.length() >= 7) {
			strQuery = CallLog.Calls.NUMBER + " = ?";
			callLogCursor = SaveCallApplication.appContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, strQuery,
					new String[] { s }, "date desc");

			// Numbers of 7 or more characters try an exact match first; only when that finds
			// nothing does it retry with the last 7 characters as a suffix, e.g. "02112345678"
			// falls back to "%2345678".
			if (callLogCursor.getCount() <= 0) {
				callLogCursor.close();
				// 实现客户电话号码后7位的模糊查询
				final String s0 = s.substring(s.length() - 7);
				strQuery = CallLog.Calls.NUMBER + " like ?";
				callLogCursor = SaveCallApplication.appContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, strQuery,
						new String[] { "%" + s0 }, "date desc");
			}
		} else if (s.length() > 0) {
			// Numbers of 1 to 6 characters get only the exact match, with no suffix fallback.
			strQuery = CallLog.Calls.NUMBER + " = ?";
			callLogCursor = SaveCallApplication.appContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, strQuery,
					new String[] { s }, "date desc");
		} else {// 电话号码为null的时候或者为空的时候
			if (s == null || "".equals(s) || "null".equals(s)) {
				// An empty stripped number looks up rows whose stored number is the empty string.
				strQuery = " " + CallLog.Calls.NUMBER + " = \"\"  ";
				callLogCursor = SaveCallApplication.appContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, strQuery, null,
						"date desc");
			}
		}

		// The cursor stays null only when no branch ran a query, and the empty list is returned
		// then.
		if (callLogCursor != null) {
			// Rows come in date-descending order. Each bean gets only date, duration and type, so
			// callers rely on their own query for the number; types outside 1 to 3 are logged and
			// dropped.
			for (int i = 0; i < callLogCursor.getCount(); i++) {
				callLogCursor.moveToNext();
				final int type = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.TYPE));
				if (type >= 1 && type <= 3) {
					CallLogDataBean nowCallLogBean = new CallLogDataBean();
					nowCallLogBean.dateCallLog = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DATE));
					nowCallLogBean.durationCallLog = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DURATION));
					nowCallLogBean.type = type;
					callLogListByNumber.add(nowCallLogBean);
					LogUtil.writeLog("CallLogBean:" + nowCallLogBean);
				} else {
					LogUtil.writeLog("type:" + type);
				}
			}
			callLogCursor.close();
		} else {
			return callLogListByNumber;
		}
		return callLogListByNumber;
	}

	/**
	 * 获得按号码分组的通话记录 (所有经常联系人)
	 */
	public static synchronized List<CallLogDataBean> getAllGroupCallLog(final String strType) {
		// A null or empty strType queries every type; otherwise the query filters on that TYPE
		// value, e.g. "3" for missed calls. The method is synchronized on the class, so concurrent
		// callers run one at a time.
		String strQueryType = null;
		String[] strQueryArgs = null;
		if (strType != null && strType.length() > 0) {
			strQueryType = CallLog.Calls.TYPE + " = ?";
			strQueryArgs = new String[] { strType };
		}
		final Cursor callLogCursor = SaveCallApplication.appContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, strQueryType,
				strQueryArgs, "date desc");
		// Keyed by normalised number. Insertion order keeps the date-descending order, so each
		// entry holds the newest qualifying call for its number.
		final LinkedHashMap<String, CallLogDataBean> mCallLogGroupMap = new LinkedHashMap<String, CallLogDataBean>();
		LogUtil.writeLog("callLogCursor.getCount():" + callLogCursor.getCount());
		for (int i = 0; i < callLogCursor.getCount(); i++) {
			callLogCursor.moveToNext();
			String strCallLogNumber = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.NUMBER));
			// 通话记录有号码
			if (!StringUtil.isEmpty(strCallLogNumber)) {
				// 对有横行的号码要用正则表达式去掉某些特殊字符
				strCallLogNumber = strCallLogNumber.replace("+", "00").replaceAll("-", "").replaceAll("\\s*", "");
				// The normalisation above turns "+86 138-1234-5678" into "008613812345678", so
				// spaced, dashed and plus-prefixed forms of one number share a key;
				// PhoneUtil.isValidTelnum then decides which keys are kept.
				if (PhoneUtil.isValidTelnum(strCallLogNumber)) {
					if (mCallLogGroupMap.get(strCallLogNumber) == null) {
						final int type = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.TYPE));
						// A first row whose type is outside 1 to 3 creates no entry, so a later
						// row for the same number can still become the entry.
						if (type >= 1 && type <= 3) {
							CallLogDataBean nowCallLogBean = new CallLogDataBean();
							nowCallLogBean._idCallLog = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls._ID));
							nowCallLogBean.numberCallLog = strCallLogNumber;
							nowCallLogBean.durationCallLog = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DURATION));
							nowCallLogBean.dateCallLog = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DATE));
							nowCallLogBean.type = type;
							nowCallLogBean.displayNameCallLog = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
							nowCallLogBean.countCallLog = 1;
							mCallLogGroupMap.put(strCallLogNumber, nowCallLogBean);
						}
					} else {
						final CallLogDataBean mCallLogBean = mCallLogGroupMap.get(strCallLogNumber);
						// Later rows only raise the count, and they do so whatever their type.
						mCallLogBean.countCallLog++;
					}
				}
			}
		}
		callLogCursor.close();
		List<CallLogDataBean> callLogGroupList = new ArrayList<CallLogDataBean>();
		callLogGroupList.addAll(mCallLogGroupMap.values());

		return callLogGroupList;
	}

	// 通过电话号码删除其通话记录
	public static int  deleteSysCallInfoSByNum(Context context, String strPhone) {
		LogUtil.i("执行了deleteSysCallInfoSByNum");
		Uri uri = CallLog.Calls.CONTENT_URI;
		String where = CallLog.Calls.NUMBER + "=?";
		// Matches the stored number exactly, so "138 1234 5678" and "13812345678" are different
		// rows here; returns the number of rows deleted.
		return context.getContentResolver().delete(uri, where, new String[] { String.valueOf(strPhone) });
	}

	/**
	 * 清除所有的通话记录，重置通话记录
	 */
	public static int clearAll(final Context context) {
		// A null selection deletes every row; the returned value is the count removed.
		final Uri uri = CallLog.Calls.CONTENT_URI;
		// 将所有的通话记录全部清空
		return context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * 删除最近的接听的通话记录
	 */
	public static void deleteLastRecvCall() {
		final ContentResolver cr = SaveCallApplication.appContext.getContentResolver();
		try {

			// -1 means no incoming call was found. Any exception from the lookup or the delete is
			// logged and swallowed, so callers get no failure signal.
			final int id = getLastRecvCallId();
			if (id != -1) {
				final int delete = cr.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ?", new String[] { "" + id });
				LogUtil.writeLog("-----clearRecvCall success:" + delete);
			}
		} catch (final Exception e) {
			LogUtil.writeLog("deleteLastRecvCall e:" + e.getMessage());
		}
	}

	/**
	 * 获取最近一条来电记录的id，没有时返回-1
	 *
	 * @return
	 */
	private static int getLastRecvCallId() {
		int id = -1;
		Cursor cursor = null;
		try {
			final ContentResolver cr = SaveCallApplication.appContext.getContentResolver();
			cursor = cr.query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + " = ?", new String[] { CallLog.Calls.INCOMING_TYPE + "" },
					CallLog.Calls.DATE + " DESC");
			// The query sorts by date descending, so the first row is the most recent incoming
			// call; no rows or any exception leave id at -1.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
			}
		} catch (final Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		LogUtil.writeLog("getLastRecvCallId:" + id);
		return id;
	}

	/**
	 * 插入一条通话记录
	 *
	 * @param context
	 * @param number
	 * @param name
	 * @param startMili
	 * @param duration
	 */
	public static void insertCallLog(final Context context, final String number, final String name, final long startMili,
			final long duration) {
		// An empty number makes this a no-op.
		if (StringUtil.isEmpty(number)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.DATE, startMili);
		String nowName = name;
		if (StringUtil.isEmpty(nowName)) {
			// When no name is passed, the contact name for the number is looked up and stored as
			// CACHED_NAME only if one is found.
			nowName = ZLTContactUtil.getContactNameByPhoneNumber(number);
		}
		LogUtil.i("写入一条通话记录 name" + nowName + ",number:" + number);
		if (StringUtil.isNotEmpty(nowName)) {
			values.put(CallLog.Calls.CACHED_NAME, nowName);
		}
		values.put(CallLog.Calls.DURATION, duration);
		values.put(CallLog.Calls.TYPE, "2"); // 设置为呼出电话
		// NEW = 1 flags the row as unseen.
		values.put(CallLog.Calls.NEW, "1");
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);

		// The reload runs on a new thread after a 500 ms pause, so this method returns at once; an
		// interrupted sleep still goes on to the reload.
		new Thread() {
			@Override
			public void run() {

				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SaveCallApplication.loadCallLog();
			}
		}.start();
	}
}

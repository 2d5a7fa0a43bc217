/*
 * Reads and writes the telephony APN tables through a ContentResolver and switches the preferred
 * APN, telling a listener once the new one is active. Every row reader maps the same columns into
 * an ApnInfo; the current-APN lookups also require the row's apn to equal the active network's
 * extra info when that is known. switchApn stores the target, context and listener in instance
 * fields, registers a connectivity receiver and writes the preferred id. The receiver waits for a
 * change whose current APN id equals the target, then unregisters and calls the listener from a
 * new thread after ten seconds.
 */
package com.galriria.common.utils;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * APN Switch Utility
 * 
 */
public class ApnUtil {
	private final static String TAG = "APNSwitcher";

	/**
	 * preferapn is the preferred-APN entry that setCurrentApn writes and the current-APN lookups
	 * read; the carriers URI is the whole table used for searches, listing and inserts.
	 */
	private static final Uri CURRENT_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	private static final Uri APN_TABLE_URI = Uri
			.parse("content://telephony/carriers");

	/**
	 * Plain holder for one carrier row; the row readers fill every field from the column of the
	 * same name, and addApnInfo writes them back.
	 */
	public static class ApnInfo {
		/**主键*/
		public int id;
		/**接入点名称*/
		public String name;
		/**接入点*/
		public String apn;
		/**接入点类型,如 default,mms,wap*/
		public String type;
		/**用户名*/
		public String user;
		/**密码*/
		public String password;
		/**代理*/
		public String proxy;
		/**端口*/
		public short port;
		/**是否正在使用该接入点,不使用为0，正在使用为1*/
		public int current;
		/**imsi的前5或6位*/
		public String numeric;
		/**
		 * mcc, mnc and mmsc are copied straight from the carrier columns of the same names.
		 */
		public String mcc;
		public String mnc;
		public String mmsc;

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("id").append(id).append("\r\n");
			sb.append("name").append(name).append("\r\n");
			sb.append("apn").append(apn).append("\r\n");
			sb.append("type").append(type).append("\r\n");
			sb.append("user").append(user).append("\r\n");
			sb.append("password").append(password).append("\r\n");
			sb.append("proxy").append(proxy).append("\r\n");
			sb.append("port").append(port).append("\r\n");
			sb.append("current").append(current).append("\r\n");
			sb.append("numeric").append(numeric).append("\r\n");
			sb.append("mcc").append(mcc).append("\r\n");
			sb.append("mnc").append(mnc).append("\r\n");
			sb.append("mmsc").append(mmsc).append("\r\n");
			return super.toString();
		}
	}

	/**
	 * 接入点改变完成的回调函数
	 * 
	 *
	 */
	public interface OnApnChangedListener {
		/**
		 * 当接入点改变完成的回调函数
		 * 
		 * @param aApnInfo 当前接入点信息，接入点切换的结果可调用isCurrentApn(Context,int)获取
		 */
		void onApnChanged(ApnInfo aApnInfo);
	}

	/**
	 * 接入点切换广播接收器
	 * 
	 *
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
		/**
		 * switchApn clears this before each registration, and it is set when the delayed callback
		 * thread starts, so one switch gives at most one callback.
		 */
		private boolean isNotification = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent
						.getAction())) {
					// A true noConnectivity extra marks a lost connection, so only changes that
					// leave a connection go on to the id check.
					boolean isBreak = intent.getBooleanExtra("noConnectivity",
							false);
					final ApnInfo aApnInfo = getCurrentApnInfo(context);
					// The target counts as reached only when the current APN's id equals the id
					// stored by switchApn; any other change leaves the receiver registered for the
					// next broadcast.
					if (!isBreak && aApnInfo != null
							&& iApnInfo.id == aApnInfo.id) {
						// isNotification keeps the callback to one call per switch even if more
						// broadcasts arrive before unregistering.
						if (!isNotification && iCallback != null) {
							isNotification = true;
							// aApnInfo is read when the broadcast arrives, but the listener gets
							// it on a new thread after a ten second sleep; an interrupt is only
							// logged, and the callback still runs.
							new Thread(new Runnable() {
								public void run() {
									try {
										Thread.sleep(10000);
									} catch (InterruptedException e) {
										Log.d(TAG, e.getMessage());
									}
									iCallback.onApnChanged(aApnInfo);
								}
							}).start();
						}

						// Unregistering happens as soon as the target is seen, whether or not a
						// listener is set; any exception here is caught and logged below.
						iContext.unregisterReceiver(iReceiver);
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		}
	};

	/**
	 * These four fields carry state from switchApn to the receiver, so one instance follows one
	 * switch at a time.
	 */
	private NetworkChangeReceiver iReceiver = new NetworkChangeReceiver();
	private OnApnChangedListener iCallback = null;
	private Context iContext = null;
	private ApnInfo iApnInfo = null;

	/**
	 * 设置当前接入点
	 * 
	 * @param aContentResolver
	 * @param aApnId
	 * @return
	 */
	public boolean setCurrentApn(ContentResolver aContentResolver, int aApnId) {
		// bRet becomes true when the query after the update returns a non-null cursor; the number
		// of rows updated or found is not examined.
		boolean bRet = false;
		ContentValues values = new ContentValues();
		// The preferred entry is pointed at a carrier row by writing that row's _id into apn_id.
		values.put("apn_id", aApnId);
		try {
			aContentResolver.update(CURRENT_APN_URI, values, null, null);

			Cursor cursor = aContentResolver.query(CURRENT_APN_URI,
					new String[] { "name", "apn" }, "_id=" + aApnId, null,
					null);
			if (null != cursor) {
				cursor.close();
				bRet = true;
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}

		return bRet;
	}

	/**
	 * 判断两个接入点信息是否相同
	 * 
	 * @param aApnInfo 接入点信息1
	 * @param bApnInfo 接入点信息2
	 * @return 是否相同
	 */
	public boolean isSameApnInfo(ApnInfo aApnInfo, ApnInfo bApnInfo) {
		// Matches on apn ignoring case, on proxy through IPAddrUtil.compare, and on exact port;
		// name, type, user and password are ignored. aApnInfo.apn must be non-null, or the call
		// throws NullPointerException.
		boolean bRet = false;
		if (aApnInfo != null
				&& bApnInfo != null
				&& (aApnInfo.apn.equalsIgnoreCase(bApnInfo.apn)
						&& IPAddrUtil.compare(aApnInfo.proxy, bApnInfo.proxy) && aApnInfo.port == bApnInfo.port)) {
			bRet = true;
		}

		return bRet;
	}

	/**
	 * 是否存在相同的接入点
	 * 
	 * @param aContentResolver 用于读取APN数据的ContentResoler实体
	 * @param aApnInfo 需要匹配的APN数据
	 * @return 是否存在相同的接入点
	 */
	public boolean existsSameApnInfo(ContentResolver aContentResolver, ApnInfo aApnInfo) {
		return (getSameApnInfo(aContentResolver, aApnInfo) != null);
	}

	/**
	 * 获取相同的接入点，没有时返回null
	 * 
	 * @param aContentResolver 用于读取APN数据的ContentResoler实体
	 * @param aApnInfo 需要匹配的APN数据
	 * @return 相同的的接入点
	 */
	public ApnInfo getSameApnInfo(ContentResolver aContentResolver, ApnInfo aApnInfo) {
		ApnInfo info = null;
		// The provider filters on the lower-cased apn and the port as text; for example apn
		// "CMWAP" with port 80 becomes the arguments "cmwap" and "80". Proxy is then compared row
		// by row in Java, and the first row that passes is returned.
		Cursor cur = aContentResolver.query(APN_TABLE_URI, null,
				"apn = ? and port = ?", new String[] {
						aApnInfo.apn.toLowerCase(),
						String.valueOf(aApnInfo.port) }, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				String proxy = cur.getString(cur.getColumnIndex("proxy"));
				if (!IPAddrUtil.compare(aApnInfo.proxy, proxy)) {
					continue;
				}
				info = new ApnInfo();
				info.id = cur.getInt(cur.getColumnIndex("_id"));
				info.name = cur.getString(cur.getColumnIndex("name"));
				info.apn = cur.getString(cur.getColumnIndex("apn"));
				info.type = cur.getString(cur.getColumnIndex("type"));
				info.user = cur.getString(cur.getColumnIndex("user"));
				info.password = cur.getString(cur.getColumnIndex("password"));
				info.proxy = cur.getString(cur.getColumnIndex("proxy"));
				info.port = cur.getShort(cur.getColumnIndex("port"));
				info.current = cur.getInt(cur.getColumnIndex("current"));
				info.numeric = cur.getString(cur.getColumnIndex("numeric"));
				info.mcc = cur.getString(cur.getColumnIndex("mcc"));
				info.mnc = cur.getString(cur.getColumnIndex("mnc"));
				info.mmsc = cur.getString(cur.getColumnIndex("mmsc"));
				break;
			}
			cur.close();
		}
		return info;
	}

	/**
	 * 判断该id的接入点是否为当前接入点，可用于判断接入点切换是否成功
	 * 
	 * @param aContext 用于获取ContentResoler,从而读取APN数据的实体
	 * @param aApnId 接入点id
	 * @return 是否为当前接入点
	 */
	public boolean isCurrentApn(Context aContext, int aApnId) {
		boolean bRet = false;
		ContentResolver aContentResolver = aContext.getContentResolver();
		// Rows must have the given _id and current = 1. When the active network reports extra
		// info, a row must also have an apn exactly equal to it. For example, id 5 with extra info
		// "cmnet" is true for a row with apn "cmnet" and false if the only row has apn "cmwap";
		// with no active network, any matching row counts.
		Cursor cur = aContentResolver.query(CURRENT_APN_URI, null,
				"_id = ? and current = 1",
				new String[] { String.valueOf(aApnId) }, null);
		if (cur != null) {
			String exApn = null;
			ConnectivityManager connManager = (ConnectivityManager) aContext.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info != null) {
				exApn = info.getExtraInfo();
			}
			while (cur.moveToNext()) {
				String dbApn = cur.getString(cur.getColumnIndex("apn"));
				if (exApn != null && !exApn.equals(dbApn)) {
					continue;
				}
				bRet = true;
				break;
			}
			cur.close();
		}

		return bRet;
	}

	
	
	/**
	 * Returns the active network's extra info, the same value the current-APN lookups compare with
	 * a row's apn; it is null when there is no active network, and also when an exception is
	 * thrown, since the exception is swallowed.
	 */
	public static String getCurrentApnName(Context aContext){
		String aApnName=null;
		try {
			ConnectivityManager connManager = (ConnectivityManager) aContext.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info != null) {
				aApnName = info.getExtraInfo();
			}
		} catch (Exception e) {
		}
		return aApnName;
	}
	
	/**
	 * 获取当前的接入点信息
	 * 
	 * @param aContext 用于获取ContentResoler,从而读取APN数据的实体
	 * @return 当前的接入点信息
	 */
	public ApnInfo getCurrentApnInfo(Context aContext) {
		// Uses the same filter as isCurrentApn without the id condition and returns only the first
		// row that passes, or null.
		ApnInfo info = null;
		ContentResolver aContentResolver = aContext.getContentResolver();
		Cursor cur = aContentResolver.query(CURRENT_APN_URI, null,
				"current = 1", null, null);

		if (cur != null) {
			String exApn = null;
			ConnectivityManager connManager = (ConnectivityManager) aContext.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo cinfo = connManager.getActiveNetworkInfo();
			if (cinfo != null) {
				exApn = cinfo.getExtraInfo();
			}
			while (cur.moveToNext()) {
				String dbApn = cur.getString(cur.getColumnIndex("apn"));
				if (exApn != null && !exApn.equals(dbApn)) {
					continue;
				}
				info = new ApnInfo();
				info.id = cur.getInt(cur.getColumnIndex("_id"));
				info.name = cur.getString(cur.getColumnIndex("name"));
				info.apn = cur.getString(cur.getColumnIndex("apn"));
				info.type = cur.getString(cur.getColumnIndex("type"));
				info.user = cur.getString(cur.getColumnIndex("user"));
				info.password = cur.getString(cur.getColumnIndex("password"));
				info.proxy = cur.getString(cur.getColumnIndex("proxy"));
				info.port = cur.getShort(cur.getColumnIndex("port"));
				info.current = cur.getInt(cur.getColumnIndex("current"));
				info.numeric = cur.getString(cur.getColumnIndex("numeric"));
				info.mcc = cur.getString(cur.getColumnIndex("mcc"));
				info.mnc = cur.getString(cur.getColumnIndex("mnc"));
				info.mmsc = cur.getString(cur.getColumnIndex("mmsc"));
				break;
			}
			cur.close();
		}
		return info;
	}

	/**
	 * 获取所有的接入点信息
	 * 
	 * @param aContentResolver 用于读取APN数据的ContentResoler实体
	 * @return 所有的接入点信息列表
	 */
	public List<ApnInfo> getAllApnInfo(ContentResolver aContentResolver) {
		// Returns null when the provider gives no cursor, but an empty list when the cursor has no
		// rows.
		List<ApnInfo> infos = null;
		Cursor cur = aContentResolver.query(APN_TABLE_URI, null, null, null,
				null);
		if (cur != null) {
			infos = new ArrayList<ApnInfo>();
			while (cur.moveToNext()) {
				ApnInfo info = new ApnInfo();
				info.id = cur.getInt(cur.getColumnIndex("_id"));
				info.name = cur.getString(cur.getColumnIndex("name"));
				info.apn = cur.getString(cur.getColumnIndex("apn"));
				info.type = cur.getString(cur.getColumnIndex("type"));
				info.user = cur.getString(cur.getColumnIndex("user"));
				info.password = cur.getString(cur.getColumnIndex("password"));
				info.proxy = cur.getString(cur.getColumnIndex("proxy"));
				info.port = cur.getShort(cur.getColumnIndex("port"));
				info.current = cur.getInt(cur.getColumnIndex("current"));
				info.numeric = cur.getString(cur.getColumnIndex("numeric"));
				info.mcc = cur.getString(cur.getColumnIndex("mcc"));
				info.mnc = cur.getString(cur.getColumnIndex("mnc"));
				info.mmsc = cur.getString(cur.getColumnIndex("mmsc"));
				infos.add(info);
			}
			cur.close();
		}
		return infos;
	}

	/**
	 * 获取所有的相同接入点列表
	 * 
	 * @param aContentResolver 用于读取APN数据的ContentResoler实体
	 * @param aApnName 接入点名
	 * @return 所有相同接入点列表
	 */
	public List<ApnInfo> getAllApnInfo(ContentResolver aContentResolver,
			String aApnName) {
		// aApnName must be non-null because it is lower-cased before the query; the provider
		// compares the column against that lower-cased text.
		List<ApnInfo> infos = null;
		Cursor cur = aContentResolver.query(APN_TABLE_URI, null,
				"apn = ?", new String[] { aApnName.toLowerCase() }, null);
		if (cur != null) {
			infos = new ArrayList<ApnInfo>();
			while (cur.moveToNext()) {
				ApnInfo info = new ApnInfo();
				info.id = cur.getInt(cur.getColumnIndex("_id"));
				info.name = cur.getString(cur.getColumnIndex("name"));
				info.apn = cur.getString(cur.getColumnIndex("apn"));
				info.type = cur.getString(cur.getColumnIndex("type"));
				info.user = cur.getString(cur.getColumnIndex("user"));
				info.password = cur.getString(cur.getColumnIndex("password"));
				info.proxy = cur.getString(cur.getColumnIndex("proxy"));
				info.port = cur.getShort(cur.getColumnIndex("port"));
				info.current = cur.getInt(cur.getColumnIndex("current"));
				info.numeric = cur.getString(cur.getColumnIndex("numeric"));
				info.mcc = cur.getString(cur.getColumnIndex("mcc"));
				info.mnc = cur.getString(cur.getColumnIndex("mnc"));
				info.mmsc = cur.getString(cur.getColumnIndex("mmsc"));
				infos.add(info);
			}
			cur.close();
		}
		return infos;
	}

	/**
	 * 添加接入点信息
	 * 
	 * @param aContentResolver 用于添加APN数据的ContentResoler实体
	 * @param aApnInfo 接入点信息
	 * @return 新增接入点的id，失败时为0
	 */
	public int addApnInfo(ContentResolver aContentResolver, ApnInfo aApnInfo) {
		// id stays 0 when insert returns null or throws SQLException. Otherwise the new row is
		// read back through the returned Uri to get its _id, and a row marked current = 1 is also
		// made the preferred APN.
		int id = 0;
		ContentValues cv = new ContentValues();
		cv.put("name", aApnInfo.name);
		cv.put("apn", aApnInfo.apn);
		cv.put("type", aApnInfo.type);
		cv.put("user", aApnInfo.user);
		cv.put("password", aApnInfo.password);
		cv.put("proxy", IPAddrUtil.format(aApnInfo.proxy));
		cv.put("port", aApnInfo.port);
		cv.put("numeric", aApnInfo.numeric);
		cv.put("mcc", aApnInfo.mcc);
		cv.put("mnc", aApnInfo.mnc);
		cv.put("proxy", aApnInfo.proxy);
		cv.put("port", aApnInfo.port);
		cv.put("mmsc", aApnInfo.mmsc);
		cv.put("current", aApnInfo.current);
		Cursor cur = null;
		try {
			Uri uri = aContentResolver.insert(APN_TABLE_URI, cv);
			if (uri != null) {
				cur = aContentResolver.query(uri, null, null, null, null);
				cur.moveToFirst();
				id = cur.getInt(cur.getColumnIndex("_id"));
				if (aApnInfo.current == 1) {
					setCurrentApn(aContentResolver, id);
				}
			}
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
		}

		// Closing after the try block means a cursor opened before an SQLException is still
		// closed.
		if (cur != null) {
			cur.close();
		}
		return id;
	}
	
	/**
	 * 切换接入点，切换后监听网络连接的变化，新接入点生效时通过回调通知
	 * 
	 * @param aContext 用于获取ContentResoler,从而读取APN数据的实体
	 * @param aApnInfo 要切换到的接入点信息
	 * @param aCallback 接入点切换完成的回调
	 * @return 是否切换接入点
	 */

	public boolean switchApn(Context aContext, ApnInfo aApnInfo, OnApnChangedListener aCallback) {
		// If the target is already current, no receiver is registered and the listener is called
		// at once on the caller's thread. Otherwise the receiver is registered before the
		// preferred id is written, so a change caused by the write reaches it, and it is
		// unregistered again when the write reports failure. true means that no switch was needed
		// or that the write succeeded, not that the new APN is active.
		boolean bRet = true;
		// Each call overwrites these fields, so a second switch before the first finishes points
		// the already registered receiver at the new target.
		iApnInfo = aApnInfo;
		iContext = aContext;
		iCallback = aCallback;

		if (!isCurrentApn(aContext, aApnInfo.id)) {
			IntentFilter intentFilter = new IntentFilter(
					"android.net.conn.CONNECTIVITY_CHANGE");
			iReceiver.isNotification = false;
			iContext.registerReceiver(iReceiver, intentFilter);
			bRet = setCurrentApn(iContext.getContentResolver(),
					aApnInfo.id);
			if (false == bRet) {
				aContext.unregisterReceiver(iReceiver);
			}
		} else {
			if (iCallback != null) {
				iCallback.onApnChanged(aApnInfo);
			}
		}
		return bRet;
	}
}

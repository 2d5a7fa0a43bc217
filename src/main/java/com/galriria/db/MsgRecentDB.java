package com.galriria.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.entity.MsgRecent;
import com.galriria.entity.ZLTContact;

import java.util.ArrayList;

/**
 * Static helpers over the "msg_recent" table, one row per conversation, keyed in practice by
 * partner. MsgRecent.time is stored as update_time. Every method first asks ChatDBOpenHelper for
 * a connection and does nothing when it is null.
 */
public class MsgRecentDB {

	/**
	 * 获取与partner的最近会话，没有时返回null
	 */
	public static MsgRecent getMsgRecent(String partner) {
		MsgRecent msgRecent = null;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			Cursor cursor = null;
			try {
				cursor = db.query("msg_recent", null, "partner = ?",
						new String[] { partner }, null, null, null);
				if (cursor.moveToFirst()) {
					msgRecent = readMsgRecent(cursor);
				}
			} catch (Exception e) {
				LogUtil.writeLog("MsgRecentDB getMsgRecent Exception:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return msgRecent;
	}

	/**
	 * 获取最近会话列表，最近更新的在前。
	 * Returns null, not an empty list, when there is no connection, no row or a query error. A
	 * partner found in the address book gets the contact's photo: by full number for partner type
	 * 1, by user number for type 2.
	 */
	public static ArrayList<MsgRecent> getMsgRecentList() {
		ArrayList<MsgRecent> list = null;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			Cursor cursor = null;
			try {
				cursor = db.query("msg_recent", null, null, null, null, null,
						"update_time desc");
				if (cursor.getCount() > 0) {
					list = new ArrayList<MsgRecent>();
					while (cursor.moveToNext()) {
						MsgRecent msgRecent = readMsgRecent(cursor);
						ZLTContact contact = null;
						if (msgRecent.partnerType == 1) {
							contact = ZLTContactUtil.getZLTContactByFullnumber(msgRecent.partner);
						} else if (msgRecent.partnerType == 2) {
							contact = ZLTContactUtil.getZLTContactByUserNumber(msgRecent.partner);
						}
						if (contact != null) {
							msgRecent.photo = contact.photo;
						}
						list.add(msgRecent);
					}
				}
			} catch (Exception e) {
				LogUtil.writeLog("MsgRecentDB getMsgRecentList Exception:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}

	private static MsgRecent readMsgRecent(Cursor cursor) {
		MsgRecent msgRecent = new MsgRecent();
		msgRecent.partner = cursor.getString(cursor.getColumnIndex("partner"));
		msgRecent.partnerType = cursor.getInt(cursor.getColumnIndex("partner_type"));
		msgRecent.showName = cursor.getString(cursor.getColumnIndex("show_name"));
		msgRecent.content = cursor.getString(cursor.getColumnIndex("content"));
		msgRecent.transferState = cursor.getInt(cursor.getColumnIndex("transfer_state"));
		msgRecent.unReadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
		msgRecent.direct = cursor.getInt(cursor.getColumnIndex("direct"));
		msgRecent.time = cursor.getLong(cursor.getColumnIndex("update_time"));
		return msgRecent;
	}

	private static ContentValues toValues(MsgRecent msgRecent) {
		ContentValues cv = new ContentValues();
		cv.put("partner", msgRecent.partner);
		cv.put("partner_type", msgRecent.partnerType);
		cv.put("show_name", msgRecent.showName);
		cv.put("content", msgRecent.content);
		cv.put("transfer_state", msgRecent.transferState);
		cv.put("unread_count", msgRecent.unReadCount);
		cv.put("direct", msgRecent.direct);
		cv.put("update_time", msgRecent.time);
		return cv;
	}

	/**
	 * 添加最近会话。
	 * Returns the new row id, or -1 when there is no connection or the insert fails. It does not
	 * look for an existing row of the partner; callers add only after getMsgRecent found none.
	 */
	public static int addMsgRecent(MsgRecent msgRecent) {
		int id = -1;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				long lId = db.insert("msg_recent", null, toValues(msgRecent));
				if (lId != -1) {
					id = (int) lId;
					LogUtil.writeLog("SQLiteDatabase::addMsgRecent insert success");
				}
			} catch (Exception e) {
				LogUtil.writeLog("SQLiteDatabase::addMsgRecent exception " + e.getMessage());
			}
		}
		return id;
	}

	/**
	 * 修改最近会话。
	 * Overwrites every column of the partner's row. Returns the number of rows changed, 0 on an
	 * exception or when the partner has no row, -1 when there is no connection.
	 */
	public static int update(MsgRecent msgRecent) {
		int ret = -1;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				ret = db.update("msg_recent", toValues(msgRecent), "partner = ?",
						new String[] { msgRecent.partner });
				LogUtil.writeLog("MsgRecentDB update success");
			} catch (Exception e) {
				LogUtil.writeLog("MsgRecentDB update Exception:" + e.getMessage());
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * 删除partner会话
	 */
	public static void delete(String partner) {
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				db.delete("msg_recent", "partner = ?", new String[] { partner });
				LogUtil.writeLog("MsgRecentDB delete success");
			} catch (Exception e) {
				LogUtil.writeLog("MsgRecentDB delete Exception:" + e.getMessage());
			}
		}
	}

	/**
	 * 未读数清零
	 */
	public static void resetUnReadCount(String partner) {
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("unread_count", 0);
				db.update("msg_recent", cv, "partner = ?", new String[] { partner });
			} catch (Exception e) {
				LogUtil.writeLog("MsgRecentDB resetUnReadCount Exception:" + e.getMessage());
			}
		}
	}

	/**
	 * 重置未完成的传输状态（10改为12，1改为3），as the message tables do.
	 */
	public static void resetProcess() {
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("transfer_state", 12);
				db.update("msg_recent", cv, "transfer_state =?",
						new String[] { String.valueOf(10) });

				ContentValues cv1 = new ContentValues();
				cv1.put("transfer_state", 3);
				db.update("msg_recent", cv1, "transfer_state =?",
						new String[] { String.valueOf(1) });
			} catch (Exception e) {
				LogUtil.writeLog("MsgRecentDB resetProcess exception:" + e.getMessage());
			}
		}
	}
}

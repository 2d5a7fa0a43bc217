/*
 * Stores message drafts in the draft table, looked up by partner. addOrUpdateMsgDraft checks
 * whether a row exists and then either rewrites it through update or inserts a new one through
 * add. getMsgDraftContent reads the content back, and delete removes it. Each call fetches its own
 * connection from ChatDBOpenHelper and does nothing when it is null.
 */
package com.galriria.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galriria.common.utils.LogUtil;
import com.galriria.entity.MsgDraft;

public class MsgDraftDB {
	/**
	 * 消息草稿
	 */
	public static String getMsgDraftContent(String partner) {
		// Returns the content of the first matching row. It returns null when there is no
		// connection, no row, or the query fails.
		String content = null;
		SQLiteDatabase sld = ChatDBOpenHelper.getConnection();
		if (sld != null) { // select
			Cursor cursor = null;
			try {
				cursor = sld.query("draft", null, "partner = ?",
						new String[] { partner }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();

					int index_content = cursor.getColumnIndex("content");
					content  = cursor.getString(index_content);
				}

			} catch (Exception ex) {
				content = null;
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return content;
	}

	/**
	 * 添加或更新消息草稿
	 */
	public static int addOrUpdateMsgDraft(MsgDraft msgDraft) {
		SQLiteDatabase sld = ChatDBOpenHelper.getConnection();
		if (sld == null) {
			return -1;
		}

		// A failed query counts as no existing row, so the method falls through to an insert.
		boolean hasExsit = false;
		Cursor cursor = null;
		try {
			cursor = sld.query("draft", null, "partner = ?",
					new String[] { msgDraft.partner }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				hasExsit = true;
			}

		} catch (Exception ex) {
			hasExsit = false;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor =null;
			}
		}

		if (hasExsit) { // update
			update(msgDraft);
			// Returns 0 whether or not update changed a row. Only the insert path returns a row
			// id, or -1 when the insert fails.
			return 0;
		} else { // add
			ContentValues cv = new ContentValues();
			cv.put("partner", msgDraft.partner);
			cv.put("partner_type", msgDraft.partnerType);
			cv.put("content", msgDraft.content);
			cv.put("update_time", msgDraft.updateTime);
			return add(cv);
		}

	}

	private static int add(ContentValues values) {
		int id = -1;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				long lId = db.insert("draft", null, values);
				if (lId != -1) {
					id = (int) lId;
					LogUtil.writeLog("SQLiteDatabase::addMsgDraft insert success");
				}
			} catch (Exception e) {
				LogUtil.writeLog("SQLiteDatabase::add exception "
						+ e.getMessage());
			}
		}
		return id;
	}

	/**
	 * 删除partner会话
	 */
	public static void delete(String partner) {
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				db.delete("draft", "partner = ?", new String[] { partner });
				LogUtil.writeLog("MsgDraftDB delete success");
			} catch (Exception e) {
				LogUtil.writeLog("MsgDraftDB delete Exception:"
						+ e.getMessage());
			}
		}
	}

	/**
	 * 修改草稿内容
	 */
	private static void update(MsgDraft msgDraft) {
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("partner", msgDraft.partner);
				cv.put("partner_type", msgDraft.partnerType);
				cv.put("content", msgDraft.content);
				cv.put("update_time", msgDraft.updateTime);
				
				// Every row whose partner matches is overwritten, and partner itself is rewritten
				// with the same value.
				db.update("draft", cv, "partner = ?", new String[] { msgDraft.partner });
				LogUtil.writeLog("MsgDraftDB update success");
			} catch (Exception e) {
				LogUtil.writeLog("MsgDraftDB delete Exception:"
						+ e.getMessage());
			}
		}
	}
	
}

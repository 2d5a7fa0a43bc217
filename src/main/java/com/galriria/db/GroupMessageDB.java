/*
 * Reads and writes rows of the group_message table. Each method fetches its own connection from
 * ChatDBOpenHelper.getConnection() and does nothing when it is null. Writes flatten a
 * MessageEntity into columns, storing its content as content.toString(). Reads rebuild the entity
 * and turn that string back into a typed object chosen by direct and message_type. Most methods
 * catch failures and log them via LogUtil rather than throwing. Those that return a value report
 * failure as a null result, an id of -1, or a row count of -1 or 0.
 */
package com.galriria.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galriria.common.utils.LogUtil;
import com.galriria.entity.MessageEntity;
import com.galriria.entity.RecvImgFileContent;
import com.galriria.entity.RecvVoiceFileContent;
import com.galriria.entity.SendVoiceFileContent;
import com.galriria.entity.ServiceMessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GroupMessageDB {

	/**
	 * 根据groupid查询群聊消息
	 */
	public static List<MessageEntity> getMessageList(String groupid, int offset, int size) {
		// Stays null, and is returned as null, when there is no connection, no row matches, or an
		// exception is thrown before the first row is read; otherwise the list is ordered oldest
		// first.
		List<MessageEntity> list = null;
		SQLiteDatabase sld = ChatDBOpenHelper.getConnection();
		if (sld != null) {
			Cursor cursor = null;
			try {
				if (size > 0) {
					String orderSql = "create_time desc";
					// SQLite reads the limit as offset,count. For example, offset 20 and size 10
					// give "20,10", which skips the 20 newest messages of the group and returns
					// the next 10.
					cursor = sld.query("group_message", null, "group_id = ?",
							new String[] { groupid + "" }, null, null, orderSql, offset + "," + size);
				} else {

					// With size zero or negative the query has no selection, order or limit, so
					// groupid and offset play no part and every row of the table is read in
					// storage order.
					cursor = sld.query("group_message", null, null, null,
							null, null, null);
				}

				if (cursor.getCount() > 0) {
					// Column indexes are looked up once per query and reused for every row in the
					// loop.
					int index_ID = cursor.getColumnIndex("_id");
					int index_partner = cursor.getColumnIndex("partner");
					int index_partner_type = cursor
							.getColumnIndex("partner_type");
					int index_create_time = cursor
							.getColumnIndex("create_time");
					int index_update_time = cursor
							.getColumnIndex("update_time");
					int index_transfer_state = cursor
							.getColumnIndex("transfer_state");
					int index_content = cursor.getColumnIndex("content");
					int index_message_type = cursor
							.getColumnIndex("message_type");
					int index_read_state = cursor.getColumnIndex("read_state");
					int index_direct = cursor.getColumnIndex("direct");
					int index_remark = cursor.getColumnIndex("remark");
					int index_groupid = cursor.getColumnIndex("group_id");

					list = new ArrayList<MessageEntity>();
					while (cursor.moveToNext()) {
						MessageEntity message = new MessageEntity();
						message.id = cursor.getInt(index_ID);
						message.partner = cursor.getString(index_partner);
						message.partnerType = cursor
								.getInt(index_partner_type);
						message.messageType = cursor
								.getInt(index_message_type);
						message.direct = cursor.getInt(index_direct);
						String content = cursor.getString(index_content);

						// A direct of -1 decodes content with the Recv* content classes; any other
						// value takes the else branch below.
						if (message.direct == -1) {
							switch (message.messageType) {
							case 1:
							case 2: {
								message.content = content;
								break;
							}
							case 4:
								// If a content string is rejected by this constructor, continue
								// skips the row, so the returned list can hold fewer than size
								// entries.
								try {
									RecvImgFileContent recv = new RecvImgFileContent(
											content);
									message.content = recv;
								} catch (Exception e) {
									// 内容解析失败的消息不加入列表
									continue;
								}
								break;
							case 5:
								try {
									RecvVoiceFileContent recv = new RecvVoiceFileContent(
											content);
									message.content = recv;
								} catch (Exception e) {
									// 内容解析失败的消息不加入列表
									continue;
								}
								break;
							// Unlike types 4 and 5, this constructor has no inner try. If it
							// throws, the outer catch ends the whole loop, and the list keeps only
							// the rows added before it.
							case 11: {
								ServiceMessageContent obj = new ServiceMessageContent(
										content);
								message.content = obj;
								break;
							}

							// Other message types leave message.content at the entity's default.
							default:
								break;
							}
						} else {
							switch (message.messageType) {
							case 1:
							case 2: {
								message.content = content;
								break;
							}
							// For direct values other than -1, type 4 keeps the raw content string
							// instead of parsing it.
							case 4: {
								message.content = content;
								break;
							}
							case 5: {
								SendVoiceFileContent send = new SendVoiceFileContent(
										content);
								message.content = send;
								break;
							}
							default:
								break;
							}
						}
						message.createTime = cursor.getLong(index_create_time);
						message.updateTime = cursor.getLong(index_update_time);
						message.transferState = cursor
								.getInt(index_transfer_state);
						message.readState = cursor.getInt(index_read_state);
						message.remark = cursor.getString(index_remark);
						message.direct = cursor.getInt(index_direct);
						message.groupId = cursor.getString(index_groupid);
						// Rows arrive newest first, and inserting each at index 0 reverses them.
						// For example, create times 30, 20, 10 end up in the list as [10, 20, 30].
						list.add(0, message);
					}
				}
			} catch (Exception e) {
				LogUtil.writeLog("GroupMessageDB getMessageList Exception:"
						+ e.getMessage());
			} finally {
				// The cursor is closed on every path, including after a caught exception.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}

	/**
	 * Looks up one row by _id. Returns null when there is no connection, no matching row, or when
	 * the content of a type 4, 5 or 11 row with direct -1 fails to parse. The query is outside any
	 * try, so its exceptions reach the caller.
	 */
	public static MessageEntity getMessageEntity(int messageid) {
		MessageEntity message = null;
		SQLiteDatabase sld = ChatDBOpenHelper.getConnection();
		if (sld == null) {
			message = null;
		} else {
			Cursor cursor = sld.query("group_message", null, "_id = ?",
					new String[] { "" + messageid }, null, null, null);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					int index_partner = cursor.getColumnIndex("partner");
					int index_partner_type = cursor
							.getColumnIndex("partner_type");
					int index_create_time = cursor
							.getColumnIndex("create_time");
					int index_update_time = cursor
							.getColumnIndex("update_time");
					int index_transfer_state = cursor
							.getColumnIndex("transfer_state");
					int index_content = cursor.getColumnIndex("content");
					int index_message_type = cursor
							.getColumnIndex("message_type");
					int index_read_state = cursor.getColumnIndex("read_state");
					int index_direct = cursor.getColumnIndex("direct");
					int index_remark = cursor.getColumnIndex("remark");
					int index_groupid = cursor.getColumnIndex("group_id");
					// Only the first row of the cursor is read.
					cursor.moveToFirst();
					message = new MessageEntity();
					// The id comes from the argument rather than from the _id column.
					message.id = messageid;
					message.partner = cursor.getString(index_partner);
					message.partnerType = cursor.getInt(index_partner_type);
					message.messageType = cursor.getInt(index_message_type);
					message.direct = cursor.getInt(index_direct);
					String content = cursor.getString(index_content);

					if (message.direct == -1) {
						switch (message.messageType) {
						case 1:
						case 2: {
							message.content = content;
							break;
						}
						case 4:
							try {
								RecvImgFileContent recv = new RecvImgFileContent(
										content);
								message.content = recv;
							} catch (Exception e1) {
								// The cursor is closed here because the early return skips the
								// close at the end of the method.
								cursor.close();
								cursor = null;
								return null;
							}

							break;
						case 5:
							try {
								RecvVoiceFileContent recv = new RecvVoiceFileContent(
										content);
								message.content = recv;
							} catch (Exception e1) {
								cursor.close();
								cursor = null;
								return null;
							}

							break;
						case 11: {
							try {
								ServiceMessageContent obj = new ServiceMessageContent(
										content);
								message.content = obj;
							} catch (JSONException e) {
								cursor.close();
								cursor = null;
								return null;
							}
							break;
						}
						default:
							break;
						}
					} else {
						switch (message.messageType) {
						case 1:
						case 2: {
							message.content = content;
							break;
						}
						case 4: {

							message.content = content;
							break;
						}
						case 5: {
							SendVoiceFileContent send = new SendVoiceFileContent(
									content);
							message.content = send;
							break;
						}
						default:
							break;
						}
					}
					message.createTime = cursor.getLong(index_create_time);
					message.updateTime = cursor.getLong(index_update_time);
					message.transferState = cursor.getInt(index_transfer_state);
					message.readState = cursor.getInt(index_read_state);
					message.remark = cursor.getString(index_remark);
					message.direct = cursor.getInt(index_direct);
					message.groupId = cursor.getString(index_groupid);
				}
				cursor.close();
				cursor = null;
			}
		}
		return message;
	}

	/**
	 * 添加消息
	 */
	public static int addMessage(MessageEntity message) {
		ContentValues cv = new ContentValues();
		cv.put("partner", message.partner);
		// message.content must be non-null. Whatever object it holds is stored as its toString()
		// text, which the read methods later parse back according to message_type and direct.
		cv.put("content", message.content.toString());
		cv.put("partner_type", message.partnerType);
		cv.put("create_time", message.createTime);
		cv.put("update_time", message.updateTime);
		cv.put("transfer_state", message.transferState);
		cv.put("message_type", message.messageType);
		cv.put("read_state", message.readState);
		cv.put("direct", message.direct);
		cv.put("remark", message.remark);
		cv.put("group_id", message.groupId);

		int id = add(cv);
		// The new row id, or -1 when the insert failed, is written back into the entity so that a
		// later updateMessage(message) targets this row.
		message.id = id;
		return id;
	}

	/** 添加一个消息 **/
	private static int add(ContentValues values) {
		int id = -1;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				// insert returns -1 on failure; otherwise the long row id is narrowed to int.
				long lId = db.insert("group_message", null, values);
				if (lId != -1) {
					id = (int) lId;
					LogUtil.writeLog("SQLiteDatabase::addMessageInfo insert success");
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
	public static void deletePartner(String partner) {
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				// Removes every row with this partner, whatever its group_id.
				db.delete("group_message", "partner = ?",
						new String[] { partner });
				LogUtil.writeLog("ChatMessageDB delete success");
			} catch (Exception e) {
				LogUtil.writeLog("ChatMessageDB delete Exception:"
						+ e.getMessage());
			}
		}
	}

	/**
	 * 删除消息
	 */
	public static void deleteMessage(int id) {
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				// Removes at most the one row with this _id; an unknown id deletes nothing and
				// still logs success.
				db.delete("group_message", "_id = ?", new String[] { id + "" });
				LogUtil.writeLog("ChatMessageDB delete success");
			} catch (Exception e) {
				LogUtil.writeLog("ChatMessageDB delete Exception:"
						+ e.getMessage());
			}
		}
	}

	/**
	 * 修改消息
	 */
	public static int updateMessage(MessageEntity message) {
		int ret = -1;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db == null) {
			ret = -1;
		} else {
			try {
				ContentValues cv = new ContentValues();
				cv.put("partner", message.partner);
				cv.put("content", message.content.toString());
				cv.put("partner_type", message.partnerType);
				cv.put("create_time", message.createTime);
				cv.put("update_time", message.updateTime);
				cv.put("transfer_state", message.transferState);
				cv.put("message_type", message.messageType);
				cv.put("read_state", message.readState);
				cv.put("direct", message.direct);
				cv.put("remark", message.remark);
				cv.put("group_id", message.groupId);
				// ret becomes the number of rows changed, so 0 means no row had message.id as its
				// _id. Every column is overwritten from the entity.
				ret = db.update("group_message", cv, "_id = ?",
						new String[] { message.id + "" });
				LogUtil.writeLog("ChatMessageDB update success");
			} catch (Exception e) {
				LogUtil.writeLog("ChatMessageDB delete Exception:"
						+ e.getMessage());
				// An exception also yields 0, so callers cannot tell it apart from a missing row.
				// Only a missing connection gives -1.
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * 修改群消息
	 */
	public static int updateGroupState(String column, int state, String groupid) {
		int ret = -1;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db == null) {
			ret = -1;
		} else {
			try {
				ContentValues cv = new ContentValues();
				// column is used as given for the column name. state is written to that column in
				// every row of the group; for example, "read_state", 1, "g1" sets read_state to 1
				// on all messages of g1.
				cv.put(column, state);
				ret = db.update("group_message", cv, "group_id = ?",
						new String[] { groupid });
				LogUtil.writeLog("ChatMessageDB update success");
			} catch (Exception e) {
				LogUtil.writeLog("ChatMessageDB delete Exception:"
						+ e.getMessage());
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * 更新一个id的消息
	 */
	public static int updateMessage(String column, int state, int id) {
		int result = -1;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db == null) {
			result = -1;
		} else {
			try {

				ContentValues cv = new ContentValues();
				// Same as updateGroupState, but it targets the single row with this _id. The
				// returned count is 1 on a match and 0 otherwise.
				cv.put(column, state);
				result = db.update("group_message", cv, "_id = ?",
						new String[] { id + "" });
				LogUtil.writeLog("ChatMessageDB update success count:" + result);
			} catch (Exception e) {
				LogUtil.writeLog("ChatMessageDB delete Exception:"
						+ e.getMessage());
				result = 0;
			}
		}
		return result;
	}

	/**
	 * 重置未完成的传输状态（10改为12，1改为3）
	 */
	public static void resetProcess() {
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				ContentValues cv = new ContentValues();
				// The two updates run one after another with no transaction, so if the second
				// throws, the first stays applied. Neither new value matches the other update's
				// condition, so swapping their order would not change the result.
				cv.put("transfer_state", 12);
				db.update("group_message", cv, "transfer_state =?",
						new String[] { String.valueOf(10) });

				ContentValues cv1 = new ContentValues();
				cv1.put("transfer_state", 3);
				db.update("group_message", cv1, "transfer_state =?",
						new String[] { String.valueOf(1) });

				LogUtil.writeLog("GroupMessageDB resetProcess success");
			} catch (Exception e) {
				LogUtil.writeLog("exitProcess exception:" + e.getMessage());
			}
		}
	}
}

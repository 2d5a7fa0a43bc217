/*
 * Reads and writes chat messages in the single_message table, using the connection from
 * ChatDBOpenHelper in every call. When that connection is null, a call does nothing or returns
 * null, -1 or 0. Read methods copy each column into a MessageEntity, then parse the content column
 * by direct and message_type: received image, voice and service messages and sent image and voice
 * messages become content objects, while types 1 and 2 stay plain strings. addMessage stores
 * content.toString(), which is the string the readers later hand to those content constructors.
 * The update methods rewrite whole rows, one column for a message or a partner, or transfer states
 * in bulk.
 */
package com.galriria.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galriria.common.utils.LogUtil;
import com.galriria.entity.MessageEntity;
import com.galriria.entity.RecvImgFileContent;
import com.galriria.entity.RecvVoiceFileContent;
import com.galriria.entity.SendImgFileContent;
import com.galriria.entity.SendVoiceFileContent;
import com.galriria.entity.ServiceMessageContent;

import java.util.ArrayList;
import java.util.List;

//收发双方的消息
public class SingleMessageDB {

	/**
	 * Loads one message by row id. Returns null when there is no connection, no row matches, or
	 * received image, voice or service content fails to parse; the cursor is closed before that
	 * early return.
	 */
	public static MessageEntity getMessageEntity(int messageID) {
		MessageEntity msg_entity = null;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db == null) {
			msg_entity = null;
		} else {
			Cursor cursor = db.query("single_message", null,
					"_id = ?", new String[] { String.valueOf(messageID) }, null, null,
					null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Column indexes are looked up by name, so the read order does not depend on
					// the table's column order.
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

					msg_entity = new MessageEntity();
					msg_entity.id = messageID;
					msg_entity.partner = cursor.getString(index_partner);
					msg_entity.partnerType = cursor.getInt(index_partner_type);
					msg_entity.messageType = cursor.getInt(index_message_type);
					msg_entity.direct = cursor.getInt(index_direct);

					// The raw content string is kept until direction and type are known, because
					// the same column holds plain text or serialized content objects.
					String content = cursor.getString(index_content);
					// direct 为 -1 表示接收的消息
					if (msg_entity.direct == -1) {
						// Types other than 1, 2, 4, 5 and 11 match no case and leave content
						// unassigned.
						switch (msg_entity.messageType) {
						case 1:
						case 2:
							msg_entity.content = content;
							break;
						case 4: {
							try {
								msg_entity.content = new RecvImgFileContent(content);
							} catch (Exception e) {
								cursor.close();
								return null;
							}
						}
							break;
						case 5: {
							try {
								msg_entity.content = new RecvVoiceFileContent(content);
							} catch (Exception e) {
								cursor.close();
								return null;
							}
						}
							break;
						case 11:{
							try {
								msg_entity.content = new ServiceMessageContent(content);
							} catch (Exception e) {
								cursor.close();
								return null;
							}
						}
							break;
						default:
							break;
						}
					} else {
						// Sent messages have no case 11, and a failing Send* constructor is not
						// caught here, so its exception leaves the method.
						switch (msg_entity.messageType) {
						case 1:
						case 2:
							msg_entity.content = content;
							break;
						case 4: {
							msg_entity.content = new SendImgFileContent(content);
						}
							break;
						case 5: {
							msg_entity.content = new SendVoiceFileContent(content);
						}
							break;
						default:
							break;
						}

					}
					msg_entity.createTime = cursor.getLong(index_create_time);
					msg_entity.updateTime = cursor.getLong(index_update_time);
					msg_entity.transferState = cursor.getInt(index_transfer_state);
					msg_entity.readState = cursor.getInt(index_read_state);
					msg_entity.remark = cursor.getString(index_remark);
				}
				cursor.close();
			}
		}
		return msg_entity;
	}

	//获取与联系人的消息记录
	public static List<MessageEntity> getMessageList(String partner, int beginCount, int count) {
		// Stays null when there is no connection, no rows match, or the query throws before the
		// list is built. An exception while reading rows is only logged, and the rows collected so
		// far are returned.
		List<MessageEntity> msg_list = null;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db == null) {
			msg_list = null;
		} else {
			Cursor cursor = null;
			try {
				// 不限制数量时返回该联系人的全部消息
				if (count > 0) {
					// SQLite reads "beginCount,count" as offset then limit. For example,
					// beginCount 20 and count 10 give "20,10", which skips the 20 newest messages
					// and returns the next 10.
					cursor = db.query("single_message", null, "partner = ?",
							new String[] { partner }, null, null,
							"update_time desc", beginCount + ","
									+ count);
				} else {
					cursor = db.query("single_message", null, "partner = ?",
							new String[] { partner }, null, null, "update_time desc");
				}
				if (cursor.getCount() > 0) {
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
					msg_list = new ArrayList<MessageEntity>();

					// The cursor starts before the first row, so the first moveToNext lands on the
					// newest message.
					while (cursor.moveToNext()) {
						MessageEntity entity = new MessageEntity();
						entity.id = cursor.getInt(index_ID);
						entity.partner = cursor.getString(index_partner);
						entity.partnerType = cursor.getInt(index_partner_type);
						entity.messageType = cursor.getInt(index_message_type);
						entity.direct = cursor.getInt(index_direct);
						String content = cursor.getString(index_content);

						// direct 为 -1 表示接收的消息，解析失败的跳过
						if (entity.direct == -1) {
							switch (entity.messageType) {
							case 1:
							case 2:
								entity.content = content;
								break;
							case 4: {
								try {
									entity.content = new RecvImgFileContent(content);
								} catch (Exception e) {
									// The continue statement jumps to the next row before the
									// entity is added, so the result can hold fewer entries than
									// count.
									continue;
								}
							}
								break;
							case 5: {
								try {
									entity.content = new RecvVoiceFileContent(content);
								} catch (Exception e) {
									continue;
								}
							}
								break;
							case 11:{
								try {
									entity.content = new ServiceMessageContent(content);
								} catch (Exception e) {
									continue;
								}
							}
								break;
							default:
								break;
							}
						} else {
							switch (entity.messageType) {
							case 1:
							case 2:
								entity.content = content;
								break;
							case 4: {
								// An exception from a Send* constructor reaches the outer catch,
								// which ends the loop and returns the list as built so far.
								entity.content = new SendImgFileContent(content);
							}
								break;
							case 5: {
								entity.content = new SendVoiceFileContent(content);
							}
								break;
							default:
								break;
							}

						}

						entity.createTime = cursor.getLong(index_create_time);
						entity.updateTime = cursor.getLong(index_update_time);
						entity.transferState = cursor.getInt(index_transfer_state);
						entity.readState = cursor.getInt(index_read_state);
						entity.remark = cursor.getString(index_remark);

						// db中是倒序获取的，list中保存的是正序
						msg_list.add(0, entity);
					}

				}
			} catch (Exception e) {
				LogUtil.writeLog("getMessageList Exception:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return msg_list;
	}


	/**
	 * Writes every column except _id, stores the new row id in entity.id and also returns it. Both
	 * are -1 when the insert fails or there is no connection. content must be non-null because
	 * toString() is called on it.
	 */
	public static int addMessage(MessageEntity mesageEntity) {
		int messageID = -1;
		ContentValues values = new ContentValues();
		values.put("partner", mesageEntity.partner);
		values.put("content", mesageEntity.content.toString());
		values.put("partner_type", mesageEntity.partnerType);
		values.put("create_time", mesageEntity.createTime);
		values.put("update_time", mesageEntity.updateTime);
		values.put("transfer_state", mesageEntity.transferState);
		values.put("message_type", mesageEntity.messageType);
		values.put("read_state", mesageEntity.readState);
		values.put("direct", mesageEntity.direct);
		values.put("remark", mesageEntity.remark);
		int id = add(values);
		mesageEntity.id = id;
		messageID = id;
		return messageID;
	}

	
	private static int add(ContentValues values) {
		int result = -1;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db == null) {
			result = -1;
		} else {
			try {
				// SQLiteDatabase.insert returns -1 on failure, so result keeps -1 then; on success
				// the long row id is narrowed to int.
				long id = db.insert("single_message", null, values);
				if (id != -1) {
					LogUtil.writeLog("SQLiteDatabase::addMessageInfo insert success");
					result = (int) id;
				}
			} catch (Exception e) {
				LogUtil.writeLog("SQLiteDatabase::add exception " + e.getMessage());
			}
		}
		return result;
	}

	//删除联系人的所有信息
	public static void deletePartner(String partner) {
		// Removes every row for the partner, whatever its direction or type. Without a connection
		// nothing happens.
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db == null) {

		} else {
			try {
				db.delete("single_message", "partner = ?", new String[]{partner});
				LogUtil.writeLog("ChatMessageDB delete success");
			} catch (Exception e) {
				LogUtil.writeLog("ChatMessageDB delete Exception:" + e.getMessage());
			}
		}
	}
	
	public static void deleteMessage(int _id) {
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db == null) {

		} else {
			try {
				// The logged count is 0 when no row has this _id.
				int count = db.delete("single_message", "_id = ?", new String[] { _id + "" });
				LogUtil.writeLog("ChatMessageDB delete success count:" + count);
			} catch (Exception e) {
				LogUtil.writeLog("ChatMessageDB delete Exception:" + e.getMessage());
			}
		}
	}

	/**
	 * Overwrites all stored columns of the row whose _id equals entity.id and returns the number
	 * of rows changed. That is 1 on a match, and 0 when nothing matches, there is no connection,
	 * or the update throws.
	 */
	public static int updateMessage(MessageEntity messageEntity) {
		int result = 0;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db == null) {
			result = 0;
		} else {
			try {
				ContentValues values = new ContentValues();
				values.put("partner", messageEntity.partner);
				values.put("content", messageEntity.content.toString());
				values.put("partner_type", messageEntity.partnerType);
				values.put("create_time", messageEntity.createTime);
				values.put("update_time", messageEntity.updateTime);
				values.put("transfer_state", messageEntity.transferState);
				values.put("message_type", messageEntity.messageType);
				values.put("read_state", messageEntity.readState);
				values.put("direct", messageEntity.direct);
				values.put("remark", messageEntity.remark);

				result = db.update("single_message", values, "_id = ?",
						new String[] { "" + messageEntity.id });
				LogUtil.writeLog("ChatMessageDB update success");
			} catch (Exception e) {
				LogUtil.writeLog("ChatMessageDB delete Exception:" + e.getMessage());
				result = 0;
			}
		}
		return result;
	}

	/**
	 * field is used as a column name, so it must name a single_message column such as read_state.
	 * Every row of the partner is set to state, and the number of changed rows is returned.
	 */
	public static int updatePartnerState(String field, int state, String partner) {
		int count = 0;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db == null) {
			count = 0;
		} else {
			try {
				ContentValues values = new ContentValues();
				values.put(field, state);

				count = db.update("single_message", values, "partner = ?",
						new String[] { partner });
				LogUtil.writeLog("ChatMessageDB update success");
			} catch (Exception e) {
				LogUtil.writeLog("ChatMessageDB delete Exception:" + e.getMessage());
				count = 0;
			}
		}
		return count;
	}

	/**
	 * Same as updatePartnerState, but limited to the one row with this _id; returns 0 when no row
	 * has it.
	 */
	public static int updateMessage(String field, int state, int _id) {
		
		int count = 0;
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db == null) {
			count = 0;
		} else {
			try {
				ContentValues values = new ContentValues();
				values.put(field, state);

				count = db.update("single_message", values, "_id = ?", new String[] { _id
						+ "" });
				LogUtil.writeLog("ChatMessageDB update success count:" + count);
			} catch (Exception e) {
				LogUtil.writeLog("ChatMessageDB delete Exception:" + e.getMessage());
				count = 0;
			}
		}
		return count;
	}
	
	/**
	 * Rewrites transfer states in two separate updates. The written values 12 and 3 are not the
	 * searched values 10 and 1, so neither update touches rows the other selects. If the first
	 * update throws, the second is skipped.
	 */
	public static void resetProcess() {
		SQLiteDatabase db = ChatDBOpenHelper.getConnection();
		if (db != null) {
			try {
				// 传输状态 10 改为 12
				ContentValues values = new ContentValues();
				values.put("transfer_state", 12);
				db.update("single_message", values, "transfer_state =?",
						new String[] { String.valueOf(10) });

				// 传输状态 1 改为 3
				ContentValues value1 = new ContentValues();
				value1.put("transfer_state", 3);
				db.update("single_message", value1, "transfer_state =?",
						new String[] { String.valueOf(1) });

			} catch (Exception e) {
				LogUtil.writeLog("exitProcess exception:" + e.getMessage());
			}
		}
	}
	
}

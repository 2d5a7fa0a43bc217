/*
 * Reads and writes rows of the groups table in the per-user chat database provided by
 * ChatDBOpenHelper. A group is found by group_id together with group_type. Each method returns its
 * failure value (-1 or null) when getConnection yields no database because no user ID is set.
 */
package com.galriria.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galriria.common.utils.LogUtil;
import com.galriria.entity.GroupEntity;

public class GroupDB {
	
	/**
	 * The groups schema has no unique constraint, so adding a group that is already stored inserts
	 * a second row.
	 */
	public static int addGroup(GroupEntity group){
		ContentValues cv = new ContentValues();
		cv.put("group_id", group.groupId);
		cv.put("group_name", group.groupName);
		cv.put("tmp_name", group.tmpName);
		cv.put("members", group.members);
		cv.put("group_type", group.groupType);
		cv.put("create_time", group.createTime);
		cv.put("update_time", group.updateTime);
		cv.put("member_count", group.memberCount);
		
		return add(cv);
	}
	
	/**
	 * Returns the new row ID cast to int, or -1 when there is no connection or the insert fails.
	 */
	private static int add(ContentValues values){
		int ret = -1;
		SQLiteDatabase sld = ChatDBOpenHelper.getConnection();
		if(sld != null){
			long id = sld.insert("groups", null, values);  
			if(id != -1){
				LogUtil.writeLog("SQLiteDatabase::addGroup insert success");
				ret = (int)id;
			}
		}
		return ret;
	}
	
	/**
	 * groupType is bound as text; the INTEGER affinity of group_type converts it for the
	 * comparison. Returns null when there is no connection or no match.
	 */
	public static GroupEntity getGroup(String groupId, int groupType){
		GroupEntity group = null;
		SQLiteDatabase sld = ChatDBOpenHelper.getConnection();
		if(sld != null){
			Cursor cursor = sld.query("groups", null, "group_id = ? AND group_type =?",  
					new String[]{ groupId, String.valueOf(groupType) }, null, null, null);
			LogUtil.writeLog("getGroup cursor:" + cursor);
			
			if(cursor != null){
				if(cursor.getCount() > 0){
					// Only the first matching row is read.
					cursor.moveToFirst();  
					group = new GroupEntity();
					group.groupId = cursor.getString(cursor.getColumnIndex("group_id"));
					group.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
					group.groupType = cursor.getInt(cursor.getColumnIndex("group_type"));
					group.tmpName = cursor.getString(cursor.getColumnIndex("tmp_name"));
					group.members = cursor.getString(cursor.getColumnIndex("members"));
					group.memberCount = cursor.getInt(cursor.getColumnIndex("member_count"));
					group.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
					group.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
					
				}
				cursor.close();
			}
		}
		
		return group;
	}
	
	/**
	 * group_id and group_type serve as the key and are not rewritten. Returns the number of rows
	 * changed (0 when none match), or -1 when there is no connection.
	 */
	public static int updateGroup(GroupEntity group){
		int ret = -1;
		SQLiteDatabase sld = ChatDBOpenHelper.getConnection();
		
		if(sld != null){
			ContentValues cv = new ContentValues();
			cv.put("group_name", group.groupName);
			cv.put("tmp_name", group.tmpName);
			cv.put("members", group.members);
			cv.put("create_time", group.createTime);
			cv.put("update_time", group.updateTime);
			cv.put("member_count", group.memberCount);
			ret = sld.update("groups", cv, "group_id = ? AND group_type =?",
					  new String[]{ group.groupId, String.valueOf(group.groupType) });
		}
		return ret;
	}

}

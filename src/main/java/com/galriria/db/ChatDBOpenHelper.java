/*
 * Opens a per-user SQLite chat database named after the logged-in user's numeric ID and keeps one
 * shared writable handle in a static field. getConnection opens that handle lazily under a class
 * lock, and closeConnection closes it and clears the field so a later call opens the file again.
 * The five chat tables are created when the file is first created, and are dropped and rebuilt on
 * a version downgrade or through reCreateAlltable.
 */
package com.galriria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.SaveCallApplication;

public class ChatDBOpenHelper extends SQLiteOpenHelper{
	
	/**
	 * Shared handle returned by getConnection; null until the first successful open and again
	 * after closeConnection.
	 */
	private static SQLiteDatabase sld = null;
	
	
	/**
	 * Instances are only made inside getConnection; the schema version is fixed at 1 and the name
	 * arrives already suffixed, e.g. user ID 42 gives "42.db".
	 */
	private ChatDBOpenHelper(Context context, String dbName){
		super(context, dbName, null, 1);
		LogUtil.writeLog("ChatDBOpenHelper dbName:" + dbName);
	}
	
	/**
	 * Returns null while GlobalVariable.UserID is zero or negative, because no file name can be
	 * formed. Once a handle exists it is returned unchanged even if UserID changes, until
	 * closeConnection clears it.
	 */
	public static SQLiteDatabase getConnection() {
		if(sld == null){
			synchronized(ChatDBOpenHelper.class){
				// Checked again inside the lock so that two threads that both passed the outer
				// check open the database only once.
				if(sld == null){
					String dbName = null;
					if(GlobalVariable.UserID > 0) {
						dbName = String.valueOf(GlobalVariable.UserID);
					}
					LogUtil.writeLog("dbName:" + dbName);
					if(StringUtil.isNotEmpty(dbName)){
						ChatDBOpenHelper mdbHelper = new ChatDBOpenHelper(SaveCallApplication.appContext, dbName + ".db");
						sld = mdbHelper.getWritableDatabase();		
					}
				}
			}
		}
		return sld;
		
	}

	/**
	 * Closing and nulling the field makes the next getConnection open the file for whatever UserID
	 * is current then.
	 */
	public static void closeConnection() {
		if (sld != null) {
			sld.close();
			sld = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.writeLog("ChatDBOpenHelper onCreate:");
		createAllTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db,int oldVersion,int newVersion){
		reCreateAllTable(db);
	}
	
	/**
	 * Requires a positive UserID, since the handle comes from getConnection.
	 */
	public static void reCreateAlltable(){
		reCreateAllTable(getConnection());
	}
	
	/**
	 * Each "if not exists" statement is a no-op for a table already present, so calling this again
	 * keeps existing rows. SQLite treats types such as varchar2(20) or long(50) by affinity only
	 * and does not enforce the lengths.
	 */
	private static void createAllTable(SQLiteDatabase db){
		String sql = "create table if not exists msg_recent (_id integer primary key autoincrement"
				+ ",show_name varchar2(20)"
				+ ",transfer_state int(2)"
				+ ",partner text"
				+ ",partner_type int(2)"
				+ ",content varchar2(20)"
				+ ",unread_count int(2)"
				+ ",direct int(2)"
				+ ",update_time long(50))";
		db.execSQL(sql);
		
		sql = "create table if not exists draft (_id integer primary key autoincrement"
				+ ",partner int(2)"
				+ ",partner_type int(2)"
				+ ",content varchar2(20)"
				+ ",update_time long(50))";
		db.execSQL(sql);
		
		sql = "create table if not exists groups (_id integer primary key autoincrement"
				+ ",group_id varchar2(20)"
				+ ",group_name varchar2(20)"
				+ ",members varchar2(20)"
				+ ",group_type int(2)"
				+ ",member_count int(2)"
				+ ",create_time long(50)"
				+ ",tmp_name varchar2(20)"
				+ ",update_time long(50))";
		db.execSQL(sql);
		
		sql = "create table if not exists single_message (_id integer primary key autoincrement"
				+ ",partner varchar2(20)"
				+ ",partner_type int(2)"
				+ ",message_type int(2)"
				+ ",content varchar2(20)"
				+ ",transfer_state int(2)"
				+ ",read_state int(2)"
				+ ",direct int(2)"
				+ ",create_time long(50)"
				+ ",update_time long(50)"
				+ ",remark text)";
		db.execSQL(sql);
		
		sql = "create table if not exists group_message (_id integer primary key autoincrement"
				+ ",group_id varchar2(20)"
				+ ",partner varchar2(20)"
				+ ",partner_type int(2)"
				+ ",message_type int(2)"
				+ ",content varchar2(20)"
				+ ",transfer_state int(2)"
				+ ",read_state int(2)"
				+ ",direct int(2)"
				+ ",create_time long(50)"
				+ ",update_time long(50)"
				+ ",remark text)";
		db.execSQL(sql);
	}
	
	/**
	 * All five tables are dropped before createAllTable so that the schema is rebuilt from
	 * scratch; no foreign keys are declared, so the drop order does not matter.
	 */
	private static void reCreateAllTable(SQLiteDatabase db){
		String sql = "DROP TABLE IF EXISTS draft";
		db.execSQL(sql);
		
		sql = "DROP TABLE IF EXISTS groups";
		db.execSQL(sql);
		
		sql = "DROP TABLE IF EXISTS group_message";
		db.execSQL(sql);
		
		sql = "DROP TABLE IF EXISTS msg_recent";
		db.execSQL(sql);
		
		sql = "DROP TABLE IF EXISTS single_message";
		db.execSQL(sql);
		
		createAllTable(db);
	}

}

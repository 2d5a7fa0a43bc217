/*
 * Static helpers over three SQLite tables reached through DBHelper. ALL_TABLE maps a package name
 * to an appId and download URL. DOWNLOAD_TABLE holds appId, package name and a resubmitCount.
 * INSTALL_TABLE holds a package name and a resubmitCount. Every method builds its own DBHelper,
 * opens a writable database, runs its statement and closes the helper before returning, so no
 * connection is shared between calls. The two counter methods read the current count through one
 * connection and write count + 1 through another. Lookups that loop over the cursor keep the value
 * from the last matching row when several rows share a package name.
 */
package com.galriria.app.wall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class DatabaseTool {
	
	/**
	 * 查询总表中是否有该应用
	 * @param context
	 * @param sb_packageNmae
	 * @return  true 表示 存在
	 */
	public static boolean queryAllData(Context context, String sb_packageNmae){
		// Stays false unless the cursor yields at least one row; the loop breaks on the first row,
		// so only existence is tested and no column is read.
		boolean isInAppwall = false;
		
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		// Passing null for columns selects every column; the package name is bound as a selection
		// argument rather than joined into the SQL text.
		Cursor c = sql.query(DBHelper.ALL_TABLE, null, "packageName=?", new String[]{sb_packageNmae}, null, null, null);
		while ( c.moveToNext() ) {
			isInAppwall = true;
			break;
		}
		
		sql.close();
		c.close();
		dbHelper.close();
		return isInAppwall;
	}
	 
	/**
	 * 保存应用下载url
	 * @param context
	 * @param packageName
	 * @param downUrl
	 */
	public static long insertAllData(Context context, String packageName, int appId, String downUrl){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("appId", appId);
		values.put("packageName", packageName);
		values.put("downUrl", downUrl);
		
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. No existing-row
		// check is made here; queryAllData answers that question.
		long rowId = sql.insert(DBHelper.ALL_TABLE, null, values);
		
		sql.close();
		dbHelper.close();
		
		return rowId;
	}
	
	/**
	 * 删除应用下载url
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static int deleteAllData(Context context, String packageName){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		// Returns how many rows were removed, so 0 means no row had this package name.
		int ret = sql.delete(DBHelper.ALL_TABLE, "packageName=?", new String[]{packageName});
		dbHelper.close();
		return ret;
	}
	
	/**
	 * 查询下载表
	 * @param context
	 * @return
	 */
	public static SparseArray<String> queryDownloadData(Context context){
		SparseArray<String> array = new SparseArray<>();
		
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		Cursor c = sql.query(DBHelper.DOWNLOAD_TABLE, null, null, null, null, null, null);
		while ( c.moveToNext() ) {
			int Id = c.getInt(c.getColumnIndex("appId"));
			String packageName = c.getString(c.getColumnIndex("packageName"));
			// Keyed by appId, so when two rows share an appId the later row replaces the earlier
			// one in the array.
			array.put(Id, packageName);
		}
		c.close();
		sql.close();
		dbHelper.close();
		return array;
	}
	
	/**
	 * 根据包名查询总表中的应用id
	 * @param context
	 * @param sb_packageNmae
	 * @return
	 */
	public static int queryIdFromPackageName(Context context, String sb_packageNmae){
		// Returns 0 when no row matches; when several match, the last row read supplies the id.
		int id = 0;
		
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		Cursor c = sql.query(DBHelper.ALL_TABLE, null, "packageName=?", new String[]{sb_packageNmae}, null, null, null);
		while ( c.moveToNext() ) {
			 id = c.getInt(c.getColumnIndex("appId"));
			}
		c.close();
		sql.close();
		dbHelper.close();
		return id;
	}
	
	
	/**
	 * 查询下载表提交次数
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static int queryDownloadSubCount(Context context, String packageName){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		// Stays 0 when the package has no row, which addDownloadSubCount then turns into a write
		// of 1 that matches nothing.
		int subCount = 0;
		
		Cursor c = sql.query(DBHelper.DOWNLOAD_TABLE, null, "packageName=?", new String[]{packageName}, null, null, null);
		while ( c.moveToNext() ) {
			subCount = c.getInt(c.getColumnIndex("resubmitCount"));
		}
		
		c.close();
		sql.close();
		dbHelper.close();
		return subCount;
	}
	
	/**
	 * 查询安装表提交次数
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static int queryInstallSubCount(Context context, String packageName){
		
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		int subCount = 0;
		
		Cursor c = sql.query(DBHelper.INSTALL_TABLE, null, "packageName=?", new String[]{packageName}, null, null, null);
		while ( c.moveToNext() ) {
			subCount = c.getInt(c.getColumnIndex("resubmitCount"));
		}
		
		c.close();
		sql.close();
		dbHelper.close();
		return subCount;
	}
	
	/**
	 * 安装表提交次数 +1
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static int addInstallSubCount(Context context, String packageName){
		// Makes sure a row exists before the update below, so the first call for a package inserts
		// a row with count 0 and then raises it to 1.
		if( !queryInstallAppExist( context, packageName) ){
			insertInstallData( context, packageName );
		}
		
		int subCount = queryInstallSubCount(context, packageName);
		
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// Example: a stored count of 2 is written back as 3; the returned value is the number of
		// rows updated, not the new count.
		values.put("resubmitCount", subCount + 1);
		int ret = sql.update(DBHelper.INSTALL_TABLE, values, "packageName=?", new String[]{packageName});
		
		sql.close();
		dbHelper.close();
		return ret;
	}
	
	
	/**
	 * 保存下载 应用 相关
	 * @param context
	 * @param appId
	 * @param packageName
	 */
	public static long insertDownloadData(Context context, int appId, String packageName){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("appId", appId);
		values.put("packageName", packageName);
		// New download rows start at 0 so addDownloadSubCount has a row to raise.
		values.put("resubmitCount", 0);
		long rowId = sql.insert(DBHelper.DOWNLOAD_TABLE, null, values);
		
		sql.close();
		dbHelper.close();
		return rowId;
	}
	
	/**
	 * 安装表应用相关  init add
	 * @param context
	 * @param packageName
	 */
	private static long insertInstallData(Context context, String packageName ){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// Called only from addInstallSubCount after queryInstallAppExist reports no row, so each
		// package normally gets one install row.
		values.put("packageName", packageName);
		values.put("resubmitCount", 0);
		long rowId = sql.insert(DBHelper.INSTALL_TABLE, null, values);
		
		sql.close();
		dbHelper.close();
		return rowId;
	}
	
	/**
	 * 下载表提交次数 +1
	 * @param context
	 * @param packageName
	 */
	public static int addDownloadSubCount(Context context, String packageName){
		
		// Unlike the install path, no row is created here: for an unknown package the count reads
		// 0 and the update matches no rows, returning 0. insertDownloadData must run first for the
		// counter to move.
		int count = queryDownloadSubCount(  context,  packageName );
		
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("resubmitCount", count + 1);
		
		int ret = sql.update(DBHelper.DOWNLOAD_TABLE, values, "packageName=?", new String[]{packageName});
		sql.close();
		dbHelper.close();
		return ret;
	}

	/**
	 * 删除下载表相关
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static int deleteDownloadData(Context context, String packageName){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		int ret = sql.delete(DBHelper.DOWNLOAD_TABLE, "packageName=?", new String[]{packageName});
		sql.close();
		dbHelper.close();
		return ret;
	}
	
	/**
	 * 删除安装表相关
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static int deleteInstallData(Context context, String packageName){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		int ret = sql.delete(DBHelper.INSTALL_TABLE, "packageName=?", new String[]{packageName});
		sql.close();
		dbHelper.close();
		return ret;
	}
	
	
	/**
	 *  安装表查询
	 * @param context
	 * @return
	 */
	public static List<String> queryInstallData(Context context){
		List<String> mlist = new ArrayList<>();
		
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		Cursor c = sql.query(DBHelper.INSTALL_TABLE, null, null, null, null, null, null);
		
		while ( c.moveToNext() ) {
			String packageName = c.getString(c.getColumnIndex("packageName"));
			mlist.add(packageName);
		}
		
		c.close();
		sql.close();
		dbHelper.close();
		
		return mlist;
	}
	
	/**
	 * 判断应用是否在安装表中
	 * @param context
	 * @param packageName
	 * @return
	 */
	private static boolean queryInstallAppExist(Context context,String packageName){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		Cursor c = sql.query(DBHelper.INSTALL_TABLE, null, "packageName=?", new String[]{ packageName}, null, null, null);
		
		boolean isExist = false;
		
		while ( c.moveToNext() ) {
			// The loop walks every matching row, but any single row is enough to set the flag.
			isExist = true;
		}
		
		c.close();
		sql.close();
		dbHelper.close();
		
		return isExist;
	}
	
	
	/**
	 * 查询下载id
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static int queryDownloadId(Context context, String packageName){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		// Returns -1 when no row matches, unlike queryIdFromPackageName, which returns 0 for the
		// same case.
		int appId = -1;
		
		Cursor c = sql.query(DBHelper.DOWNLOAD_TABLE, null, "packageName=?", new String[]{packageName}, null, null, null);
		while ( c.moveToNext() ) {
			appId = c.getInt(c.getColumnIndex("appId"));
		}
		c.close();
		sql.close();
		dbHelper.close();
		
		return appId;
	}
	
	/**
	 * 查询下载Url
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static String queryAllDownUrl(Context context, String packageName){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase sql = dbHelper.getWritableDatabase();
		
		// Stays null when the package is not in ALL_TABLE.
		String downUrl = null;
		
		Cursor c = sql.query(DBHelper.ALL_TABLE, null, "packageName=?", new String[]{packageName}, null, null, null);
		while ( c.moveToNext() ) {
			downUrl = c.getString(c.getColumnIndex("downUrl"));
		}
		c.close();
		sql.close();
		dbHelper.close();
		
		return downUrl;
	}
	
}

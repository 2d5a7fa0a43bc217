/*
 * Declares the column and table names of the contacts database file zltcontacts.db and keeps one
 * shared writable handle to it. onCreate creates nothing, because ContactsDB creates its tables on
 * demand. At schema version 2, any upgrade or downgrade drops only the contacts table, and
 * ContactsDB must recreate it.
 */
package com.galriria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hk.com.misalin.SaveCallApplication;

public class ContactsDBOpenHelper extends SQLiteOpenHelper {

	public static final String CONTACTID = "contactId";
	public static final String DISPLAYNAME = "displayName";
	public static final String FIRSTSPELL = "firstSpell";
	public static final String FULLSPELL = "fullSpell";
	public static final String PHONENUMBER = "phonenumber";
	public static final String FULLNUMBER = "fullnumber";
	public static final String USERNUMBER = "usernumber";
	public static final String DIRECTCALL = "directcall";
	public static final String CHAT = "chat";

	private static final String DBNAME = "zltcontacts.db";

	/**
	 * Cached handle; null before the first getConnection and after closeConnection.
	 */
	private static SQLiteDatabase sld = null;

	public ContactsDBOpenHelper(Context context) {
		// Version 2; a file stored with any other version passes through onUpgrade or onDowngrade
		// on open.
		super(context, DBNAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Only contacts is dropped; userbackup and stranger survive a version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("info", "DBOpenHelper.onUpgrade()");
		
		String sql = "DROP TABLE IF EXISTS contacts";
		db.execSQL(sql);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db,int oldVersion,int newVersion){
		String sql = "DROP TABLE IF EXISTS contacts";
		db.execSQL(sql);
	}

	/**
	 * Reuses the cached handle; after closeConnection a new helper instance opens the file again.
	 */
	public static SQLiteDatabase getConnection() {
		if (sld == null) {
			ContactsDBOpenHelper mContactsDBOpenHelper = new ContactsDBOpenHelper(SaveCallApplication.appContext);
			sld = mContactsDBOpenHelper.getWritableDatabase();
		}
		return sld;
	}

	public static void closeConnection() {
		if (sld != null) {
			sld.close();
			sld = null;
		}
	}

	public static final String TABLE_CONTACTS = "contacts";

	public static final String TABLE_BACKUP = "userbackup";

	public static final String TABLE_STRANGER = "stranger";
}

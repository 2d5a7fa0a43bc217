/*
 * Static helpers over the shared handle from ContactsDBOpenHelper that maintain three tables:
 * contacts (a phone-book copy keyed by phone number), userbackup and stranger. Contacts are first
 * inserted with only their phone-book fields; updateUserInfo then fills the user number and the
 * chat and direct-call flags, matching on phone number. backupUserInfo snapshots those fields into
 * a freshly rebuilt userbackup table, and attachContactFromBackup copies them back onto in-memory
 * contacts. Readers build new lists from cursors, and several methods swallow SQL exceptions.
 */
package com.galriria.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.entity.UserInfo;
import com.galriria.entity.ZLTContact;

import java.util.ArrayList;
import java.util.List;

public class ContactsDB {
 
	/**
	 * The lock covers only this method; the contacts table and all its rows are dropped, and
	 * createContactTable must run before anything inserts again.
	 */
	public synchronized static void deleteContactTable() {
		SQLiteDatabase connection = ContactsDBOpenHelper.getConnection();
		connection.execSQL("DROP TABLE IF EXISTS contacts");
	}
	
	/**
	 * phonenumber is the primary key, so inserting a second row with the same number fails for
	 * that row. The statement does nothing when the table already exists.
	 */
	public static void createContactTable() {
		String sql = "create table if not exists contacts(phonenumber text primary key,contactId long(50),displayName text,firstSpell text,fullSpell text,fullnumber text,usernumber text,directcall int(2),chat int(2))";
		SQLiteDatabase connection = ContactsDBOpenHelper.getConnection();
		connection.execSQL(sql);
	}
	
	/**
	 * Drops and then recreates the table, which empties contacts while keeping its schema.
	 */
	public static void reCreateContactTable(){
		SQLiteDatabase connection = ContactsDBOpenHelper.getConnection();
		String sql = "DROP TABLE IF EXISTS contacts";
		connection.execSQL(sql);
		
		createContactTable();
	}
	
	/**
	 * Unlike the other creators, this drops userbackup first, so each backup fully replaces the
	 * previous one.
	 */
	private static void createBackupTable(){
		SQLiteDatabase connection = ContactsDBOpenHelper.getConnection();
		String sql = "DROP TABLE IF EXISTS userbackup";
		connection.execSQL(sql);
		sql = "create table if not exists userbackup(phonenumber text primary key,fullnumber text,usernumber text,directcall int(2),chat int(2))";
		connection.execSQL(sql);
	}
	
	/**
	 * usernumber is the key here and the table is never dropped, so strangers accumulate across
	 * calls, and a usernumber that is already stored makes only that row's insert fail.
	 */
	private static void createStrangerTable() {
		String sql = "create table if not exists stranger(usernumber text primary key,phonenumber text,fullnumber text,directcall int(2),chat int(2))";
		SQLiteDatabase connection = ContactsDBOpenHelper.getConnection();
		connection.execSQL(sql);
	}
	
	/**
	 * A null or empty list does nothing and does not create the table; otherwise the table is
	 * ensured first and one row is inserted per entry.
	 */
	public static void addStrangers(List<UserInfo> us){
		if(us != null && us.size() != 0){
			createStrangerTable();
			for (UserInfo userInfo : us) {
				ContentValues cv = new ContentValues();
				cv.put(ContactsDBOpenHelper.PHONENUMBER, userInfo.phoneNumber);
				cv.put(ContactsDBOpenHelper.FULLNUMBER, userInfo.fullNumber);
				cv.put(ContactsDBOpenHelper.USERNUMBER, userInfo.userNumber);
				cv.put(ContactsDBOpenHelper.CHAT, userInfo.chat);
				cv.put(ContactsDBOpenHelper.DIRECTCALL, userInfo.directCall);
				ContactsDBOpenHelper.getConnection().insert(ContactsDBOpenHelper.TABLE_STRANGER, null, cv);
			}
		}		
	}
	
	/**
	 * Returns null rather than an empty list when the table is empty or the query throws, for
	 * example because the stranger table was never created; the exception is swallowed.
	 */
	public static ArrayList<UserInfo> getStrangers() {
		ArrayList<UserInfo> userInfos = null;
		Cursor cursor = null;
		SQLiteDatabase db = ContactsDBOpenHelper.getConnection();
		try{
		    cursor = db.query(ContactsDBOpenHelper.TABLE_STRANGER, null, null,null, null, null, null);
		}catch (Exception e) {
		}
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				userInfos = new ArrayList<UserInfo>();
				int index_phonenumber = cursor.getColumnIndex(ContactsDBOpenHelper.PHONENUMBER);
				int index_fullnumber = cursor.getColumnIndex(ContactsDBOpenHelper.FULLNUMBER);
				int index_usernumber = cursor.getColumnIndex(ContactsDBOpenHelper.USERNUMBER);
				int index_directcall = cursor.getColumnIndex(ContactsDBOpenHelper.DIRECTCALL);
				int index_chat = cursor.getColumnIndex(ContactsDBOpenHelper.CHAT);
				while (cursor.moveToNext()) {
					UserInfo userInfo = new UserInfo();
					userInfo.phoneNumber = cursor.getString(index_phonenumber);
					userInfo.userNumber = cursor.getString(index_usernumber);
					userInfo.fullNumber = cursor.getString(index_fullnumber);
					userInfo.directCall = cursor.getInt(index_directcall);
					userInfo.chat = cursor.getInt(index_chat);
					userInfos.add(userInfo);
				}
			}
			cursor.close();
		}
		return userInfos;
	}
	
	/**
	 * A null or empty list skips createBackupTable, so the previous backup stays intact; otherwise
	 * the old backup is discarded and replaced by these entries.
	 */
	public static void backupUserInfo(List<UserInfo> us){
		if(us != null && us.size() != 0){
			createBackupTable();
			for (UserInfo userInfo : us) {
				ContentValues cv = new ContentValues();
				cv.put(ContactsDBOpenHelper.PHONENUMBER, userInfo.phoneNumber);
				cv.put(ContactsDBOpenHelper.FULLNUMBER, userInfo.fullNumber);
				cv.put(ContactsDBOpenHelper.USERNUMBER, userInfo.userNumber);
				cv.put(ContactsDBOpenHelper.CHAT, userInfo.chat);
				cv.put(ContactsDBOpenHelper.DIRECTCALL, userInfo.directCall);
				ContactsDBOpenHelper.getConnection().insert(ContactsDBOpenHelper.TABLE_BACKUP, null, cv);
			}
		}		
	}
	
	/**
	 * Checks that userbackup exists first, because getBackupUserInfo queries without catching
	 * errors. For each contact the backups are scanned linearly and the first phone-number match
	 * wins. fullNumber is overwritten only when the backup holds a non-empty value, while
	 * userNumber, chat and directCall are always copied. Each contact needs a non-null
	 * phoneNumber.
	 */
	public static void attachContactFromBackup(List<ZLTContact> contacts){
		boolean is = Tools.tableIsExist(ContactsDBOpenHelper.getConnection(), "userbackup");
		if(is){
			List<UserInfo> backupInfos = getBackupUserInfo();
			if(backupInfos != null && backupInfos.size() > 0){
				for (ZLTContact contact : contacts) {
					for (UserInfo userinfo : backupInfos) {
						if(contact.phoneNumber.equals(userinfo.phoneNumber)){
							if(StringUtil.isNotEmpty(userinfo.fullNumber)){
								contact.fullNumber = userinfo.fullNumber;
							}
							contact.userNumber = userinfo.userNumber;
							contact.chat = userinfo.chat;
							contact.directCall = userinfo.directCall;
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Has no try block, so the caller must ensure that userbackup exists; returns null when the
	 * table is empty.
	 */
	private static List<UserInfo> getBackupUserInfo(){
		List<UserInfo> userInfos = null;
		SQLiteDatabase db = ContactsDBOpenHelper.getConnection();
		Cursor cursor = db.query(ContactsDBOpenHelper.TABLE_BACKUP, null, null,
				null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				userInfos = new ArrayList<UserInfo>();
				int index_phonenumber = cursor.getColumnIndex(ContactsDBOpenHelper.PHONENUMBER);
				int index_fullnumber = cursor.getColumnIndex(ContactsDBOpenHelper.FULLNUMBER);
				int index_usernumber = cursor.getColumnIndex(ContactsDBOpenHelper.USERNUMBER);
				int index_directcall = cursor.getColumnIndex(ContactsDBOpenHelper.DIRECTCALL);
				int index_chat = cursor.getColumnIndex(ContactsDBOpenHelper.CHAT);
				while (cursor.moveToNext()) {
					UserInfo userInfo = new UserInfo();
					userInfo.phoneNumber = cursor.getString(index_phonenumber);
					userInfo.userNumber = cursor.getString(index_usernumber);
					userInfo.fullNumber = cursor.getString(index_fullnumber);
					userInfo.directCall = cursor.getInt(index_directcall);
					userInfo.chat = cursor.getInt(index_chat);
					userInfos.add(userInfo);
				}
			}
			cursor.close();
		}
		return userInfos;
	}
	
	/**
	 * True when some positive contactId appears on more than one row. For example, rows (7,"111")
	 * and (7,"222") form one group whose count is 2, so the result is true. Any exception, such as
	 * a missing table, is logged and yields false.
	 */
	public static boolean hasGroup(){
		boolean isContactsHasGroup = false;
		String sql = "select contactId from contacts group by contactId having count(contactId) > 1 AND contactId>0 ";
		try {
			Cursor cursor = ContactsDBOpenHelper.getConnection().rawQuery(sql, null);
			int count = cursor.getCount();
			cursor.close();
			if(count > 0){
				isContactsHasGroup = true;
			}
		} catch (Exception e) {
			LogUtil.writeLog("hasGroup e:" + e.getMessage());
		}
		return isContactsHasGroup;
	}
	/**
	 * 插入从手机里获取的通讯录 到 contacts表
	 */
	public static void insertPhoneContact(List<ZLTContact> contacts) {
		// Only phone-book fields are written; usernumber, directcall and chat stay null until
		// updateUserInfo runs. A duplicate phone number fails for that row only, and the loop
		// continues.
		if(contacts != null && contacts.size() != 0){
			SQLiteDatabase db = ContactsDBOpenHelper.getConnection();
			for (ZLTContact contact : contacts) {
				ContentValues cv = new ContentValues();
				cv.put(ContactsDBOpenHelper.CONTACTID, contact.contactsId);
				cv.put(ContactsDBOpenHelper.PHONENUMBER, contact.phoneNumber);
				cv.put(ContactsDBOpenHelper.FULLNUMBER, contact.fullNumber);
				cv.put(ContactsDBOpenHelper.DISPLAYNAME, contact.displayName);
				cv.put(ContactsDBOpenHelper.FIRSTSPELL, contact.firstSpell);
				cv.put(ContactsDBOpenHelper.FULLSPELL, contact.fullSpell);
				try{
				    db.insert(ContactsDBOpenHelper.TABLE_CONTACTS, null, cv);
				}catch (Exception e) {
				}
			}
		}
		
	}
	
	/**
	 * us must be non-null because isEmpty is called directly. Entries with an empty userNumber are
	 * skipped, and fullNumber is put only when non-empty, so a stored value is kept. Rows are
	 * matched by phone number, and an unknown number updates nothing without error.
	 */
	public static void updateUserInfo(List<UserInfo> us) {
		if(!us.isEmpty()){
			SQLiteDatabase db = ContactsDBOpenHelper.getConnection();
			for (UserInfo userInfo : us) {
				if(StringUtil.isNotEmpty(userInfo.userNumber)){
					ContentValues cv = new ContentValues();
					if(StringUtil.isNotEmpty(userInfo.fullNumber)){
						cv.put(ContactsDBOpenHelper.FULLNUMBER, userInfo.fullNumber);
					}
					cv.put(ContactsDBOpenHelper.USERNUMBER, userInfo.userNumber);
					cv.put(ContactsDBOpenHelper.CHAT, userInfo.chat);
					cv.put(ContactsDBOpenHelper.DIRECTCALL, userInfo.directCall);
					try{
					    db.update(ContactsDBOpenHelper.TABLE_CONTACTS, cv, "phonenumber = ?", new String[]{ userInfo.phoneNumber });
					}catch (Exception e) {
					}
				}
			}
		}
	}
	
	
	/**
	 * 从contacts表里读取通讯录
	 */
	public static ArrayList<ZLTContact> getZLTContacts() {
		// Starts as an empty list and is never returned as null, unlike getStrangers.
		ArrayList<ZLTContact> contacts = new ArrayList<ZLTContact>();
		SQLiteDatabase db = ContactsDBOpenHelper.getConnection();
		Cursor cursor = db.query(ContactsDBOpenHelper.TABLE_CONTACTS, null, null,
				null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				int index_contactsid = cursor.getColumnIndex(ContactsDBOpenHelper.CONTACTID);
				int index_displayname = cursor.getColumnIndex(ContactsDBOpenHelper.DISPLAYNAME);
				int index_firstspell = cursor.getColumnIndex(ContactsDBOpenHelper.FIRSTSPELL);
				int index_fullspell = cursor.getColumnIndex(ContactsDBOpenHelper.FULLSPELL);
				int index_phonenumber = cursor.getColumnIndex(ContactsDBOpenHelper.PHONENUMBER);
				int index_fullnumber = cursor.getColumnIndex(ContactsDBOpenHelper.FULLNUMBER);
				int index_usernumber = cursor.getColumnIndex(ContactsDBOpenHelper.USERNUMBER);
				int index_directcall = cursor.getColumnIndex(ContactsDBOpenHelper.DIRECTCALL);
				int index_chat = cursor.getColumnIndex(ContactsDBOpenHelper.CHAT);
				while (cursor.moveToNext()) {
					ZLTContact contact = new ZLTContact();
					contact.contactsId = cursor.getLong(index_contactsid);
					contact.displayName = cursor.getString(index_displayname);
					contact.phoneNumber = cursor.getString(index_phonenumber);
					contact.firstSpell = cursor.getString(index_firstspell);
					contact.fullSpell = cursor.getString(index_fullspell);
					contact.userNumber = cursor.getString(index_usernumber);
					contact.chat = cursor.getInt(index_chat);
					contact.fullNumber = cursor.getString(index_fullnumber);
					contact.directCall = cursor.getInt(index_directcall);
					contacts.add(contact);
				}
			}
			cursor.close();
		}
		return contacts;
	}
	
	/**
	 * If opening the shared handle throws, one retry follows after 100 ms, and null is returned if
	 * no handle is obtained. At most one row can match because phonenumber is the primary key.
	 */
	public static ZLTContact getZLTContactByPhoneNumberForSipCall(String phoneNumber) {
		SQLiteDatabase db = null;
		try {
			db = ContactsDBOpenHelper.getConnection();
		} catch (Exception e) {

			try {
				Thread.sleep(100L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			try {
				db = ContactsDBOpenHelper.getConnection();
			} catch (Exception e2) {
			}
		}

		ZLTContact contact = null;
		if (db == null) {
			return contact;
		}

		Cursor cursor = db.query(ContactsDBOpenHelper.TABLE_CONTACTS, null, ContactsDBOpenHelper.PHONENUMBER+" = ?",
				new String[] { phoneNumber }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				int index_contactsid = cursor
						.getColumnIndex(ContactsDBOpenHelper.CONTACTID);
				int index_displayname = cursor
						.getColumnIndex(ContactsDBOpenHelper.DISPLAYNAME);
				int index_firstspell = cursor
						.getColumnIndex(ContactsDBOpenHelper.FIRSTSPELL);
				int index_fullspell = cursor
						.getColumnIndex(ContactsDBOpenHelper.FULLSPELL);
				int index_phonenumber = cursor
						.getColumnIndex(ContactsDBOpenHelper.PHONENUMBER);
				int index_fullnumber = cursor
						.getColumnIndex(ContactsDBOpenHelper.FULLNUMBER);
				int index_usernumber = cursor
						.getColumnIndex(ContactsDBOpenHelper.USERNUMBER);
				int index_directcall = cursor
						.getColumnIndex(ContactsDBOpenHelper.DIRECTCALL);
				int index_chat = cursor.getColumnIndex(ContactsDBOpenHelper.CHAT);
				// Moves from before-first to the first row; this is safe because getCount was
				// positive.
				cursor.moveToNext();
				contact = new ZLTContact();
				contact.contactsId = cursor.getLong(index_contactsid);
				contact.displayName = cursor.getString(index_displayname);
				contact.phoneNumber = cursor.getString(index_phonenumber);
				contact.firstSpell = cursor.getString(index_firstspell);
				contact.fullSpell = cursor.getString(index_fullspell);
				contact.userNumber = cursor.getString(index_usernumber);
				contact.chat = cursor.getInt(index_chat);
				contact.fullNumber = cursor.getString(index_fullnumber);
				contact.directCall = cursor.getInt(index_directcall);
			}
			cursor.close();
		}
		// Closes the shared handle even when no row matched, so the next getConnection call
		// reopens the file.
		ContactsDBOpenHelper.closeConnection();
		return contact;
	}
}

/*
 * Opens the subscribe.db database at version 1 and creates its subscribeList table on first use.
 */
package com.galriria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SubscribeDbHelper extends SQLiteOpenHelper {

	public SubscribeDbHelper(Context context) {
		super(context, "subscribe.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements from 1; the four text columns are the ones SubscribeDB reads and
		// writes.
		String sql="create table subscribeList(" +
				" _id Integer primary key autoincrement," +
				"title varchar,"+
				"jid varchar," +
				"icon varchar," +
				"description varchar" +
			
				")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}

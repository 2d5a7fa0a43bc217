/*
 * Stand-in for the csipsimple account provider: keeps the SIP accounts in SQLite
 * (SipProfile.ACCOUNT_URI, SipProfile.ACCOUNT_ID_URI_BASE + id) and answers their registration
 * state (SipProfile.ACCOUNT_STATUS_URI). There is no SIP server behind the stand-in: every account
 * it is given counts as registered (200, for an hour), as the stand-in SIP service places calls
 * without one. Declared in the manifest with authority SipProfile.AUTHORITY.
 */
package com.csipsimple.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.csipsimple.api.SipProfile;
import com.csipsimple.api.SipProfileState;

public class SipProvider extends ContentProvider {

	private static final String TABLE = "accounts";

	private static final int ACCOUNTS = 1;
	private static final int ACCOUNTS_ID = 2;
	private static final int ACCOUNTS_STATUS = 3;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(SipProfile.AUTHORITY, "accounts", ACCOUNTS);
		URI_MATCHER.addURI(SipProfile.AUTHORITY, "accounts/#", ACCOUNTS_ID);
		URI_MATCHER.addURI(SipProfile.AUTHORITY, "accounts_status", ACCOUNTS_STATUS);
	}

	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new SQLiteOpenHelper(getContext(), "sip_accounts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + SipProfile.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ SipProfile.FIELD_DISPLAY_NAME + " TEXT," + SipProfile.FIELD_ACC_ID + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		case ACCOUNTS_STATUS:
			// one row per account, registered: status code 200, expiring in an hour
			MatrixCursor status = new MatrixCursor(
					new String[] { SipProfileState.FIELD_STATUS_CODE, SipProfileState.FIELD_EXPIRES });
			for (long n = DatabaseUtils.queryNumEntries(db, TABLE); n > 0; n--) {
				status.addRow(new Object[] { 200, 3600 });
			}
			return status;
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != ACCOUNTS) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long rowId = dbHelper.getWritableDatabase().insert(TABLE, null, values);
		if (rowId < 0) {
			return null;
		}
		notifyStatusChanged();
		return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			count = db.delete(TABLE, selection, selectionArgs);
			break;
		case ACCOUNTS_ID:
			count = db.delete(TABLE, SipProfile.FIELD_ID + "=?",
					new String[] { String.valueOf(ContentUris.parseId(uri)) });
			break;
		default:
			throw new IllegalArgumentException("Cannot delete " + uri);
		}
		notifyStatusChanged();
		return count;
	}

	/** The app never changes an account in place. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Cannot update " + uri);
	}

	/** The app watches the registration state, which follows the accounts. */
	private void notifyStatusChanged() {
		getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_STATUS_URI, null);
	}
}

/*
 * Stand-in for the csipsimple SIP account (profile): the fields this app fills, and how an account
 * is stored in and read back from the stand-in account provider (com.csipsimple.service.SipProvider).
 * The stand-in SIP stack reaches no server, so the provider keeps only what the app reads back:
 * the id, the display name and the account's own address.
 */
package com.csipsimple.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

public class SipProfile {

	public static final String AUTHORITY = "com.csipsimple.provider";

	/** All accounts; insert and query here. */
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
	/** Base of one account's uri (append its id); with no id, delete removes every account. */
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/accounts/");
	/** The registration state of every account (see SipProfileState). */
	public static final Uri ACCOUNT_STATUS_URI = Uri.parse("content://" + AUTHORITY + "/accounts_status");

	public static final long INVALID_ID = -1;

	/** HTTP digest authentication (RFC 3261). */
	public static final String CRED_SCHEME_DIGEST = "Digest";
	/** The credential data is the plain password. */
	public static final int CRED_DATA_PLAIN_PASSWD = 0;

	public static final String FIELD_ID = "_id";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String FIELD_ACC_ID = "acc_id";

	public long id = INVALID_ID;
	public boolean active;
	public String display_name;
	public String wizard;
	public Bitmap icon;
	/** The account's own SIP address, e.g. "<sip:user@example.org>". */
	public String acc_id;
	public String reg_uri;
	public String[] proxies;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public int transport;
	public boolean use_rfc5626 = true;
	public String rfc5626_instance_id;

	public SipProfile() {
	}

	/**
	 * Reads the account at the cursor's current row.
	 */
	public SipProfile(Cursor c) {
		id = c.getLong(c.getColumnIndexOrThrow(FIELD_ID));
		display_name = c.getString(c.getColumnIndexOrThrow(FIELD_DISPLAY_NAME));
		acc_id = c.getString(c.getColumnIndexOrThrow(FIELD_ACC_ID));
	}

	/**
	 * The stored columns; the provider assigns the id.
	 */
	public ContentValues getDbContentValues() {
		ContentValues args = new ContentValues();
		args.put(FIELD_DISPLAY_NAME, display_name);
		args.put(FIELD_ACC_ID, acc_id);
		return args;
	}

	/**
	 * The user part of acc_id, e.g. "user" for "<sip:user@example.org>"; "" without one.
	 */
	public String getSipUserName() {
		return SipUri.parseSipContact(acc_id).userName;
	}

	@Override
	public String toString() {
		return "SipProfile[" + id + ", " + acc_id + "]";
	}
}

/*
 * Stand-in for the csipsimple SIP account (profile): the fields this app fills, and how an account
 * is stored in and read back from the stand-in account provider (com.csipsimple.service.SipProvider).
 */
package com.csipsimple.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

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
	public static final String FIELD_ACTIVE = "active";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String FIELD_WIZARD = "wizard";
	public static final String FIELD_ACC_ID = "acc_id";
	public static final String FIELD_REG_URI = "reg_uri";
	public static final String FIELD_PROXY = "proxy";
	public static final String FIELD_REALM = "realm";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_SCHEME = "scheme";
	public static final String FIELD_DATATYPE = "datatype";
	public static final String FIELD_TRANSPORT = "transport";
	public static final String FIELD_USE_RFC5626 = "use_rfc5626";
	public static final String FIELD_RFC5626_INSTANCE_ID = "rfc5626_instance_id";

	/** Proxies are stored in one column, joined with this separator. */
	private static final String PROXIES_SEPARATOR = "|";

	public long id = INVALID_ID;
	public boolean active = true;
	public String display_name = "";
	public String wizard = "";
	/** Shown with the account; not stored. */
	public Bitmap icon = null;
	/** The account's own SIP address, e.g. "<sip:user@example.org>". */
	public String acc_id = null;
	public String reg_uri = null;
	public String[] proxies = null;
	public String realm = null;
	public String username = null;
	public String data = null;
	public String scheme = CRED_SCHEME_DIGEST;
	public int datatype = CRED_DATA_PLAIN_PASSWD;
	public int transport = 0;
	public boolean use_rfc5626 = true;
	public String rfc5626_instance_id = "";

	public SipProfile() {
	}

	/**
	 * Reads the account at the cursor's current row; columns the cursor lacks keep their default.
	 */
	public SipProfile(Cursor c) {
		int i;
		if ((i = c.getColumnIndex(FIELD_ID)) >= 0) id = c.getLong(i);
		if ((i = c.getColumnIndex(FIELD_ACTIVE)) >= 0) active = c.getInt(i) != 0;
		if ((i = c.getColumnIndex(FIELD_DISPLAY_NAME)) >= 0) display_name = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_WIZARD)) >= 0) wizard = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_ACC_ID)) >= 0) acc_id = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_REG_URI)) >= 0) reg_uri = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_PROXY)) >= 0) {
			String proxy = c.getString(i);
			proxies = TextUtils.isEmpty(proxy) ? null : TextUtils.split(proxy, "\\" + PROXIES_SEPARATOR);
		}
		if ((i = c.getColumnIndex(FIELD_REALM)) >= 0) realm = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_USERNAME)) >= 0) username = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_DATA)) >= 0) data = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_SCHEME)) >= 0) scheme = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_DATATYPE)) >= 0) datatype = c.getInt(i);
		if ((i = c.getColumnIndex(FIELD_TRANSPORT)) >= 0) transport = c.getInt(i);
		if ((i = c.getColumnIndex(FIELD_USE_RFC5626)) >= 0) use_rfc5626 = c.getInt(i) != 0;
		if ((i = c.getColumnIndex(FIELD_RFC5626_INSTANCE_ID)) >= 0) rfc5626_instance_id = c.getString(i);
	}

	/**
	 * The stored columns. The id is left out while it is INVALID_ID, so the provider assigns one.
	 */
	public ContentValues getDbContentValues() {
		ContentValues args = new ContentValues();
		if (id != INVALID_ID) {
			args.put(FIELD_ID, id);
		}
		args.put(FIELD_ACTIVE, active ? 1 : 0);
		args.put(FIELD_DISPLAY_NAME, display_name);
		args.put(FIELD_WIZARD, wizard);
		args.put(FIELD_ACC_ID, acc_id);
		args.put(FIELD_REG_URI, reg_uri);
		args.put(FIELD_PROXY, proxies == null ? null : TextUtils.join(PROXIES_SEPARATOR, proxies));
		args.put(FIELD_REALM, realm);
		args.put(FIELD_USERNAME, username);
		args.put(FIELD_DATA, data);
		args.put(FIELD_SCHEME, scheme);
		args.put(FIELD_DATATYPE, datatype);
		args.put(FIELD_TRANSPORT, transport);
		args.put(FIELD_USE_RFC5626, use_rfc5626 ? 1 : 0);
		args.put(FIELD_RFC5626_INSTANCE_ID, rfc5626_instance_id);
		return args;
	}

	/**
	 * The user part of acc_id, e.g. "user" for "<sip:user@example.org>"; "" without one.
	 */
	public String getSipUserName() {
		SipUri.ParsedSipContactInfos infos = SipUri.parseSipContact(acc_id);
		return infos.userName;
	}

	@Override
	public String toString() {
		return "SipProfile[" + id + ", " + acc_id + ", " + reg_uri + "]";
	}
}

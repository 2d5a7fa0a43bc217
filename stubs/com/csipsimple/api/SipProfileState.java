/*
 * Stand-in for the csipsimple account registration state: one row of SipProfile.ACCOUNT_STATUS_URI
 * in the stand-in account provider.
 */
package com.csipsimple.api;

import android.database.Cursor;

public class SipProfileState {

	public static final String FIELD_ACCOUNT_ID = "account_id";
	/** Last SIP status code of the registration; 200 once the server accepted it. */
	public static final String FIELD_STATUS_CODE = "status_code";
	/** Seconds the registration stays valid; 0 when not registered. */
	public static final String FIELD_EXPIRES = "expires";

	private static final int SIP_OK = 200;

	private long accountId;
	private int statusCode;
	private int expires;

	public SipProfileState(Cursor c) {
		int i;
		if ((i = c.getColumnIndex(FIELD_ACCOUNT_ID)) >= 0) accountId = c.getLong(i);
		if ((i = c.getColumnIndex(FIELD_STATUS_CODE)) >= 0) statusCode = c.getInt(i);
		if ((i = c.getColumnIndex(FIELD_EXPIRES)) >= 0) expires = c.getInt(i);
	}

	/**
	 * True when the account is registered with its SIP server.
	 */
	public boolean isValidForCall() {
		return statusCode == SIP_OK && expires > 0;
	}

	@Override
	public String toString() {
		return "SipProfileState[" + accountId + ", " + statusCode + ", " + expires + "]";
	}
}

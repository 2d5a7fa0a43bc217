/*
 * Stand-in for the csipsimple account registration state: one row of SipProfile.ACCOUNT_STATUS_URI
 * in the stand-in account provider.
 */
package com.csipsimple.api;

import android.database.Cursor;

public class SipProfileState {

	/** Last SIP status code of the registration; 200 once the server accepted it. */
	public static final String FIELD_STATUS_CODE = "status_code";
	/** Seconds the registration stays valid; 0 when not registered. */
	public static final String FIELD_EXPIRES = "expires";

	private final int statusCode;
	private final int expires;

	public SipProfileState(Cursor c) {
		statusCode = c.getInt(c.getColumnIndexOrThrow(FIELD_STATUS_CODE));
		expires = c.getInt(c.getColumnIndexOrThrow(FIELD_EXPIRES));
	}

	/**
	 * True when the account is registered with its SIP server.
	 */
	public boolean isValidForCall() {
		return statusCode == 200 && expires > 0;
	}
}

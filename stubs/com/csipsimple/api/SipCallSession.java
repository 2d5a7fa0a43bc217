/*
 * Stand-in for the csipsimple SIP call session: the state of one call, sent by the stand-in SIP
 * service as the "call_info" extra of its "com.csipsimple.service.CALL_CHANGED" broadcast.
 */
package com.csipsimple.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SipCallSession implements Parcelable {

	/**
	 * Invite session states, numbered as the call screens read them: 1 and 3 ring, 5 is the
	 * connected call and 6 the ended one.
	 */
	public static class InvState {
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;
	}

	private int callId;
	private int callState;
	private String remoteContact;

	public SipCallSession(int callId, String remoteContact) {
		this.callId = callId;
		this.remoteContact = remoteContact;
	}

	private SipCallSession(Parcel in) {
		callId = in.readInt();
		callState = in.readInt();
		remoteContact = in.readString();
	}

	public int getCallId() {
		return callId;
	}

	public int getCallState() {
		return callState;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

	/**
	 * The other party, e.g. "<sip:13800000000@example.org>".
	 */
	public String getRemoteContact() {
		return remoteContact;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeInt(callState);
		dest.writeString(remoteContact);
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		@Override
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in);
		}

		@Override
		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};
}

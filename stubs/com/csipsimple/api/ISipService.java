/*
 * Stand-in for the csipsimple SIP service API (a device-level SIP stack): the calls this app makes
 * on the bound service. The stand-in service (com.csipsimple.service.SipService) runs in the app's
 * own process, so its binder is always a local one.
 */
package com.csipsimple.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

	/**
	 * Places a call to callee from the account with this id. Returns the new call id.
	 */
	int makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

	/**
	 * Ends the call, status being the SIP status code sent with it (0 for none).
	 */
	void hangup(int callId, int status) throws RemoteException;

	/**
	 * Answers an incoming call with the SIP status code (200 accepts it).
	 */
	void answer(int callId, int status) throws RemoteException;

	void setSpeakerphoneOn(boolean on) throws RemoteException;

	/**
	 * Sends one DTMF key (a KeyEvent key code) in the call. Returns 0 when it was sent.
	 */
	int sendDtmf(int callId, int keyCode) throws RemoteException;

	/**
	 * The service side: a local binder that hands itself out as the interface.
	 */
	abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.csipsimple.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Gives null for a null binder or one that is not this local service.
		 */
		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISipService) {
				return (ISipService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}

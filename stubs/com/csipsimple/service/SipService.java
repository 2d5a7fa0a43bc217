/*
 * Stand-in for the csipsimple SIP service (a device-level SIP stack): the service this app starts,
 * stops and binds with the action "com.csipsimple.service.SipService" (declared in the manifest).
 * It reaches no SIP server and carries no audio. A call placed through it goes through the states
 * the call screens react to, each sent as a "com.csipsimple.service.CALL_CHANGED" broadcast with
 * the session as "call_info": CALLING at once, EARLY (the far end rings) after RING_DELAY_MS,
 * CONFIRMED (the far end answers) after ANSWER_DELAY_MS, and DISCONNECTED when hung up. An incoming
 * call opens the app's in-call screen through the action ACTION_SIP_CALL_UI with the session as
 * "call_info"; with no network, an incoming call only comes from a test's own call to receiveCall.
 */
package com.csipsimple.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;

import java.util.HashMap;
import java.util.Map;

public class SipService extends Service {

	public static final String ACTION_SIP_CALL_CHANGED = "com.csipsimple.service.CALL_CHANGED";
	public static final String EXTRA_CALL_INFO = "call_info";

	static final long RING_DELAY_MS = 1000;
	static final long ANSWER_DELAY_MS = 3000;

	public static final String ACTION_SIP_CALL_UI = "com.csipsimple.phone.action.INCALL";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, SipCallSession> calls = new HashMap<Integer, SipCallSession>();
	private int nextCallId = 1;

	private final ISipService.Stub binder = new ISipService.Stub() {

		@Override
		public int makeCallWithOptions(String callee, int accountId, Bundle options) {
			final SipCallSession session = newCall("<sip:" + callee + ">");
			changeState(session, SipCallSession.InvState.CALLING, 0);
			changeState(session, SipCallSession.InvState.EARLY, RING_DELAY_MS);
			changeState(session, SipCallSession.InvState.CONFIRMED, ANSWER_DELAY_MS);
			return session.getCallId();
		}

		@Override
		public void hangup(int callId, int status) {
			SipCallSession session = removeCall(callId);
			if (session != null) {
				changeState(session, SipCallSession.InvState.DISCONNECTED, 0);
			}
		}

		@Override
		public void answer(int callId, int status) {
			SipCallSession session = getCall(callId);
			if (session != null) {
				changeState(session, SipCallSession.InvState.CONFIRMED, 0);
			}
		}

		/** No audio, so nothing to switch. */
		@Override
		public void setSpeakerphoneOn(boolean on) {
		}

		/** No audio, so the key goes nowhere; it counts as sent. */
		@Override
		public int sendDtmf(int callId, int keyCode) {
			return 0;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Stopping the stack drops the state changes still to come.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * An incoming call from remoteContact (e.g. "<sip:13800000000@example.org>"): rings and opens
	 * the in-call screen. Returns the call id.
	 */
	public int receiveCall(String remoteContact) {
		SipCallSession session = newCall(remoteContact);
		session.setCallState(SipCallSession.InvState.INCOMING);
		broadcast(session);
		Intent intent = new Intent(ACTION_SIP_CALL_UI);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_CALL_INFO, session);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		return session.getCallId();
	}

	private SipCallSession newCall(String remoteContact) {
		synchronized (calls) {
			SipCallSession session = new SipCallSession(nextCallId++, remoteContact);
			calls.put(session.getCallId(), session);
			return session;
		}
	}

	private SipCallSession getCall(int callId) {
		synchronized (calls) {
			return calls.get(callId);
		}
	}

	private SipCallSession removeCall(int callId) {
		synchronized (calls) {
			return calls.remove(callId);
		}
	}

	/**
	 * Moves the call to state after delayMs, on the main thread, unless it has ended by then.
	 */
	private void changeState(final SipCallSession session, final int state, long delayMs) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean live = getCall(session.getCallId()) == session;
				if (!live && state != SipCallSession.InvState.DISCONNECTED) {
					return;
				}
				session.setCallState(state);
				broadcast(session);
			}
		}, delayMs);
	}

	private void broadcast(SipCallSession session) {
		Intent intent = new Intent(ACTION_SIP_CALL_CHANGED);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_CALL_INFO, session);
		sendBroadcast(intent);
	}
}

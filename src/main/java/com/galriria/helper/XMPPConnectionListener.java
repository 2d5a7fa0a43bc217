/*
 * Keeps the ASmackHelper connected and loginSuccess flags in step with Smack connection events,
 * setting both together. Closing, a failed reconnect or a closing error clear them, and a
 * successful reconnect sets them. A stream-error conflict also starts a re-login.
 */
package com.galriria.helper;

import com.galriria.common.utils.LogUtil;

import hk.com.misalin.SaveCallApplication;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

class XMPPConnectionListener implements ConnectionListener {

	public XMPPConnectionListener() {
	}

	@Override
	public void connectionClosed() {
		LogUtil.writeLog("connectionClosed");
		ASmackHelper.connected = false;
		ASmackHelper.loginSuccess = false;
	}

	@Override
	public void connectionClosedOnError(final Exception ex) {
		LogUtil.writeLog("connectionClosedOnError Exception toString:" + ex.toString());
		// Only an XMPPException with a stream error is inspected. "conflict" triggers a re-login,
		// "system-shutdown" is only logged, and other codes do nothing.
		if (ex instanceof XMPPException) {
			XMPPException xmppEx = (XMPPException) ex;
			StreamError error = xmppEx.getStreamError();
			if (error != null) {
				String reason = error.getCode();
				if ("conflict".equals(reason)) {
					LogUtil.writeLog("账号在其他地方登录或者被移除");
					SaveCallApplication.reLoginByUser();
				} else if ("system-shutdown".equals(reason)) {
					LogUtil.writeLog("服务器异常关闭");
				}
			}
		}
		// Cleared whatever the error was, including after the re-login call.
		ASmackHelper.connected = false;
		ASmackHelper.loginSuccess = false;
	}

	@Override
	public void reconnectingIn(final int seconds) {
		// Only logs the countdown; the flags are unchanged until the reconnect succeeds or fails.
		LogUtil.writeLog("seconds:" + seconds);
	}

	@Override
	public void reconnectionSuccessful() {
		LogUtil.writeLog("reconnectionSuccessful");
		ASmackHelper.connected = true;
		ASmackHelper.loginSuccess = true;
	}

	@Override
	public void reconnectionFailed(final Exception ex) {
		final String exStr = ex.getMessage();
		LogUtil.writeLog("reconnectionFailed exception:" + exStr);
		ASmackHelper.connected = false;
		ASmackHelper.loginSuccess = false;
	}

}

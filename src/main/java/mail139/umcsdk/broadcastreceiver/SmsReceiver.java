package mail139.umcsdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import mail139.umcsdk.callback.LoginCallback;
import mail139.umcsdk.util.AccountStore;
import mail139.umcsdk.util.LoginManager;
import mail139.umcsdk.util.UmcLogger;

/**
 * Waits for the operator's reply to the sign-in SMS: an SMS that holds the token sent. Then the
 * token is kept for the SIM (AccountStore, "KEY_IMSI" plus the IMSI) and the sign-in succeeds.
 */
public class SmsReceiver extends BroadcastReceiver {

	private Context context;
	private LoginCallback callback;
	private String imsi;
	private String token;

	SmsReceiver(Context context, LoginCallback callback, String imsi, String token) {
		this.context = context;
		this.callback = callback;
		this.imsi = imsi;
		this.token = token;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		if (token == null || token.length() == 0) {
			return;
		}
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		for (SmsMessage message : messages) {
			String body = message == null ? null : message.getMessageBody();
			if (body != null && body.contains(token)) {
				UmcLogger.logInfo("SmsReceiver", "sign-in reply received");
				AccountStore.getInstance().putValue(context, "KEY_IMSI" + imsi, token);
				LoginManager.unregisterReceivers(context);
				callback.onLoginResult(true, "000", "", imsi);
				return;
			}
		}
	}
}

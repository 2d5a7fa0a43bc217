package mail139.umcsdk.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;

import mail139.umcsdk.callback.LoginCallback;
import mail139.umcsdk.util.LoginManager;
import mail139.umcsdk.util.SmsSender;
import mail139.umcsdk.util.UmcLogger;

/**
 * Hears whether the sign-in SMS went out. Sent: waits for the operator's reply (SmsReceiver). Not
 * sent: the sign-in fails with "error".
 */
public class SmsSendReceiver extends BroadcastReceiver {

	private Context context;
	private LoginCallback callback;

	private SmsSendReceiver(Context context, LoginCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public static SmsSendReceiver getInstance(Context context, LoginCallback callback) {
		return new SmsSendReceiver(context, callback);
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		if (getResultCode() != Activity.RESULT_OK) {
			UmcLogger.logError("SmsSendReceiver", "sign-in sms not sent: " + getResultCode());
			callback.onError("error");
			LoginManager.unregisterReceivers(context);
			return;
		}
		LoginManager.smsReceiver = new SmsReceiver(context, callback, intent.getStringExtra(SmsSender.EXTRA_IMSI),
				intent.getStringExtra(SmsSender.EXTRA_TOKEN));
		IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(LoginManager.smsReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(LoginManager.smsReceiver, filter);
		}
	}
}

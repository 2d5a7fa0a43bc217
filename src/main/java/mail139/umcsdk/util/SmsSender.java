package mail139.umcsdk.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * Sends the sign-in SMS: a new token, sent from this SIM to the operator's sign-in number, which
 * ties the token to the SIM's phone number. The send result is broadcast as ACTION_SENT, carrying
 * the token and the IMSI, to the receiver LoginManager.freeLogin registered.
 */
public class SmsSender {

	private static final String ACTION_SENT = "umc_sent_sms_action";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_IMSI = "imsi";

	/**
	 * The operator's sign-in number: a placeholder, as the app's other service ids (e.g.
	 * "YOUR_WX_APP_ID") are.
	 */
	private static final String SIGN_IN_NUMBER = "YOUR_UMC_SMS_NUMBER";

	private Context context;

	private SmsSender(Context context) {
		this.context = context;
	}

	public static SmsSender getInstance(Context context) {
		return new SmsSender(context);
	}

	public void sendSms() {
		String token = CommonUtils.generateUuid();
		Intent sent = new Intent(ACTION_SENT);
		sent.setPackage(context.getPackageName());
		sent.putExtra(EXTRA_TOKEN, token);
		sent.putExtra(EXTRA_IMSI, PhoneInfo.getInstance(context).getSubscriberId());
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		UmcLogger.logInfo("SmsSender", "send sign-in sms");
		SmsManager.getDefault().sendTextMessage(SIGN_IN_NUMBER, null, token, sentIntent, null);
	}
}

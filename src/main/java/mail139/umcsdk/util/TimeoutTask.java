/*
 * A TimerTask for the SMS login. When it fires, it reports "error" to the login callback and
 * unregisters LoginManager's SMS receivers. Constructing it stores it in a static field that
 * getInstance returns.
 */
package mail139.umcsdk.util;

import android.content.Context;

import java.util.TimerTask;

import mail139.umcsdk.callback.LoginCallback;

public class TimeoutTask extends TimerTask {
	private static TimeoutTask instance;
	private LoginCallback callback;
	private Context context;

	public TimeoutTask(Context context, LoginCallback callback) {
		// Each new task replaces the stored instance, so getInstance returns the most recent one,
		// or null before the first is created.
		instance = this;
		this.context = context;
		this.callback = callback;
	}
	
	public static TimerTask getInstance() {
		return instance;
	}

	@Override
	public void run() {
		UmcLogger.logError("TimerUtils:", "not receiver message");
		callback.onError("error");
		LoginManager.unregisterReceivers(context);
	}
}

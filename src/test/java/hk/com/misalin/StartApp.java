package hk.com.misalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.csipsimple.service.SipService;
import com.galriria.helper.GlobalVariable;
import com.tencent.android.tpush.XGPushManager;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The start command (README): launches Launcher as the host does, with the server stand-in
 * running, prints each screen the app reaches, the texts on it and the toasts shown since the last
 * one, and goes on by the steps given in -Dsteps, separated by ';' (the README lists them).
 * -Dlog=true prints the app's log as well.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
	private static int toastsPrinted;
	private static final Map<String, XMPPConnection> imSenders = new HashMap<>();
	private static final Set<String> noticesPrinted = new HashSet<>();
	private static String smsFrom;
	private static Object smsDelivered;

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("log")) {
			ShadowLog.stream = System.out;
		} else {
			dalvik.system.CloseGuard.setEnabled(false); // no reports of cursors the app leaves open
		}
		StandInServer.load(StandInServer.START_DATA); // the server's apps, banner, notes and subscription accounts
		AppDriver.mountStorage(); // the phone's SD card
		AppDriver app = AppDriver.launch(Launcher.class);
		settle(app);
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			app = step(app, step);
			settle(app);
		}
	}

	/**
	 * One step of the user, or of the world around the phone: "name:argument", an argument "key=value" for some;
	 * gives the app as it runs then.
	 */
	private static AppDriver step(AppDriver app, String step) throws Exception {
		String[] nameArg = step.split(":", 2);
		String arg = nameArg.length > 1 ? nameArg[1] : "";
		String[] keyValue = arg.split("=", 2);
		String value = keyValue.length > 1 ? keyValue[1] : "";
		switch (nameArg[0]) {
		case "click":
			app.click(arg);
			break;
		case "type":
			app.type(keyValue[0], value);
			break;
		case "text":
			app.clickText(arg);
			break;
		case "long":
			app.longClickText(arg);
			break;
		case "hold":
			app.hold(arg);
			break;
		case "back":
			app.back();
			break;
		case "home":
			app.leaveAndReturn();
			break;
		case "letter": // the contacts' letter column, as ContactsJobTest touches it
			ContactsJobTest.touchLetter(app, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(arg));
			break;
		case "draw":
			app.draw(keyValue[0], value);
			break;
		case "code":
			app.type(arg, StandInServer.lastVerificationCode());
			break;
		case "sms":
			smsFrom = arg;
			deliverSms();
			break;
		case "contact":
			Device.addContact(keyValue[0], value);
			break;
		case "call":
			Device.addCall(keyValue[0], Arrays.asList("in", "out", "missed").indexOf(value) + 1,
					System.currentTimeMillis(), Device.name(keyValue[0]));
			break;
		case "network":
			if (arg.equals("none")) {
				shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
						.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			} else if (arg.equals("lte")) {
				AppDriver.mobileNetwork(TelephonyManager.NETWORK_TYPE_LTE);
			} else {
				throw new IllegalArgumentException("unknown network " + arg);
			}
			break;
		case "sim": // as PasswordJobTest's startWithSim: the app reads it when it starts
			shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(arg);
			break;
		case "restart": // the app's process ends, and the user starts the app again from its icon
			AppDriver.shutDown();
			RuntimeEnvironment.getApplication().onCreate();
			return AppDriver.launch(Launcher.class);
		case "sipin":
			app.service(SipService.class).receiveCall("<sip:" + arg + "@localhost>");
			break;
		case "im":
			ChatJobTest.send(imSender(keyValue[0]), ChatJobTest.signIn(app, GlobalVariable.Mobile), 2, value);
			break;
		case "service": // as SubscribeJobTest's service account sends it
			ChatJobTest.send(imSender("service"), ChatJobTest.signIn(app, GlobalVariable.Mobile), 11,
					new JSONObject().put("from", keyValue[0]).put("master", new JSONObject().put("title", value)
							.put("time", System.currentTimeMillis())).toString());
			break;
		case "push":
			XGPushManager.deliverTextMessage(RuntimeEnvironment.getApplication(), arg);
			break;
		case "notice":
			notification(arg).contentIntent.send();
			break;
		case "alarm": // the phone's clock reaches the next alarm the app set
			ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.ALARM_SERVICE));
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
		return app;
	}

	/**
	 * Runs the app until no new screen has come up for three seconds and no progress dialog shows (for twenty
	 * seconds at most), then prints the screen and the toasts shown.
	 */
	private static void settle(AppDriver app) {
		int seen;
		long end = System.currentTimeMillis() + AppDriver.TIMEOUT_MS;
		do {
			seen = app.started.size();
			deliverSms();
			app.runFor(3000);
		} while (app.started.size() != seen || app.busy() && System.currentTimeMillis() < end);
		System.out.println(app.screen());
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (Toast toast : toasts.subList(toastsPrinted, toasts.size())) {
			System.out.println("  (toast) " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
		toastsPrinted = toasts.size();
		for (Notification notification : notifications()) {
			String notice = String.join(" | ", shows(notification));
			if (noticesPrinted.add(notice)) {
				System.out.println("  (notice) " + notice);
			}
		}
		for (android.content.Intent intent : app.external) {
			System.out.println("  (left the app: " + whole(intent) + ")");
		}
		app.external.clear();
	}

	/** An intent whole, where toString masks its data and hides its extras: action, data, type, extras and their values. */
	private static String whole(android.content.Intent intent) {
		StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
		sb.append(intent.getData() != null ? " " + intent.getData() : "").append(intent.getType() != null ? " " + intent.getType() : "");
		android.os.Bundle extras = intent.getExtras(); // a copy each call
		for (String key : extras != null ? extras.keySet() : Set.<String>of()) {
			sb.append(" ").append(key).append("=").append(extras.get(key));
		}
		return sb.toString();
	}

	/** The last SMS the phone sent reaches the server from smsFrom (once sms: named it), as the network delivers it. */
	private static void deliverSms() {
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (smsFrom != null && sent != null && sent != smsDelivered) {
			smsDelivered = sent;
			AppDriver.smsReachesServer(smsFrom);
		}
	}

	/** The IM login of a sender of chat messages: one a sender, as a second would end the first. */
	private static XMPPConnection imSender(String name) throws Exception {
		if (!imSenders.containsKey(name)) {
			imSenders.put(name, ChatJobTest.imUser(name));
		}
		return imSenders.get(name);
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** What a notification shows in the phone's status bar: its ticker, title and text (those it has, once each). */
	private static Set<String> shows(Notification notification) {
		Set<String> parts = new java.util.LinkedHashSet<>();
		for (CharSequence part : new CharSequence[] { notification.tickerText,
				notification.extras.getCharSequence(Notification.EXTRA_TITLE),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT) }) {
			if (part != null) {
				parts.add(part.toString());
			}
		}
		return parts;
	}

	/** The notification showing this text, as its ticker, title or text. */
	private static Notification notification(String text) {
		for (Notification notification : notifications()) {
			if (shows(notification).contains(text)) {
				return notification;
			}
		}
		throw new AssertionError("no notification shows " + text + ": " + notifications());
	}
}

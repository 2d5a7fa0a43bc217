package hk.com.misalin;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.csipsimple.service.SipService;
import com.galriria.helper.GlobalVariable;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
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
			step(app, step);
			settle(app);
		}
	}

	/** One step of the user, or of the world around the phone: "name:argument", an argument "key=value" for some. */
	private static void step(AppDriver app, String step) throws Exception {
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
		case "draw":
			app.draw(keyValue[0], value);
			break;
		case "code":
			app.type(arg, StandInServer.lastVerificationCode());
			break;
		case "sms":
			AppDriver.smsReachesServer(arg);
			break;
		case "contact":
			Device.addContact(keyValue[0], value);
			break;
		case "call":
			Device.addCall(keyValue[0], Arrays.asList("in", "out", "missed").indexOf(value) + 1,
					System.currentTimeMillis(), Device.name(keyValue[0]));
			break;
		case "network":
			if (!arg.equals("lte")) {
				throw new IllegalArgumentException("unknown network " + arg);
			}
			AppDriver.mobileNetwork(TelephonyManager.NETWORK_TYPE_LTE);
			break;
		case "sipin":
			app.service(SipService.class).receiveCall("<sip:" + arg + "@localhost>");
			break;
		case "im":
			if (!imSenders.containsKey(keyValue[0])) { // one login a sender: a second would end the first
				imSenders.put(keyValue[0], ChatJobTest.imUser(keyValue[0]));
			}
			ChatJobTest.send(imSenders.get(keyValue[0]), ChatJobTest.signIn(app, GlobalVariable.Mobile), 2, value);
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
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
			app.runFor(3000);
		} while (app.started.size() != seen || app.busy() && System.currentTimeMillis() < end);
		System.out.println(app.screen());
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (Toast toast : toasts.subList(toastsPrinted, toasts.size())) {
			System.out.println("  (toast) " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
		toastsPrinted = toasts.size();
		for (android.content.Intent intent : app.external) {
			System.out.println("  (left the app: " + intent + ")");
		}
		app.external.clear();
	}
}

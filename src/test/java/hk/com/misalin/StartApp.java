package hk.com.misalin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): launches Launcher as the host does, with the server stand-in
 * running, prints each screen the app reaches and the texts on it, and goes on by the steps given
 * in -Dsteps, separated by ';': "click:&lt;view id&gt;" or "type:&lt;view id&gt;=&lt;text&gt;".
 * -Dlog=true prints the app's log as well.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		if (Boolean.getBoolean("log")) {
			ShadowLog.stream = System.out;
		} else {
			dalvik.system.CloseGuard.setEnabled(false); // no reports of cursors the app leaves open
		}
		standin.StandInServer.load(standin.StandInServer.START_DATA); // the server's apps, banner, notes and subscription accounts
		AppDriver app = AppDriver.launch(Launcher.class);
		settle(app);
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			if (step.startsWith("click:")) {
				app.click(step.substring(6));
			} else if (step.startsWith("type:")) {
				String[] idText = step.substring(5).split("=", 2);
				app.type(idText[0], idText.length > 1 ? idText[1] : "");
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
			settle(app);
		}
	}

	/** Runs the app until no new screen has come up for three seconds, then prints the screen. */
	private static void settle(AppDriver app) {
		int toasts = ShadowToast.shownToastCount();
		int seen;
		do {
			seen = app.started.size();
			app.runFor(3000);
		} while (app.started.size() != seen);
		System.out.println(app.screen());
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("  (toast) " + AppDriver.toast());
		}
		for (android.content.Intent intent : app.external) {
			System.out.println("  (left the app: " + intent + ")");
		}
		app.external.clear();
	}
}

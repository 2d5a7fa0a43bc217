package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The start: Launcher checks the network, pings the server and goes on. */
@RunWith(AppTestRunner.class)
public class LauncherTest {

	@Test
	public void newUserReachesStartModeAfterThePing() {
		int pings = StandInServer.requests("Ping");
		AppDriver app = AppDriver.launch(Launcher.class);
		app.waitFor(StartMode.class);
		assertEquals(pings + 1, StandInServer.requests("Ping"));
	}

	@Test
	public void noNetworkShowsErrorCode3() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		AppDriver app = AppDriver.launch(Launcher.class);
		ErrorActivity error = app.waitFor(ErrorActivity.class);
		assertEquals(3, error.getIntent().getIntExtra("ErrorCode", 0));
		assertTrue(app.screen().contains("3"));
	}
}

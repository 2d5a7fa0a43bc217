package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.ViewGroup;

import com.galriria.helper.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** Register: the form and the SMS way of NewbieGuide, as StartMode offers them (the verification code: SettingsJobTest's roaming number). */
@RunWith(AppTestRunner.class)
public class RegisterJobTest {

	@Test
	public void newNumberWithPasswordBecomesAnAccountAndIsSignedIn() {
		AppDriver.register("13800132101", "pw2101");
		assertEquals("pw2101", StandInServer.account("13800132101").get("Password"));
		assertTrue(GlobalVariable.isAuthed());
	}

	/** A number typed with its own international prefix keeps it under the preselected 0086. */
	@Test
	public void aNumberWithItsOwnPrefixIsRegisteredAsTyped() {
		AppDriver.register("0085291232103", "pw2103");
		assertEquals("pw2103", StandInServer.account("0085291232103").get("Password"));
	}

	/** The SMS way, StartMode's other choice: the phone texts its serial, AutoAuthorize signs in. */
	@Test
	public void theSmsWaySignsInThroughNewbieGuide() {
		AppDriver app = AppDriver.launch(Launcher.class);
		app.waitFor(StartMode.class);
		app.click("btn_regist").click("btn_choose_right").waitFor(NewbieGuide.class);
		app.waitUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null, "the SMS");
		AppDriver.smsReachesServer("13800132102");
		app.waitUntil(() -> "13800132102".equals(GlobalVariable.Mobile), "the number from the server");
		((ViewGroup) app.view("linear_bottom")).getChildAt(1).performClick();
		app.waitFor(AutoAuthorize.class);
		app.waitFor(MainActivity.class);
		assertTrue(StandInServer.account("13800132102") != null && GlobalVariable.isAuthed());
	}
}

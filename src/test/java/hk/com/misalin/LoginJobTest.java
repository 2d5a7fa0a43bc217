package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galriria.helper.ASmackHelper;
import com.galriria.helper.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Log in: the login form, the next start's automatic login, switching account and signing out. */
@RunWith(AppTestRunner.class)
public class LoginJobTest {

	/** Signs out the way the app does (MoreActivity, CorrectCaller: cleanUserData), then logs in again. */
	@Test
	public void signedOutUserLogsInWithNumberAndPasswordAndAWrongPasswordIsRefused() {
		AppDriver app = AppDriver.register("13800132201", "pw2201");
		app.click("rb_personal").click("ib_personal_more").waitFor(MoreActivity.class);
		app.click("btn_correct_calling_number").waitFor(CorrectCaller.class);
		assertTrue(app.text("correct_caller").contains("13800132201"));
		app.click("begin_correct").waitFor(StartMode.class);
		assertTrue(!GlobalVariable.isAuthed());
		app.click("btn_login").waitFor(UserLoginActivity.class);
		app.type("input_mobile_number", "13800132201").type("input_password", "wrong").click("login_immediately");
		app.waitUntil(() -> "密码错误".equals(AppDriver.toast()), "the server's refusal");
		app.type("input_password", "pw2201").click("login_immediately").waitFor(MainActivity.class);
		app.waitUntil(GlobalVariable::isAuthed, "signed in");
	}

	/** A day after the last sign-in, the next start logs in again by itself with the session key. */
	@Test
	public void nextStartLogsInAgainAfterADay() {
		AppDriver.register("13800132202", "pw2202").waitUntil(() -> GlobalVariable.lastTimeForAuth > 0, "signed in");
		GlobalVariable.lastTimeForAuth -= 2 * 24 * 3600 * 1000L;
		GlobalVariable.SaveConfig();
		int logins = StandInServer.requests("UserLogin");
		RuntimeEnvironment.getApplication().onCreate();
		AppDriver app = AppDriver.launch(Launcher.class);
		app.waitFor(MainActivity.class);
		app.waitUntil(() -> System.currentTimeMillis() - GlobalVariable.lastTimeForAuth < 60000, "the new sign-in");
		assertEquals(logins + 1, StandInServer.requests("UserLogin"));
	}

	/** SwitchingAccount registers a second account, the chat logging in again as it, then logs back in to the first. */
	@Test
	public void switchingAccountRegistersAnotherAndLogsBackIn() {
		AppDriver app = AppDriver.register("13800132203", "pw2203");
		ChatJobTest.signIn(app, "13800132203");
		app.click("rb_personal").click("ib_personal_more").waitFor(MoreActivity.class);
		app.click("btn_account_switching").waitFor(SwitchingAccount.class);
		app.click("btn_regist").waitFor(UserRegistActivity.class);
		app.type("input_mobile_number", "13800132204").type("input_password", "pw2204").click("register_immediately");
		app.click("btn_choose_right").waitFor(MainActivity.class);
		app.waitUntil(() -> "13800132204".equals(GlobalVariable.Mobile) && GlobalVariable.isAuthed(), "second account");
		String im = StandInServer.account("13800132204").get("InternalNumber");
		app.waitUntil(() -> ASmackHelper.loginSuccess && ASmackHelper.xmppConnection.getUser().startsWith(im + "@"),
				"the IM login of the new user");
		app.click("rb_personal").click("ib_personal_more").waitFor(MoreActivity.class);
		app.click("btn_account_switching").waitFor(SwitchingAccount.class);
		app.type("input_mobile_number", "13800132203").type("input_password", "pw2203").click("login_immediately");
		app.waitFor(MoreActivity.class);
		app.waitUntil(() -> "13800132203".equals(GlobalVariable.Mobile) && GlobalVariable.isAuthed(), "first account");
	}
}

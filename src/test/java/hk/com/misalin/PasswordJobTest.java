package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.galriria.helper.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Passwords: getting a forgotten one back, changing it. */
@RunWith(AppTestRunner.class)
public class PasswordJobTest {

	/** The phone starts with this SIM in it (the app reads the IMSI, its serial, when it starts). */
	private static void startWithSim(String imsi) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** With another SIM the app signs out; from another serial the password comes back after the phone texts it in. */
	@Test
	public void forgottenPasswordComesBackThroughForgetPasswordAndGetUserPassword() {
		startWithSim("310260000132301");
		AppDriver.register("13800132301", "pw2301");
		startWithSim("310260000132302");
		int asked = StandInServer.requests("GetUserPassword");
		AppDriver app = AppDriver.launch(Launcher.class);
		app.waitFor(StartMode.class);
		app.click("btn_login").click("forget_password").waitFor(ForgetPasswordActivity.class);
		app.type("input_mobile_number", "13800132301").click("forgot_password_button");
		app.waitUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null, "the SMS");
		AppDriver.smsReachesServer("13800132301");
		app.waitUntil(() -> app.screen().contains("手机号码：13800132301\n密码：pw2301"), "the password");
		assertEquals(asked + 1, StandInServer.requests("GetUserPassword"));
	}

	/** The form's own checks refuse an empty or mismatched field; after a change the login needs the new password. */
	@Test
	public void changedPasswordIsTheOneTheNextLoginNeeds() {
		AppDriver app = AppDriver.register("13800132303", "pw2303");
		app.click("rb_personal").click("ib_personal_more").waitFor(MoreActivity.class);
		app.click("btn_change_password").waitFor(ChangePasswordActivity.class);
		app.click("submit_button");
		assertEquals("原密码不能为空", AppDriver.toast());
		app.type("input_original_password", "nope").click("submit_button");
		assertEquals("原密码输入错误", AppDriver.toast());
		app.type("input_original_password", "pw2303").click("submit_button");
		assertEquals("新密码不能为空", AppDriver.toast());
		app.type("input_new_password", "new2303").type("input_confirm_password", "new2304").click("submit_button");
		assertEquals("两次输入的新密码不一致", AppDriver.toast());
		app.type("input_confirm_password", "new2303").click("submit_button");
		app.waitUntil(() -> app.screen().contains("密码修改成功"), "the change");
		app.click("android:id/button1").waitFor(MoreActivity.class);
		app.click("btn_account_switching").waitFor(SwitchingAccount.class);
		app.type("input_mobile_number", "13800132303").type("input_password", "pw2303").click("login_immediately");
		app.waitUntil(() -> "密码错误".equals(AppDriver.toast()), "the old password refused");
		app.type("input_password", "new2303").click("login_immediately").waitFor(MoreActivity.class);
		assertEquals("new2303", GlobalVariable.Password);
	}
}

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

/** Register: the form, the SMS path NewbieGuide takes when the build's flags say so, and the verification code. */
@RunWith(AppTestRunner.class)
public class RegisterJobTest {

	@Test
	public void newNumberWithPasswordBecomesAnAccountAndIsSignedIn() {
		AppDriver.register("13800132101", "pw2101");
		assertEquals("pw2101", StandInServer.account("13800132101").get("Password"));
		assertTrue(GlobalVariable.isAuthed());
	}

	/** smsauth and smstip (manifest meta-data) offer the SMS path: the phone texts its serial, AutoAuthorize signs in. */
	@Test
	public void smsFlagsSendTheUserThroughNewbieGuide() {
		GlobalVariable.smsauth = GlobalVariable.smstip = true;
		try {
			AppDriver app = AppDriver.launch(Launcher.class);
			app.waitFor(StartMode.class);
			app.click("btn_regist").click("btn_choose_right").waitFor(NewbieGuide.class);
			app.waitUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null, "the SMS");
			StandInServer.receiveSms("13800132102", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
			app.waitUntil(() -> "13800132102".equals(GlobalVariable.Mobile), "the number from the server");
			((ViewGroup) app.view("linear_bottom")).getChildAt(1).performClick();
			app.waitFor(AutoAuthorize.class);
			app.waitFor(MainActivity.class);
			assertTrue(StandInServer.account("13800132102") != null && GlobalVariable.isAuthed());
		} finally {
			GlobalVariable.smsauth = GlobalVariable.smstip = false;
		}
	}

	/** The code goes to CheckingActivity where the app sends it: an unverified roaming number. */
	@Test
	public void verificationCodeConfirmsTheNumberAndWrongOrEmptyCodesAreRefused() {
		AppDriver app = AppDriver.register("13800132103", "pw2103");
		app.click("ib_personal_more").waitFor(MoreActivity.class);
		app.click("rb_change_roamnumber").waitFor(RoamSetActivity.class);
		app.type("input_mobile_number", "13800132104").click("confirm_button").waitFor(CheckingActivity.class);
		app.click("submit");
		assertEquals("验证码不能为空", AppDriver.toast());
		app.click("sms_obtain").waitUntil(() -> StandInServer.verificationCode("13800132104") != null, "a code");
		app.type("verify_code", "000000x").click("submit").waitUntil(() -> "验证失败，请检查验证码".equals(AppDriver.toast()), "refusal");
		app.type("verify_code", StandInServer.verificationCode("13800132104")).click("submit");
		app.waitUntil(() -> app.screen().contains("号码验证成功"), "success");
		assertTrue(StandInServer.account("13800132103").get("Numbers").contains("13800132104=true"));
	}
}

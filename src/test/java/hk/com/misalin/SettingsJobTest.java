package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;

import hk.com.misalin.sip.SipOutCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The settings, from MoreActivity as the user reaches it. */
@RunWith(AppTestRunner.class)
public class SettingsJobTest {

	/** A new user on MoreActivity: the personal tab, then its "more" button. */
	static AppDriver more(String mobile) {
		AppDriver app = AppDriver.register(mobile, "pw1234");
		app.click("rb_personal").click("ib_personal_more").waitFor(MoreActivity.class);
		return app;
	}

	/** Sets how calls go out on 3G on CallTypeSetActivity, then calls the number on the dial pad. */
	private static void callOn3g(AppDriver app, String choice) {
		// the personal tab comes back 1.5 s after the number was last cleared
		app.waitUntil(() -> app.view("rb_personal").isEnabled(), "the personal tab enabled");
		app.click("rb_personal").click("ib_personal_more").waitFor(MoreActivity.class);
		app.click("btn_call_type_set").waitFor(CallTypeSetActivity.class);
		app.click("rb_close").click(choice);
		app.back().waitFor(MoreActivity.class);
		app.back().waitFor(MainActivity.class);
		app.click("rb_dial").view("linear_dial_call").performClick();
	}

	@Test
	public void theCallTypeChosenIsHowTheDialPadCalls() {
		AppDriver.mobileNetwork(TelephonyManager.NETWORK_TYPE_UMTS);
		AppDriver app = DialPadJobTest.keys(AppDriver.register("13800136010", "pw1234"), "13800136999");
		callOn3g(app, "ll_call_back_3g");
		app.waitFor(CallbackActivity.class);
		app.back().waitFor(MainActivity.class);
		callOn3g(app, "ll_call_direct_3g");
		// The SIP call screen is the SIP job's: that the dial pad asks for it is enough here.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SipOutCallActivity.class.getName(), call.getComponent().getClassName());
	}

	@Test
	public void aRoamingNumberAbroadIsPickedSetVerifiedAndCleared() {
		AppDriver app = more("13800136011");
		assertTrue(app.view("rb_change_roamnumber").isEnabled());
		app.click("rb_change_roamnumber").waitFor(RoamSetActivity.class);
		app.click("input_country_code").waitFor(CountryCodeActivity.class);
		app.waitUntil(() -> !app.screen().contains("正在加载"), "the country list");
		View list = app.view("countrycode_listview");
		AppDriver.drag(list, list.getWidth() - 5, list.getHeight() * 13.5f / 27); // M on the letter index
		app.waitUntil(() -> app.screen().contains("马来西亚"), "the countries under M");
		app.clickText("马来西亚").waitFor(RoamSetActivity.class);
		assertEquals("0060", app.text("input_country_code"));

		// The new number goes to CheckingActivity (the verification code): no code, a wrong one, the one sent.
		app.type("input_mobile_number", "123456789").click("confirm_button").waitFor(CheckingActivity.class);
		app.click("submit");
		assertEquals("验证码不能为空", AppDriver.toast());
		app.click("voice_broadcast");
		app.waitUntil(() -> StandInServer.verificationCode("0060123456789") != null, "the code by voice");
		app.type("verify_code", "000000x").click("submit").waitUntil(() -> "验证失败，请检查验证码".equals(AppDriver.toast()), "refusal");
		app.type("verify_code", StandInServer.verificationCode("0060123456789")).click("submit");
		app.waitUntil(() -> app.screen().contains("号码验证成功"), "the verified number");
		assertTrue(StandInServer.account("13800136011").get("Numbers").contains("0060123456789=true"));
		app.click("btn_dialog_ok").waitFor(MoreActivity.class);
		assertEquals("0060123456789", app.text("roam_number_show"));
		assertEquals("0060123456789", StandInServer.account("13800136011").get("RoamingNumber"));

		app.click("rb_clean_roamnumber");
		app.waitUntil(() -> app.view("roam_number_show").getVisibility() == View.GONE, "the number cleared");
		assertEquals("", StandInServer.account("13800136011").get("RoamingNumber"));
	}

	@Test
	public void emptyInvalidAndOwnRoamingNumbersAreRefusedAndALandlineIsTaken() {
		AppDriver app = more("13800136012");
		app.click("rb_change_roamnumber").waitFor(RoamSetActivity.class);
		int sets = StandInServer.requests("SetRoamingNumber");
		app.click("confirm_button");
		assertEquals("漫游号码不能为空", AppDriver.toast());
		app.type("input_mobile_number", "12345").click("confirm_button");
		assertEquals("请输入正确的漫游号码", AppDriver.toast());
		app.type("input_mobile_number", "13800136012").click("confirm_button");
		assertEquals("该号码已经设置过了", AppDriver.toast());
		app.runFor(500);
		assertEquals(sets, StandInServer.requests("SetRoamingNumber"));
		// a landline whose area code begins with 1 (Beijing's 010) keeps its trunk zero and is set
		app.type("input_mobile_number", "01012345678").click("confirm_button").waitFor(CheckingActivity.class);
		assertEquals("01012345678", StandInServer.account("13800136012").get("RoamingNumber"));
	}

	@Test
	public void aRoamingNumberSetElsewhereComesWithTheHeartbeat() {
		AppDriver.register("13800136013", "pw1234");
		StandInServer.setRoamingNumber("13800136013", "13800136113");
		AppDriver app = AppDriver.launch(Launcher.class);
		app.waitFor(MainActivity.class);
		app.waitUntil(() -> "13800136113".equals(RuntimeEnvironment.getApplication()
				.getSharedPreferences("SystemConfig", Context.MODE_PRIVATE).getString("RoamMobile", null)),
				"the heartbeat's GetRoamingNumber");
		app.click("rb_personal").click("ib_personal_more").waitFor(MoreActivity.class);
		assertEquals("13800136113", app.text("roam_number_show"));
	}

	@Test
	public void smsSignatureAndCallerDisplayAreKeptByTheServer() {
		AppDriver app = more("13800136014");
		app.click("rl_sms_sign").waitFor(SmsSignActivity.class);
		app.type("et_sms_sign", "Zhang San").click("btn_submit").waitFor(MoreActivity.class);
		assertEquals("Zhang San", app.text("tv_signName"));
		assertEquals("Zhang San", StandInServer.account("13800136014").get("SmsSignature"));

		CompoundButton show = (CompoundButton) app.view("rb_open_showcaller");
		CompoundButton hide = (CompoundButton) app.view("rb_close_showcaller");
		CompoundButton other = show.isEnabled() ? show : hide;
		app.click(other == show ? "rb_open_showcaller" : "rb_close_showcaller");
		app.waitUntil(() -> !other.isEnabled() && other.isChecked(), "the caller display switched");
		assertFalse("the progress dialog closes", app.screen().contains("正在设置来电显示"));
		assertEquals(String.valueOf(other == show), StandInServer.account("13800136014").get("ShowCaller"));

		// the dial pad's menu sets the value chosen, here the one already set
		app.back().waitFor(MainActivity.class);
		int sets = StandInServer.requests("SetCallDisplay");
		app.click("rb_dial").click("ib_dial_popset").click(other == show ? "tv_dial_pop_showcaller" : "tv_dial_pop_hidecaller");
		app.waitUntil(() -> StandInServer.requests("SetCallDisplay") > sets && !app.busy(), "the caller display set");
		app.click("rb_personal").click("ib_personal_more").waitFor(MoreActivity.class);
		assertTrue(((CompoundButton) app.view(other == show ? "rb_open_showcaller" : "rb_close_showcaller")).isChecked());
		assertEquals(String.valueOf(other == show), StandInServer.account("13800136014").get("ShowCaller"));
	}

	@Test
	public void helpAndAboutOpen() {
		StandInServer.addNote("2", "怎样回拨", "拨号后等待来电即可");
		AppDriver app = more("13800136015");
		app.click("btn_help_center").waitFor(HelpActivity.class);
		app.waitUntil(() -> app.screen().contains("怎样回拨"), "the help list");
		app.clickText("1、怎样回拨");
		assertTrue(app.screen().contains("拨号后等待来电即可"));
		app.back().click("btn_about_savecall").waitFor(AboutActivity.class);
		assertTrue(app.text("computer_official_website").contains("www.callservice.example"));
	}

	@Test
	public void anUpdateIsOfferedOnlyWhenTheServerHasANewerVersion() {
		AppDriver app = more("13800136016");
		try {
			StandInServer.setLatestVersion("1.0.1", "http://download.example/savecall-1.0.1.apk");
			app.click("linear_check_version");
			app.waitUntil(() -> "已经是最新版本".equals(AppDriver.toast()), "no update");
			assertFalse(app.screen().contains("发现新版本"));

			StandInServer.setLatestVersion("1.2.0", "http://download.example/savecall-1.2.0.apk");
			app.click("linear_check_version");
			app.waitUntil(() -> app.screen().contains("发现新版本"), "the update offered");
			app.click("btn_choose_right");
			DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.DOWNLOAD_SERVICE);
			assertEquals(1, shadowOf(dm).getRequestCount());
		} finally {
			StandInServer.setLatestVersion(null, null);
		}
	}
}

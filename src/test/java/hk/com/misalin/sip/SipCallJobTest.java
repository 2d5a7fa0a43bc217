package hk.com.misalin.sip;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;

import com.csipsimple.api.SipProfile;
import com.csipsimple.service.SipService;

import hk.com.misalin.AppDriver;
import hk.com.misalin.AppTestRunner;
import hk.com.misalin.DialPadJobTest;
import hk.com.misalin.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** SIP calls: on 4G a call goes out over SIP; an incoming one is answered. */
@RunWith(AppTestRunner.class)
public class SipCallJobTest {

	@Test
	public void aCallGoesOutOverSipAndAnIncomingCallIsAnsweredAndHungUp() {
		AppDriver.mobileNetwork(TelephonyManager.NETWORK_TYPE_LTE);
		AppDriver app = AppDriver.register("13800133031", "pw1234");
		// 4G, the automatic choice: direct calls once the SIP account the app was given is registered
		app.waitUntil(() -> {
			try (Cursor c = app.current().getContentResolver().query(SipProfile.ACCOUNT_STATUS_URI, null, null, null, null)) {
				return c != null && c.getCount() > 0;
			}
		}, "the SIP account registered");
		DialPadJobTest.keys(app, "13800133666").click("linear_dial_call").waitFor(SipOutCallActivity.class);
		assertEquals("正在呼叫…", app.text("tv_state_timer"));
		app.waitUntil(() -> app.text("tv_state_timer").matches("\\d\\d:\\d\\d"), "the far end answering");
		// a second call screen opened during the call closes at once, and so does a third
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			AppDriver.launch(SipOutCallActivity.class).step();
			assertEquals("网络电话已连接", AppDriver.toast());
		}
		app.click("btn_hangup").waitFor(MainActivity.class);

		app.service(SipService.class).receiveCall("<sip:13800133777@localhost>");
		app.waitFor(SipInCallActivity.class);
		app.waitUntil(() -> app.text("tv_telnum_name").equals("13800133777"), "the caller");
		app.click("btn_answer");
		app.waitUntil(() -> app.view("tv_offhooktime").getVisibility() == View.VISIBLE, "the call answered");
		app.click("btn_hangup").waitFor(MainActivity.class);
	}
}

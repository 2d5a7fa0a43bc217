package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** The call-back call: CallbackActivity submits CommitCall and shows the server's answer. */
@RunWith(AppTestRunner.class)
public class CallbackJobTest {

	@Test
	public void aDialledNumberIsCalledBackAndTheAnswerShown() {
		AppDriver app = AppDriver.register("13800133021", "pw1234");
		StandInServer.setBalance("13800133021", 1000, 0);
		DialPadJobTest.keys(app, "13800133666").click("linear_dial_call").waitFor(CallbackActivity.class);
		app.waitUntil(() -> app.text("tv_state").startsWith("主叫号码"), "the server's answer");
		assertEquals("主叫号码：13800133021", app.text("tv_state"));
		app.click("ib_info");
		assertTrue(app.text("tv_call_tipinfo"), app.text("tv_call_tipinfo").startsWith("资费"));
		List<Map<String, String>> calls = StandInServer.calls();
		Map<String, String> call = calls.get(calls.size() - 1);
		assertEquals("13800133021 13800133666", call.get("caller") + " " + call.get("callee"));
	}

	@Test
	public void anEmptyOrInvalidNumberIsRefused() {
		AppDriver app = AppDriver.register("13800133022", "pw1234");
		int commits = StandInServer.requests("CommitCall");
		// the dialler hands over an empty number: CommitCall refuses it without asking the server
		app.open(new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:")));
		app.waitFor(CallbackActivity.class);
		app.waitUntil(() -> app.text("tv_state").equals("呼叫失败"), "the refusal");
		assertEquals(commits, StandInServer.requests("CommitCall"));
		app.click("btn_hangup").waitFor(MainActivity.class);
		// "#" is no number the server calls
		DialPadJobTest.keys(app, "#").click("linear_dial_call").waitFor(CallbackActivity.class);
		app.waitUntil(() -> app.text("tv_call_tipinfo").equals("被叫号码有误"), "the server's refusal");
		// the countdown ends with the refusal: the redial button is back and asks again
		int refused = StandInServer.requests("CommitCall");
		app.click("ib_recall_charge");
		app.waitUntil(() -> StandInServer.requests("CommitCall") == refused + 1, "the redial");
	}
}

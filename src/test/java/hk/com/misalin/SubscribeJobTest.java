package hk.com.misalin;

import static org.junit.Assert.assertTrue;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/**
 * Subscriptions: SubscribeActivity lists the accounts GetSubscribeList names, and a
 * service message (type 11) for one of them arrives over the chat, counted on its row and shown in
 * its conversation.
 */
@RunWith(AppTestRunner.class)
public class SubscribeJobTest {

	@Test
	public void aServiceMessageOfAListedAccountArrivesOnItsRow() throws Exception {
		StandInServer.addSubscription("testnews@pubsub.localhost", "Test News", "", "News for testers");
		AppDriver app = AppDriver.register("13800134002", "pw1234");
		String me = ChatJobTest.signIn(app, "13800134002");
		app.click("rb_personal").click("btn_msg_center").waitFor(MsgActivity.class);
		app.click("rl_subscribe_entrance").waitFor(SubscribeActivity.class);
		app.waitUntil(() -> app.screen().contains("[tv_msg_recent] News for testers"), "the account listed");

		XMPPConnection service = ChatJobTest.imUser("testservice");
		JSONObject master = new JSONObject().put("title", "Big news").put("desc", "Calls are cheaper")
				.put("time", System.currentTimeMillis());
		ChatJobTest.send(service, me, 11, new JSONObject().put("from", "testnews").put("master", master).toString());
		app.waitUntil(() -> app.screen().contains("[tv_msg_count] 1"), "one unread message on the account");
		app.clickText("Test News").waitFor(ChatActivity.class);
		app.waitUntil(() -> app.screen().contains("[tv_title] Big news"), "the service message");
		assertTrue(app.screen().contains("[tv_desc] Calls are cheaper"));
		service.disconnect();
	}
}

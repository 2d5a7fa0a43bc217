package hk.com.misalin;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galriria.helper.ASmackHelper;

import standin.StandInServer;

/** Subscriptions (job 12): the accounts GetSubscribeList names, their nodes on prosody's pubsub. */
@RunWith(AppTestRunner.class)
public class SubscribeJobTest {
	static final String NODE = "node_job4news";

	/** Whether the app's user is subscribed to the node (asked over the app's own connection). */
	static boolean subscribed() {
		try {
			return !new PubSubManager(ASmackHelper.xmppConnection, "pubsub.localhost").getNode(NODE)
					.getSubscriptions().isEmpty();
		} catch (XMPPException e) {
			throw new AssertionError(e);
		}
	}

	/** The account's row in SubscribeActivity's list. */
	static View row(AppDriver app, String title) {
		AdapterView<?> list = (AdapterView<?>) app.view("listview");
		for (int i = 0; i < list.getChildCount(); i++) {
			if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
				return list.getChildAt(i).findViewById(R.id.item);
			}
		}
		throw new AssertionError("no row " + title + " on " + app.screen());
	}

	/** A long press on the account's row, then the menu's choice: 0 subscribe, 1 unsubscribe. */
	static void choose(AppDriver app, String title, int choice) {
		row(app, title).performLongClick();
		app.step();
		AdapterView<?> menu = (AdapterView<?>) app.view("listview_dialog_menu");
		menu.performItemClick(menu.getChildAt(choice), choice, 0);
		app.step();
	}

	@Test
	public void aSubscribedNodesItemArrivesAsAServiceMessage() throws Exception {
		// Only the admin creates nodes (stubs/prosody); the test's own admin publishes.
		XMPPConnection admin = ChatJobTest.imUser("admin");
		PubSubManager pubsub = new PubSubManager(admin, "pubsub.localhost");
		LeafNode node;
		try {
			node = (LeafNode) pubsub.getNode(NODE);
		} catch (XMPPException e) {
			node = (LeafNode) pubsub.createNode(NODE);
		}
		StandInServer.addSubscription(NODE + "@pubsub.localhost", "Job4 News", "", "News for job 4");
		AppDriver app = AppDriver.register("13800134002", "pw1234");
		ChatJobTest.signIn(app, "13800134002");
		app.click("rb_personal").click("btn_msg_center").waitFor(MsgActivity.class);
		app.click("rl_subscribe_entrance").waitFor(SubscribeActivity.class);
		app.waitUntil(() -> app.screen().contains("[tv_msg_recent] News for job 4"), "the account listed");

		choose(app, "Job4 News", 0);
		app.waitUntil(SubscribeJobTest::subscribed, "the subscription");
		node.publish(new PayloadItem<SimplePayload>("job4-" + System.currentTimeMillis(), new SimplePayload(
				"picture", "pubsub:test:picture", "<picture xmlns='pubsub:test:picture'><title>Big news</title>"
						+ "<content>Calls are cheaper &amp; clearer</content></picture>")));
		app.waitUntil(() -> app.screen().contains("[tv_msg_count] 1"), "one unread message on the account");
		row(app, "Job4 News").performClick();
		app.waitFor(ChatActivity.class);
		app.waitUntil(() -> app.screen().contains("[tv_title] Big news"), "the service message");
		assertTrue(app.screen().contains("[tv_desc] Calls are cheaper & clearer"));

		app.back().waitFor(SubscribeActivity.class);
		choose(app, "Job4 News", 1);
		app.waitUntil(() -> !SubscribeJobTest.subscribed(), "the subscription ended");
		admin.disconnect();
	}
}

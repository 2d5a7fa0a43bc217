package hk.com.misalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.galriria.helper.ASmackHelper;
import com.galriria.helper.ChatUtils;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.Authentication;

import standin.StandInServer;

/** Chat: over XMPP on prosody with a second account of the test's own as the other party. */
@RunWith(AppTestRunner.class)
public class ChatJobTest {

	/** An IM account of the test's own on prosody, its file written as the stand-in writes one. */
	static XMPPConnection imUser(String name) throws Exception {
		Files.write(Paths.get("/tmp/savecall-prosody/localhost/accounts", name + ".dat"),
				"return {\n\t[\"password\"] = \"pw\";\n};\n".getBytes());
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(name, "pw", "test");
		return connection;
	}

	/** A signed-in user whose chat has logged in to prosody; returns its IM address. */
	static String signIn(AppDriver app, String mobile) {
		app.waitUntil(() -> ASmackHelper.loginSuccess, "the IM login");
		return StandInServer.account(mobile).get("InternalNumber") + "@localhost";
	}

	static void send(XMPPConnection from, String to, int msgtype, String body) {
		Message message = new Message(to, Message.Type.chat);
		message.setBody(body);
		message.setProperty("msgtype", msgtype);
		from.sendPacket(message);
	}

	@Before
	public void sdCard() {
		AppDriver.mountStorage();
	}

	@Test
	public void textsAndFacesGoBothWaysAndADraftIsKept() throws Exception {
		AppDriver app = AppDriver.register("13800134001", "pw1234");
		String me = signIn(app, "13800134001");
		XMPPConnection peer = imUser("chatpeer1");
		PacketCollector received = peer.createPacketCollector(new PacketTypeFilter(Message.class));
		send(peer, me, 2, "hello from the peer");

		app.click("rb_personal").click("btn_msg_center").waitFor(MsgActivity.class);
		app.waitUntil(() -> app.screen().contains("hello from the peer"), "the message in the recent list");
		app.clickText("陌生人").waitFor(ChatActivity.class);
		app.waitUntil(() -> app.screen().contains("[rtv_msg_left] hello from the peer"), "the message in the chat");

		app.type("sret_chat_msg", "hi ").click("ib_face_text");
		ViewPager faces = (ViewPager) app.view("view_pager_face");
		app.waitUntil(() -> ((AdapterView<?>) faces.getChildAt(0)).getCount() > 1, "the faces");
		AdapterView<?> page = (AdapterView<?>) faces.getChildAt(0);
		page.performItemClick(page.getChildAt(0), 0, 0);
		app.click("btn_send");
		Message got = (Message) received.nextResult(AppDriver.TIMEOUT_MS);
		assertEquals("hi [face_001]", got.getBody());
		assertTrue(got.getFrom().startsWith(me + "/"));
		assertFalse("an empty message can't be sent", app.view("btn_send").isEnabled());

		app.type("sret_chat_msg", "a draft").back().back().waitFor(MsgActivity.class);
		app.waitUntil(() -> app.screen().contains("[tv_msgitem_content] a draft"), "the draft in the recent list");
		app.clickText("陌生人").waitFor(ChatActivity.class);
		assertEquals("a draft", app.text("sret_chat_msg"));
		peer.disconnect();
	}

	@Test
	public void picturesGoUpAndComeDown() throws Exception {
		AppDriver app = AppDriver.register("13800134005", "pw1234");
		String me = signIn(app, "13800134005");
		XMPPConnection peer = imUser("chatpeer2");
		PacketCollector received = peer.createPacketCollector(new PacketTypeFilter(Message.class));
		byte[] gif = Files.readAllBytes(Paths.get("src/main/res/drawable/face_002.gif"));
		StandInServer.putFile("chatgif", gif);
		send(peer, me, 4, "{\"filename\":\"/sdcard/smile.gif\",\"resid\":\"chatgif\"}");

		app.click("rb_personal").click("btn_msg_center").waitFor(MsgActivity.class);
		app.waitUntil(() -> app.screen().contains("[图片]"), "the picture in the recent list");
		app.clickText("陌生人").waitFor(ChatActivity.class);
		app.waitUntil(() -> ((ListView) app.view("list_chat")).getChildCount() > 0, "the conversation shown");
		app.click("iv_picture").waitFor(GifShowActivity.class);
		File downloaded = new File(ChatUtils.getOrginalImgDownloadPath("chatgif", "/sdcard/smile.gif"));
		app.waitUntil(downloaded::exists, "the original picture downloaded");
		assertArrayEquals(gif, Files.readAllBytes(downloaded.toPath()));

		app.back().waitFor(ChatActivity.class);
		app.click("ib_chat_tool").click("btn_send_picture");
		File picture = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		Files.write(picture.toPath(), new byte[40000]);
		app.reply(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Message got = (Message) received.nextResult(AppDriver.TIMEOUT_MS);
		assertEquals(4, got.getProperty("msgtype"));
		String resid = new JSONObject(got.getBody()).getString("resid");
		assertArrayEquals(new byte[40000], StandInServer.file(resid));

		ListView chat = (ListView) app.view("list_chat");
		chat.getChildAt(chat.getChildCount() - 1).findViewById(R.id.iv_picture).performClick();
		assertEquals(picture.getPath(), app.waitFor(PhotoShowActivity.class).getIntent().getStringExtra("path"));
		peer.disconnect();
	}

	@Test
	public void voicesGoUpByTheRecordButtonAndComeDownToPlay() throws Exception {
		AppDriver app = AppDriver.register("13800134007", "pw1234");
		String me = signIn(app, "13800134007");
		XMPPConnection peer = imUser("chatpeer3");
		PacketCollector received = peer.createPacketCollector(new PacketTypeFilter(Message.class));
		StandInServer.putFile("chatamr", "#!AMR\n".getBytes());
		send(peer, me, 5, "{\"filename\":\"/sdcard/hello.amr\",\"resid\":\"chatamr\",\"duration\":3000}");
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		app.click("rb_personal").click("btn_msg_center").waitFor(MsgActivity.class);
		app.waitUntil(() -> app.screen().contains("[语音]"), "the voice in the recent list");
		app.clickText("陌生人").waitFor(ChatActivity.class);
		File downloaded = new File(ChatUtils.getVoiceDownloadPath("chatamr", "/sdcard/hello.amr"));
		app.waitUntil(downloaded::exists, "the voice downloaded");
		app.click("linear_voice");
		ShadowMediaPlayer playing = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(downloaded.getPath()), playing.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());

		app.click("ib_voice_text").hold("btn_press_record");
		Message got = (Message) received.nextResult(AppDriver.TIMEOUT_MS);
		assertEquals(5, got.getProperty("msgtype"));
		JSONObject voice = new JSONObject(got.getBody());
		assertArrayEquals(Files.readAllBytes(Paths.get(voice.getString("filename"))),
				StandInServer.file(voice.getString("resid")));
		peer.disconnect();
	}

	@Test
	public void smsGroupStartsFromPartnerSelectAndNumbersKeepTheirZeros() {
		AppDriver app = AppDriver.register("13800134006", "pw1234");
		signIn(app, "13800134006");
		app.click("rb_personal").click("btn_msg_center").waitFor(MsgActivity.class);
		for (String number : new String[] { "13800134101,0085212345678", "0085212345678" }) {
			app.click("ib_message_popadd").click("tv_message_pop_sendsms").waitFor(PartnerSelectActivity.class);
			for (String each : number.split(",")) {
				app.type("et_search", each).waitUntil(() -> app.view("ib_addnew_partner").isShown(), "the add key");
				app.click("ib_addnew_partner");
			}
			app.click("btn_title_right").waitFor(ChatActivity.class);
			app.type("sret_chat_msg", "sms to " + number).click("btn_send");
			app.waitUntil(() -> StandInServer.messages().stream()
					.anyMatch(m -> ("sms to " + number).equals(m.get("text"))), "the SMS at the server");
			app.back().waitFor(MsgActivity.class);
		}
		assertEquals(Arrays.asList("13800134101", "0085212345678"), StandInServer.messages().stream()
				.filter(m -> "sms to 13800134101,0085212345678".equals(m.get("text"))).map(m -> m.get("to"))
				.collect(Collectors.toList()));

		app.clickText("13800134101,0085212345678").waitFor(ChatActivity.class);
		app.waitUntil(() -> app.screen().contains("[tv_chat_title] 群发(2)"), "the group chat");
		assertTrue(app.screen().contains("[rtv_msg_right] sms to 13800134101,0085212345678"));
		app.back().waitFor(MsgActivity.class);
		app.clickText("0085212345678").waitFor(ChatActivity.class);
		app.waitUntil(() -> app.screen().contains("[tv_chat_title] 0085212345678"), "the chat with 0085212345678");
		assertTrue(app.screen().contains("[rtv_msg_right] sms to 0085212345678"));
	}

	@Test
	public void anotherPartnerPickedInAChatTakesThePlaceOfTheFirst() {
		for (String peer : new String[] { "13800134211", "13800134212" }) {
			GlobalVariable.Mobile = peer;
			GlobalVariable.Password = "pw1234";
			assertTrue(new Authentication(RuntimeEnvironment.getApplication()).doSubmit());
			Device.addContact(peer.endsWith("1") ? "Peer One" : "Peer Two", peer);
		}
		GlobalVariable.Mobile = "";
		AppDriver app = AppDriver.register("13800134007", "pw1234");
		app.click("rb_contact").click("rb_contact_user").click("btn_access");
		app.waitUntil(() -> app.screen().contains("[tv_contacts_name] Peer Two"), "the users among the contacts");
		app.click("rb_personal").click("btn_msg_center").waitFor(MsgActivity.class);
		app.click("ib_message_popadd").click("tv_message_pop_sendsms").waitFor(PartnerSelectActivity.class);
		app.waitUntil(() -> app.screen().contains("13800134211"), "the contacts");
		app.clickText("13800134211").click("btn_title_right").waitFor(ChatActivity.class);
		assertEquals("Peer One", app.text("tv_chat_title"));

		// the chat's partner comes preselected; taking it off and picking another moves the chat to that one
		app.click("ib_title_add").waitFor(PartnerSelectActivity.class);
		app.waitUntil(() -> ((ViewGroup) app.view("linear_partner_container")).getChildCount() == 1, "the partner preselected");
		app.clickText("13800134211").clickText("13800134212").click("btn_title_right").waitFor(ChatActivity.class);
		assertEquals("Peer Two", app.text("tv_chat_title"));
	}
}

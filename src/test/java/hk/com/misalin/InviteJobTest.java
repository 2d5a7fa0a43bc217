package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galriria.helper.GlobalVariable;
import com.tencent.mm.sdk.openapi.WeChatActivity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** Invite: the invitation text goes by SMS to picked contacts, to WeChat, and in the share links. */
@RunWith(AppTestRunner.class)
public class InviteJobTest {

	@Test
	public void invitingBySmsWeChatAndShareLinks() {
		Device.addContact("Wang Wu", "13800135999");
		AppDriver first = AppDriver.register("13800135601", "pw1234");
		first.waitUntil(() -> GlobalVariable.iUserRecommend != null, "the login's invitation text");
		// The app starts anew, signed in: the heartbeat (ActiveSession) brings the invitation text.
		GlobalVariable.iUserRecommend = null;
		AppDriver app = AppDriver.launch(Launcher.class);
		app.waitFor(MainActivity.class);
		String invitation = "Call with me for less: http://android.callservice.example:8080/MobileInterface/GOTO"
				+ "?Page=Invite&ReferrerID=" + StandInServer.account("13800135601").get("UserID");

		app.click("rb_personal").clickText("天天赚话费").waitFor(EarnMoneyActivity.class);
		app.click("ll_invite_friend").waitFor(InviteActivity.class);
		app.waitUntil(() -> app.current().getSharedPreferences("SystemConfig", 0).getString("url", null) != null,
				"GetWeiBoShare");
		app.click("btn_invite_blog_sina");
		String link = URLDecoder.decode(app.lastExternal().getDataString(), StandardCharsets.UTF_8);
		assertTrue(link, link.startsWith("http://service.weibo.com/share/share.php?url=http://android.callservice"));
		assertTrue(link, link.contains("title=" + invitation + "&"));

		app.waitUntil(() -> GlobalVariable.iUserRecommend != null, "the heartbeat");
		app.click("btn_invite_wx").waitFor(WeChatActivity.class);
		assertTrue(app.screen().contains("微信好友\n" + invitation));
		app.back();

		app.click("btn_invite_sms").waitFor(AddContactActivity.class);
		app.clickText("Wang Wu").clickText("邀请");
		Intent sms = app.lastExternal();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800135999;", sms.getDataString());
		assertEquals(invitation, sms.getStringExtra("sms_body"));
	}
}

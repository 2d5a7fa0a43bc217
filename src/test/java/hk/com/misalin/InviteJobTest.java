package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.galriria.common.utils.ContactUtil;
import com.galriria.helper.GlobalVariable;
import com.tencent.mm.sdk.openapi.WeChatActivity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StandInServer;

/** Invite: the invitation text goes by SMS to picked contacts, to WeChat, and in the share links. */
@RunWith(AppTestRunner.class)
public class InviteJobTest {

	/** The phone's address book: one contact with one mobile number. */
	public static class AddressBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor;
			if (uri.getPath().startsWith("/data")) {
				cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				cursor.addRow(new Object[] { "13800135999" });
			} else {
				cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				cursor.addRow(new Object[] { 1, "Wang Wu", 1 });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void invitingBySmsWeChatAndShareLinks() {
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		AppDriver first = AppDriver.register("13800135601", "pw1234");
		first.waitUntil(() -> GlobalVariable.iUserRecommend != null, "the login's invitation text");
		// The app starts anew, signed in: the heartbeat (ActiveSession) brings the invitation text.
		GlobalVariable.iUserRecommend = null;
		AppDriver app = AppDriver.launch(Launcher.class);
		app.waitFor(MainActivity.class);
		// The app reads the address book once a process (SaveCallApplication.initBaseInfo); the
		// tests share one process, so read it here as it does.
		SaveCallApplication.contactListData = ContactUtil.getPhoneContacts();
		String invitation = "Call with me for less: http://android.callservice.example:8080/MobileInterface/GOTO"
				+ "?Page=Invite&ReferrerID=" + StandInServer.account("13800135601").get("UserID");

		app.click("rb_personal").clickText("天天赚话费").waitFor(EarnMoneyActivity.class);
		app.click("ll_invite_friend").waitFor(InviteActivity.class);
		app.waitUntil(() -> app.current().getSharedPreferences("SystemConfig", 0).getString("url", null) != null,
				"GetWeiBoShare");
		app.click("btn_invite_blog_sina");
		String link = URLDecoder.decode(last(app).getDataString(), StandardCharsets.UTF_8);
		assertTrue(link, link.startsWith("http://service.weibo.com/share/share.php?url=http://android.callservice"));
		assertTrue(link, link.contains("title=" + invitation + "&"));

		app.waitUntil(() -> GlobalVariable.iUserRecommend != null, "the heartbeat");
		app.click("btn_invite_wx").waitFor(WeChatActivity.class);
		assertTrue(app.screen().contains("微信好友\n" + invitation));
		app.back();

		app.click("btn_invite_sms").waitFor(AddContactActivity.class);
		app.clickText("Wang Wu").clickText("邀请");
		Intent sms = last(app);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800135999;", sms.getDataString());
		assertEquals(invitation, sms.getStringExtra("sms_body"));
	}

	/** The last intent that left the app. */
	private static Intent last(AppDriver app) {
		return app.external.get(app.external.size() - 1);
	}
}

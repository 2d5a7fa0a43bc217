package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** Contacts: the device's contacts with the letter index, a contact's detail, adding one, the upload. */
@RunWith(AppTestRunner.class)
public class ContactsJobTest {

	@Test
	public void contactsAreListedIndexedShownAddedAndUploaded() {
		String[] names = { "阿明", "白云", "陈红", "丁一", "方华", "高山", "黄河", "金星", "孔亮", "刘洋", "马丽", "牛犇", "彭飞",
				"钱多", "孙悟", "王五", "杨光", "张三" };
		for (int i = 0; i < names.length; i++) {
			Device.addContact(names[i], "138001331" + (10 + i));
		}
		Device.addContact("10086客服", "10086");
		Device.addContact("我", "13800133051"); // the user's own card: a user of the app
		AppDriver app = AppDriver.register("13800133051", "pw1234");
		app.click("rb_contact");
		app.waitUntil(() -> app.screen().contains("[tv_contacts_name] 阿明"), "the contacts");

		assertEquals("孔亮", jump(app, 11)); // the letter index: "#", A .. K
		app.clickItem("listview_contact", 2).waitFor(ContactDetailActivity.class);
		assertEquals("阿明 13800133110 北京", app.text("tv_contact_name") + " " + app.text("tv_telnum") + " "
				+ app.text("tv_area"));
		app.current().onBackPressed();
		app.waitFor(MainActivity.class);

		// adding goes to the phone's contacts editor; what it saves comes back into the list
		app.click("ib_contact_popset").click("tv_contact_pop_add_contact");
		assertEquals(Intent.ACTION_INSERT, app.lastExternal().getAction());
		Device.addContact("艾丽", "13800133199");
		app.waitUntil(() -> AppDriver.list(app.view("listview_contact")).getCount() == 22, "the new contact");
		assertEquals("艾丽", jump(app, 1)); // A: aili before amin
		// a name that starts with no letter is filed under "#", the letter column's top
		assertEquals("10086客服", jump(app, 0));
		assertEquals("#", ((TextView) topRow(app).findViewById(R.id.tv_alpha)).getText().toString());

		// the app's users among the contacts, once the upload is allowed
		int uploads = StandInServer.requests("GetUserInfo");
		app.click("rb_contact_user").click("btn_access");
		app.waitUntil(() -> app.screen().contains("[tv_contacts_name] 我"), "the user found by the upload");
		assertTrue(StandInServer.requests("GetUserInfo") > uploads);
		assertTrue(!app.screen().contains("阿明"));
	}

	/** Touches the letter at index in the letter column ("#", A .. Z). */
	static void touchLetter(AppDriver app, int letter) {
		View index = ((ViewGroup) app.view("listview_contact")).getChildAt(1);
		AppDriver.drag(index, 5, index.getHeight() * (letter + 0.5f) / 27);
		app.step();
	}

	/** Touches the letter at index in the letter column; gives the name in the list's top row then. */
	private static String jump(AppDriver app, int letter) {
		touchLetter(app, letter);
		return ((TextView) topRow(app).findViewById(R.id.tv_contacts_name)).getText().toString();
	}

	/** The contact list's top row on the screen. */
	private static View topRow(AppDriver app) {
		return AppDriver.list(app.view("listview_contact")).getChildAt(0);
	}
}

package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The dial pad: keys find contacts by T9; the call log shows where a number is from. */
@RunWith(AppTestRunner.class)
public class DialPadJobTest {

	/** Presses these keys on the dial pad ('#' too). */
	public static AppDriver keys(AppDriver app, String keys) {
		for (char c : keys.toCharArray()) {
			app.click(c == '#' ? "keyboard_jing" : "keyboard_" + c);
		}
		return app;
	}

	@Test
	public void keysFindContactsByT9AndDeletingKeysWidensAgain() {
		Device.addContact("张三", "13800133101");
		Device.addContact("李四", "13900133102");
		Device.addCall("13800133101", 2, System.currentTimeMillis(), "张三");
		AppDriver app = AppDriver.register("13800133011", "pw1234");
		// the location from assets/telloc.zip: 1380013 is Beijing
		app.waitUntil(() -> app.screen().contains("[tv_area] 北京"), "the call log with the number's location");

		keys(app, "94"); // "zh" of zhangsan
		app.waitUntil(() -> app.screen().contains("[tv_dialfilter_name] 张三"), "张三 found by 94");
		assertFalse(app.screen().contains("[tv_dialfilter_name] 李四"));

		app.click("ib_dial_delete"); // "9": also 李四's number 139...
		app.waitUntil(() -> app.screen().contains("[tv_dialfilter_name] 李四"), "李四 found by 9");
		assertEquals("9", app.text("tv_dial_telnum"));

		app.view("ib_dial_delete").performLongClick();
		app.step();
		assertFalse(app.screen().contains("tv_dialfilter_name"));
		assertEquals(View.GONE, app.view("linear_dial_bottom").getVisibility());
	}
}

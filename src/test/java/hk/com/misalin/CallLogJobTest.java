package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The call log: the device's calls by number, their detail, the row menus. */
@RunWith(AppTestRunner.class)
public class CallLogJobTest {

	@Test
	public void theDevicesCallsAreListedAndTheirMenusWork() {
		long now = System.currentTimeMillis();
		Device.addCall("13800133141", 2, now - 90000, "张三");
		Device.addCall("13800133141", 1, now - 60000, "张三");
		Device.addCall("13800133199", 3, now - 30000, null);
		AppDriver app = AppDriver.register("13800133041", "pw1234");
		app.waitUntil(() -> app.screen().contains("[tv_calllog_count] (2)"), "张三's two calls in one row");

		app.click("rb_calllog_missed");
		assertFalse(app.screen().contains("张三"));
		app.click("rb_calllog_all");

		app.clickItem("listview_dial_calllog", 1).click("tv_calllog_detail");
		app.waitFor(CallLogDetailByNumberActivity.class);
		assertEquals("张三:13800133141", app.text("call_log_all_show_by_number"));
		assertEquals("通话记录(2)", app.text("call_log_show_count"));
		app.click("call_log_clear");
		assertEquals(0, Device.calls("13800133141"));
		app.current().onBackPressed();
		app.waitFor(MainActivity.class);
		app.waitUntil(() -> !app.screen().contains("张三"), "张三's row gone");

		app.longClickItem("listview_dial_calllog", 0);
		assertEquals("13800133199", app.text("tv_dialog_title"));
		app.clickItem("listview_dialog_menu", 1).click("btn_choose_right"); // 删除该条记录, 确定
		assertEquals(0, Device.calls("13800133199"));
		assertFalse(app.screen().contains("13800133199"));
	}
}

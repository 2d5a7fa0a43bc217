package hk.com.misalin;

import static org.junit.Assert.assertEquals;

import com.galriria.helper.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The gesture lock, set on MoreActivity and asked for when the app comes back. */
@RunWith(AppTestRunner.class)
public class GestureLockJobTest {

	@Test
	public void aPatternDrawnTwiceLocksTheAppWhenItComesBack() {
		AppDriver app = SettingsJobTest.more("13800136020");
		app.click("rl_password_lock").waitFor(LockSetActivity.class);
		app.click("open_lock").waitFor(LockSetPasswordActivity.class);
		app.draw("mLocusPassWordView", "012"); // three points, under the four a pattern needs
		assertEquals("密码不能为空,请输入密码", AppDriver.toast());
		app.draw("mLocusPassWordView", "208"); // the drag passes over 1 and 4: 2 1 0 4 8
		assertEquals("确认解锁图案", app.text("message_prompt"));
		app.draw("mLocusPassWordView", "2085");
		assertEquals("与上一次绘制图案不一致", AppDriver.toast());
		assertEquals(LockSetPasswordActivity.class, app.current().getClass());
		app.draw("mLocusPassWordView", "208");
		app.waitFor(MoreActivity.class);
		assertEquals("21048", GlobalVariable.GesturePassword);
		assertEquals("开启", app.text("lock_state"));

		app.leaveAndReturn().waitFor(LockScreenActivity.class);
		app.draw("mLocusPassWordView", "2085");
		assertEquals("密码错误，还可以再试4次", app.text("error_count"));
		assertEquals(LockScreenActivity.class, app.current().getClass());
		app.draw("mLocusPassWordView", "208");
		app.waitFor(MoreActivity.class);
	}
}

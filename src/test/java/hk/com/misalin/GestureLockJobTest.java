package hk.com.misalin;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galriria.helper.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 20: the gesture lock, set on MoreActivity and asked for when the app comes back. */
@RunWith(AppTestRunner.class)
public class GestureLockJobTest {

	/** Draws a pattern on the pad of the screen in front: the points' numbers, 0 to 8 row by row. */
	private static void draw(AppDriver app, String pattern) {
		View pad = app.view("mLocusPassWordView");
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		float left = (pad.getWidth() - 3 * cell) / 2, top = (pad.getHeight() - 3 * cell) / 2;
		float[] xy = new float[pattern.length() * 2];
		for (int i = 0; i < pattern.length(); i++) {
			int point = pattern.charAt(i) - '0';
			xy[2 * i] = left + cell * (point % 3 + 0.5f);
			xy[2 * i + 1] = top + cell * (point / 3 + 0.5f);
		}
		AppDriver.drag(pad, xy);
		app.step();
	}

	@Test
	public void aPatternDrawnTwiceLocksTheAppWhenItComesBack() {
		AppDriver app = SettingsJobTest.more("13800136020");
		app.click("rl_password_lock").waitFor(LockSetActivity.class);
		app.click("open_lock").waitFor(LockSetPasswordActivity.class);
		draw(app, "012"); // three points, under the four a pattern needs
		assertEquals("密码不能为空,请输入密码", AppDriver.toast());
		draw(app, "208"); // the drag passes over 1 and 4: 2 1 0 4 8
		assertEquals("确认解锁图案", app.text("message_prompt"));
		draw(app, "2085");
		assertEquals("与上一次绘制图案不一致", AppDriver.toast());
		assertEquals(LockSetPasswordActivity.class, app.current().getClass());
		draw(app, "208");
		app.waitFor(MoreActivity.class);
		assertEquals("21048", GlobalVariable.GesturePassword);
		assertEquals("开启", app.text("lock_state"));

		app.leaveAndReturn().waitFor(LockScreenActivity.class);
		draw(app, "2085");
		assertEquals("密码错误，还可以再试4次", app.text("error_count"));
		assertEquals(LockScreenActivity.class, app.current().getClass());
		draw(app, "208");
		app.waitFor(MoreActivity.class);
	}
}

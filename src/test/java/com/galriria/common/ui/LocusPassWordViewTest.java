package com.galriria.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galriria.helper.GlobalVariable;

import hk.com.misalin.AppDriver;
import hk.com.misalin.AppTestRunner;
import hk.com.misalin.LockSetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The gesture pad's pattern string, as the screen that sets the pattern reads it. */
@RunWith(AppTestRunner.class)
public class LocusPassWordViewTest {

	@Test
	public void aDragGivesThePointsInOrderAndAShortOneNothing() {
		AppDriver.register("13800138801", "pw8801");
		AppDriver app = AppDriver.launch(LockSetPasswordActivity.class);
		View pad = app.waitFor(LockSetPasswordActivity.class).findViewById(hk.com.misalin.R.id.mLocusPassWordView);

		drawPattern(pad, 0, 1, 2); // three points, under the four a new pattern needs
		assertEquals("密码不能为空,请输入密码", AppDriver.toast());

		// right to left along the top row, then down the diagonal through the centre: 2 1 0 4 8
		drawPattern(pad, 2, 0, 8);
		assertEquals("确认解锁图案", app.text("message_prompt"));
		drawPattern(pad, 2, 0, 8);
		app.waitUntil(() -> !(app.current() instanceof LockSetPasswordActivity), "the pattern set");
		assertEquals("21048", GlobalVariable.GesturePassword);
	}

	/** One drag from point to point of the 3 x 3 grid (0 to 8, row by row), passing over what lies between. */
	private static void drawPattern(View pad, int... points) {
		float side = Math.min(pad.getWidth(), pad.getHeight()), cell = side / 3;
		assertTrue(side > 0);
		float left = (pad.getWidth() - side) / 2, top = (pad.getHeight() - side) / 2;
		float[] xy = new float[points.length * 2];
		for (int i = 0; i < points.length; i++) {
			xy[2 * i] = left + cell * (points[i] % 3 + 0.5f);
			xy[2 * i + 1] = top + cell * (points[i] / 3 + 0.5f);
		}
		AppDriver.drag(pad, xy);
	}
}

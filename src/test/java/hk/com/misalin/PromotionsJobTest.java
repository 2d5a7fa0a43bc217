package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Promotions and notices: what GetGlobalNoteInfos (and the notice list) hold, and the offer of the login. */
@RunWith(AppTestRunner.class)
public class PromotionsJobTest {

	@Test
	public void promotionsNoticesAndTheOffer() throws Exception {
		StandInServer.addNote("1", "Half price 135", "Calls at half price this week");
		StandInServer.addNote("1", "Bonus 135", "Recharge 50 yuan, get 10 more");
		AppDriver app = AppDriver.register("13800135501", "pw1234");
		app.waitUntil(() -> app.screen().contains("[tv_notice_title] Bonus 135"), "the notice list");
		assertTrue(app.screen().contains("[tv_notice_content] Calls at half price this week"));
		app.click("ib_close");

		app.click("rb_personal").clickText("优惠送不停").waitFor(PromotionsActivity.class);
		app.waitUntil(() -> app.screen().contains("[tv_promotion_title] Bonus 135"), "the promotions");
		assertTrue(app.screen().contains("[tv_promotion_content] Calls at half price this week"));
		// "立即充值" goes back to the main screen, on its recharge tab.
		MainActivity main = (MainActivity) app.started.get(app.started.size() - 2);
		app.click("btn_recharge");
		assertEquals(main, app.waitFor(MainActivity.class));
		assertTrue(((CompoundButton) app.view("rb_message")).isChecked());

		// The login's offer is told in a notification that opens PreferentialNotice.
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(nm).getNotification(R.string.preferential_notify).contentIntent.send();
		app.waitFor(PreferentialNotice.class);
		assertEquals("Recharge 50 yuan, get 10 more", app.text("tv_info"));
	}
}

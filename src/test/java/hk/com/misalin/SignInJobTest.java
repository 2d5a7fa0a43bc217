package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Daily sign-in: once a day (Sign, ViewSign), the month's calendar (ViewMonthSign), the reminder. */
@RunWith(AppTestRunner.class)
public class SignInJobTest {

	private static AppDriver signInScreen(AppDriver app) {
		app.waitFor(SignInActivity.class);
		app.waitUntil(() -> app.view("ibt_sign_in").isEnabled() && !app.screen().contains("正在获取签到信息"),
				"ViewSign: not signed in today");
		return app;
	}

	@Test
	public void signingInOnceADayShowsOnTheCalendar() {
		AppDriver app = AppDriver.register("13800135401", "pw1234");
		signInScreen(app.click("rb_personal").clickText("每日来签到"));
		// A second sign-in screen, opened before the first sign-in, still offers it.
		AppDriver other = signInScreen(AppDriver.launch(SignInActivity.class));

		app.toastAfter(() -> app.click("ibt_sign_in"), "签到成功！");
		assertEquals("1", app.text("sign_in_days"));
		assertEquals("1", app.text("valid_days"));
		assertFalse(app.view("ibt_sign_in").isEnabled());
		other.toastAfter(() -> other.click("ibt_sign_in"), "您今天已经签到过了");
		assertFalse(other.view("ibt_sign_in").isEnabled());
		assertEquals("[" + java.time.LocalDate.now() + "]", StandInServer.account("13800135401").get("SignIns"));

		Calendar today = Calendar.getInstance();
		String month = today.get(Calendar.YEAR) + "_" + (today.get(Calendar.MONTH) + 1);
		app.click("rb_sign_in_record");
		app.waitUntil(() -> ConfigService.getConfigService().getString(month) != null, "ViewMonthSign");
		assertEquals("0", Tools.getStringMap(ConfigService.getConfigService().getSharedPreferences(), month)
				.get(String.valueOf(today.get(Calendar.DAY_OF_MONTH))));
		assertTrue(app.screen().contains(String.format("%d年%02d月", today.get(Calendar.YEAR),
				today.get(Calendar.MONTH) + 1)));
	}

	@Test
	public void theReminderFiresAtTheSetTime() {
		AppDriver app = signInScreen(AppDriver.register("13800135402", "pw1234").click("rb_personal")
				.clickText("每日来签到"));
		app.click("remind_time");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.step();
		assertEquals("签到提醒\n8:30 智能提醒签到", app.text("sign_in_text"));
		app.click("sign_in_remind");

		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 8);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 59);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
		assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());

		alarms.fireAlarm(alarm);
		app.step();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification reminder = shadowOf(nm).getNotification(R.string.sign_notify_title);
		assertNotNull(reminder);
		assertEquals(SignInActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

		app.click("sign_in_remind");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}

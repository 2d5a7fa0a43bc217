package com.galriria.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.provider.CallLog;
import android.widget.ListView;
import android.widget.TextView;

import com.galriria.app.wall.AppWallJobTest;
import com.galriria.app.wall.refreshview.PullToRefreshListView;

import hk.com.misalin.AppDriver;
import hk.com.misalin.AppTestRunner;
import hk.com.misalin.Device;
import hk.com.misalin.GameHallActivity;
import hk.com.misalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The background: the services that start with a signed-in app, and the call log kept up to date. */
@RunWith(AppTestRunner.class)
public class BackgroundJobTest {

	@Test
	public void servicesRunAndTheCallLogFollowsTheSystem() {
		int sessions = StandInServer.requests("ActiveSession");
		int configs = StandInServer.requests("GetClientConfig");
		AppDriver app = AppDriver.register("13800137401", "pw1234");
		app.waitUntil(() -> StandInServer.requests("ActiveSession") > sessions, "the heartbeat");
		app.waitUntil(() -> StandInServer.requests("GetClientConfig") > configs, "SaveCallService loading the ads");
		// A call lands in the phone's call log once the app watches it: the call log shows it, and the missed calls don't.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		app.waitUntil(() -> !shadowOf(resolver).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty(), "the call log watched");
		Device.addCall("13912345678", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), "Li Lei");
		app.waitUntil(() -> app.screen().contains("Li Lei"), "the new call");
		app.clickText("未接来电");
		Device.addCall("13987654321", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), "Han Mei");
		app.waitUntil(() -> app.screen().contains("Han Mei") && !app.screen().contains("Li Lei"), "the new missed call");
	}

	@Test
	public void saveCallServiceDownloadsAGameAndReportsItsInstall() {
		StandInServer.addApp("Service games", "com.example.game9", "Game Nine", "1.0", new byte[2500], true);
		AppDriver app = AppDriver.register("13800137402", "pw1234");
		app.click("rb_personal").clickText("玩转游戏厅").waitFor(GameHallActivity.class);
		app.waitUntil(() -> app.screen().contains("Game Nine"), "the game");
		AppDriver.mountStorage();
		gameButton(app, "Game Nine").performClick();
		app.waitUntil(() -> AppWallJobTest.reported("Down", "com.example.game9"), "the download report");
		app.waitUntil(() -> "安装".equals(gameButton(app, "Game Nine").getText().toString()), "the game downloaded");
		AppDriver.install("com.example.game9");
		app.waitUntil(() -> AppWallJobTest.reported("Install", "com.example.game9"), "the install report");
	}

	/** The download button in the game hall's row of that game. */
	private static TextView gameButton(AppDriver app, String title) {
		ListView list = ((PullToRefreshListView) app.view("lv_refreshlist")).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
			if (name != null && title.equals(name.getText().toString())) {
				return (TextView) list.getChildAt(i).findViewById(R.id.download_or_setup);
			}
		}
		throw new AssertionError("no row " + title);
	}
}

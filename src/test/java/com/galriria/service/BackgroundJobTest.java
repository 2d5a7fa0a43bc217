package com.galriria.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.ListView;
import android.widget.TextView;

import com.galriria.app.wall.refreshview.PullToRefreshListView;

import hk.com.misalin.AppDriver;
import hk.com.misalin.AppTestRunner;
import hk.com.misalin.GameHallActivity;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Job 25, the background: the services that start with a signed-in app, and the call log kept up to date. */
@RunWith(AppTestRunner.class)
public class BackgroundJobTest {

	@Test
	public void servicesRunAndTheCallLogFollowsTheSystem() {
		int sessions = StandInServer.requests("ActiveSession");
		int configs = StandInServer.requests("GetClientConfig");
		AppDriver app = AppDriver.register("13800137401", "pw1234");
		app.waitUntil(() -> StandInServer.requests("ActiveSession") > sessions, "the heartbeat");
		app.waitUntil(() -> StandInServer.requests("GetClientConfig") > configs, "SaveCallService loading the ads");
		// A call lands in the system's call log: the call log shows it, and the missed calls don't.
		Robolectric.setupContentProvider(PhoneCallLog.class, CallLog.AUTHORITY);
		// The app's statics outlive a test here, so its observers may still be an earlier test's: a new process's instead.
		SaveCallApplication.unregisterContentObserver();
		SaveCallApplication.registerContentObserver();
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		app.waitUntil(() -> app.screen().contains("Li Lei"), "the new call");
		app.clickText("未接来电");
		PhoneCallLog.calls.add(new Object[] { 2, "13987654321", CallLog.Calls.MISSED_TYPE, 0, System.currentTimeMillis(), "Han Mei" });
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		app.waitUntil(() -> app.screen().contains("Han Mei") && !app.screen().contains("Li Lei"), "the new missed call");
	}

	@Test
	public void saveCallServiceDownloadsAGameAndReportsItsInstall() {
		StandInServer.addApp("Service games", "com.example.game9", "Game Nine", "1.0", new byte[2500], true);
		AppDriver app = AppDriver.register("13800137402", "pw1234");
		app.click("rb_personal").clickText("玩转游戏厅").waitFor(GameHallActivity.class);
		app.waitUntil(() -> app.screen().contains("Game Nine"), "the game");
		AppDriver.mountStorage();
		TextView button = gameButton(app, "Game Nine");
		button.performClick();
		app.waitUntil(() -> reported("Down", "com.example.game9"), "the download report");
		app.waitUntil(() -> "安装".equals(gameButton(app, "Game Nine").getText().toString()), "the game downloaded");
		AppDriver.install("com.example.game9");
		app.waitUntil(() -> reported("Install", "com.example.game9"), "the install report");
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

	private static boolean reported(String type, String packageName) {
		for (Map<String, String> r : StandInServer.reports()) {
			if (type.equals(r.get("StatisticsType")) && packageName.equals(r.get("PackageName"))) {
				return true;
			}
		}
		return false;
	}

	/** The phone's call log: its calls, newest last; a selection may name a call type. */
	public static class PhoneCallLog extends ContentProvider {
		static final List<Object[]> calls = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			calls.clear();
			calls.add(new Object[] { 1, "13912345678", CallLog.Calls.INCOMING_TYPE, 60, System.currentTimeMillis(), "Li Lei" });
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER,
					CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME });
			for (int i = calls.size() - 1; i >= 0; i--) {
				if (args == null || args[0].equals(String.valueOf(calls.get(i)[2]))) {
					cursor.addRow(calls.get(i));
				}
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

package com.galriria.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galriria.app.wall.AppInformationActivity;
import com.tencent.android.tpush.XGPushManager;

import hk.com.misalin.AppDriver;
import hk.com.misalin.AppTestRunner;
import hk.com.misalin.InnerWebActivity;
import hk.com.misalin.QueryBalanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** Push: a text message of the push service shows its notice, and tapping the notice opens what it names. */
@RunWith(AppTestRunner.class)
public class PushJobTest {
	private String pic;

	private static void deliver(String type, String title, String attributes) {
		assertTrue(XGPushManager.deliverTextMessage(RuntimeEnvironment.getApplication(), "&lt;result code=\"0\"&gt;"
				+ "&lt;notice noticeType=\"" + type + "\" title=\"" + title + "\" desc=\"d\" " + attributes
				+ "/&gt;&lt;/result&gt;"));
	}

	private static Notification notice(AppDriver app, String title) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		app.waitUntil(() -> shadowOf(nm).getNotification(0) != null
				&& title.equals(shadowOf(nm).getNotification(0).tickerText), "the notice " + title);
		return shadowOf(nm).getNotification(0);
	}

	/** Delivers a normal notice with this command and taps the notification it shows. */
	private void tap(AppDriver app, String title, String attributes) throws Exception {
		deliver("1", title, "pic=\"" + pic + "\" " + attributes);
		notice(app, title).contentIntent.send();
		app.step();
	}

	@Test
	public void noticesOpenWhatTheyName() throws Exception {
		int id = StandInServer.addApp("Pushed", "com.example.pushed", "Pushed App", "1.0", new byte[1500], false);
		StandInServer.addScreenshot(id, new byte[] { 1 });
		pic = "http://appwall.callservice.example/apps/" + id + "-1.png";
		AppDriver app = AppDriver.register("13800137301", "pw1234");

		tap(app, "Notice", "cmdType=\"0\" noticeTarget=\"Push body\" isNeedLogin=\"1\"");
		app.waitFor(PushActivity.class);
		assertEquals("Push body", app.text("tv_info"));

		tap(app, "Page", "cmdType=\"1\" noticeUri=\"http://android.callservice.example:8080/MobileInterface/GOTO?Page=Push\"");
		assertEquals("Push", app.waitFor(InnerWebActivity.class).getIntent().getData().getQueryParameter("Page"));

		tap(app, "Screen", "cmdType=\"5\" noticeUri=\"hk.com.misalin.QueryBalanceActivity\"");
		app.waitFor(QueryBalanceActivity.class);

		tap(app, "App", "cmdType=\"4\" appID=\"" + id + "\"");
		app.waitFor(AppInformationActivity.class);
		app.waitUntil(() -> app.screen().contains("Pushed App"), "the app's details");

		AppDriver.mountStorage();
		tap(app, "Download", "cmdType=\"6\" appID=\"" + id + "\" appName=\"Pushed App\" packageName=\"com.example.pushed\" "
				+ "noticeUri=\"http://appwall.callservice.example/apps/" + id + ".apk\"");
		app.waitUntil(() -> !app.external.isEmpty()
				&& "application/vnd.android.package-archive".equals(app.lastExternal().getType()),
				"the download handed to the installer");

		// A picture notice shows its banners; a hidden download (on wifi) goes to the installer unannounced.
		deliver("3", "Picture", "pic=\"" + pic + "\" bigBanner=\"" + pic + "\" smallBanner=\"" + pic + "\" cmdType=\"0\"");
		assertTrue(notice(app, "Picture").bigContentView != null);
		int hidden = StandInServer.addApp("Pushed", "com.example.hidden", "Hidden App", "1.0", new byte[1500], false);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		deliver("2", "Hidden", "appID=\"" + hidden + "\" appName=\"Hidden App\" packageName=\"com.example.hidden\" "
				+ "noticeUri=\"http://appwall.callservice.example/apps/" + hidden + ".apk\"");
		app.waitUntil(() -> app.external.size() == 2, "the hidden download handed to the installer");
		assertEquals("application/vnd.android.package-archive", app.external.get(1).getType());
	}
}

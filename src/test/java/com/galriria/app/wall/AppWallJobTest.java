package com.galriria.app.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.galriria.app.wall.refreshview.PullToRefreshListView;

import hk.com.misalin.AppDriver;
import hk.com.misalin.AppTestRunner;
import hk.com.misalin.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** The app wall: a signed-in user opens it from "我的" and browses, pages, searches and downloads apps. */
@RunWith(AppTestRunner.class)
public class AppWallJobTest {

	@Before
	public void twelveTools() {
		StandInServer.reset();
		for (int i = 0; i < 12; i++) {
			StandInServer.addApp("Tools", "com.example.tool" + i, "Tool " + i, "1.0", new byte[1000 + i], false);
		}
		StandInServer.addScreenshot(1, new byte[] { 1 });
		StandInServer.addScreenshot(1, new byte[] { 2 });
	}

	private static AppDriver openWall(String mobile) {
		AppDriver app = AppDriver.register(mobile, "pw1234");
		app.click("rb_personal").clickText("应用积分吧").waitFor(AppWallMainActivity.class);
		app.waitUntil(() -> app.screen().contains("Tools") && app.screen().contains("Tool 3"), "the home's apps");
		return app;
	}

	private static int rows(AppDriver app) {
		return ((PullToRefreshListView) app.view("lv_search")).getRefreshableView().getCount();
	}

	@Test
	public void browsePagesAndSearchesWithAndWithoutResults() {
		AppDriver app = openWall("13800137101");
		// A category's list comes ten at a time; a pull from its end loads the next page.
		app.click("tv_today_more").waitFor(ListActivity.class);
		app.waitUntil(() -> rows(app) == 10, "the first page");
		assertTrue(app.screen().contains("0次下载"));
		app.pull("lv_search", true).waitUntil(() -> rows(app) == 12, "the second page");
		app.pull("lv_search", true).waitUntil(() -> "没有更多内容了".equals(AppDriver.toast()), "the end");
		app.click("iv_back").waitFor(AppWallMainActivity.class);
		app.click("iv_menu").click("tv_menu_new").waitFor(RankingListActivity.class);
		app.waitUntil(() -> rows(app) == 10 && app.screen().indexOf("Tool 11") < app.screen().indexOf("Tool 9"), "newest first");
		app.click("iv_back").waitFor(AppWallMainActivity.class);
		app.click("tv_tab_type").waitFor(MoreTypeActivity.class);
		app.waitUntil(() -> app.screen().contains("Tools"), "the categories");
		app.clickText("Tools").waitFor(ListActivity.class);
		app.waitUntil(() -> rows(app) == 10, "the category's apps");
		app.click("iv_back").waitFor(MoreTypeActivity.class);
		app.click("iv_back").waitFor(AppWallMainActivity.class);
		app.type("et_search", "tool 1").click("iv_search").waitFor(SearchActivity.class);
		app.waitUntil(() -> rows(app) == 3, "Tool 1, 10 and 11");
		app.click("iv_back").waitFor(AppWallMainActivity.class);
		app.type("et_search", "").click("iv_search").waitFor(SearchActivity.class);
		app.waitUntil(() -> "没有找到相关应用：".equals(AppDriver.toast()), "no result");
		assertEquals(0, rows(app));
	}

	@Test
	public void anAppWithScreenshotsIsDownloadedAndInstalled() {
		AppDriver app = openWall("13800137103");
		app.clickText("Tool 0").waitFor(AppInformationActivity.class);
		ViewGroup shots = (ViewGroup) app.view("ll_srceenshot");
		app.waitUntil(() -> shots.getChildCount() == 2, "two screenshots");
		shots.getChildAt(1).findViewById(R.id.img).performClick();
		app.waitFor(DisplayScreenShotActivity.class);
		ViewPager pager = (ViewPager) app.view("pager");
		assertEquals(1, pager.getCurrentItem());
		pager.getChildAt(0).performClick();
		app.waitFor(AppInformationActivity.class);

		AppDriver.mountStorage();
		app.click("tv_install").waitUntil(() -> "安装".equals(app.text("tv_install")), "the download");
		app.waitUntil(() -> !app.external.isEmpty(), "the installer");
		assertEquals("application/vnd.android.package-archive", app.lastExternal().getType());
		app.waitUntil(() -> reported("Down", "com.example.tool0"), "the download report");
		AppDriver.install("com.example.tool0");
		app.waitUntil(() -> reported("Install", "com.example.tool0"), "the install report");
	}

	@Test
	public void withoutStorageNothingIsDownloaded() {
		AppDriver app = openWall("13800137104");
		app.clickText("Tool 2").waitFor(AppInformationActivity.class);
		app.waitUntil(() -> "下载".equals(app.text("tv_install")), "the details");
		app.click("tv_install").waitUntil(() -> "未检测到SD卡，无法下载".equals(AppDriver.toast()), "no storage");
		app.runFor(500);
		assertEquals("下载", app.text("tv_install"));
		assertTrue(!reported("Down", "com.example.tool2"));
	}

	/** The app reported this ("Down", "Install") for the package to the server. */
	public static boolean reported(String type, String packageName) {
		for (Map<String, String> r : StandInServer.reports()) {
			if (type.equals(r.get("StatisticsType")) && packageName.equals(r.get("PackageName"))) {
				return true;
			}
		}
		return false;
	}
}

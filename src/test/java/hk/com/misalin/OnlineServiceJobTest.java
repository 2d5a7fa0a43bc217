package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.galriria.app.wall.AppWallMainActivity;
import com.galriria.common.utils.IntentUtils;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Online service and feedback, the earning page and the app's web pages. */
@RunWith(AppTestRunner.class)
public class OnlineServiceJobTest {

	@Test
	public void feedbackReachesTheServerAndAnEmptyOneIsRefused() {
		AppDriver app = AppDriver.register("13800136030", "pw1234");
		app.click("rb_personal").clickText("应用积分吧").waitFor(AppWallMainActivity.class);
		app.click("tv_tab_other").waitFor(OnlineServiceActivity.class);
		int sent = StandInServer.requests("AddUserFeedback");
		app.click("submit_button");
		assertEquals("问题反馈的内容不能为空", app.text("tv_dialog_content"));
		app.click("btn_dialog_ok");
		assertEquals(sent, StandInServer.requests("AddUserFeedback"));

		app.type("et_feedback", "Calls from 13800136030 drop after a minute").type("et_contact_way", "qq 10001");
		app.click("submit_button");
		app.waitUntil(() -> app.screen().contains("问题提交成功"), "the feedback sent");
		Map<String, String> feedback = StandInServer.feedback().get(StandInServer.feedback().size() - 1);
		assertEquals("Calls from 13800136030 drop after a minute", feedback.get("Content"));
		assertEquals("qq 10001", feedback.get("Contact"));
	}

	@Test
	public void aReviewKeptOpenInTheMarketIsReportedAndPagesOpen() {
		AppDriver app = AppDriver.register("13800136031", "pw1234");
		app.click("rb_personal").clickText("积分兑话费").waitFor(InnerWebActivity.class);
		String page = shadowOf((WebView) app.view("webView")).getLastLoadedUrl();
		assertTrue(page, page.endsWith("/MobileInterface/GOTO?UserID=" + StandInServer.account("13800136031").get("UserID")
				+ "&SessionKey=" + StandInServer.account("13800136031").get("SessionKey") + "&Page=Exchange"));
		app.back().waitFor(MainActivity.class);

		// The phone has a market, and the user stays on its page for the review.
		Application context = RuntimeEnvironment.getApplication();
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "com.market.example";
		market.activityInfo.name = "com.market.example.Details";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(IntentUtils.getIntent(context), market);
		app.clickText("天天赚话费").waitFor(EarnMoneyActivity.class);
		app.click("ll_to_market");
		assertEquals("market://details?id=hk.com.misalin", app.lastExternal().getDataString());
		ActivityManager.RunningAppProcessInfo shown = new ActivityManager.RunningAppProcessInfo("com.market.example", 2, null);
		shown.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(shown));
		app.runFor(30000); // the app counts a review only when the market is still in front 30 s on
		app.waitUntil(() -> StandInServer.reports().stream().anyMatch(r -> "ReportEvaluation".equals(r.get("type"))
				&& "com.market.example".equals(r.get("MarketPackage"))
				&& StandInServer.account("13800136031").get("UserID").equals(r.get("UserID"))), "the review reported");
	}
}

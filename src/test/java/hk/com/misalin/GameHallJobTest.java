package hk.com.misalin;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.galriria.gamehall.GameHallInformationActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The game hall: its games and banner, one game's details, its download and the list of games played. */
@RunWith(AppTestRunner.class)
public class GameHallJobTest {

	@Test
	public void aGameFromTheBannerIsDownloadedInstalledAndKeptAsPlayed() {
		int game = StandInServer.addApp("Hall games", "com.example.game7", "Game Seven", "1.0", new byte[3000], true);
		StandInServer.addApp("Hall games", "com.example.game8", "Game Eight", "1.0", new byte[3000], true);
		StandInServer.addBanner(game, "");
		AppDriver app = AppDriver.register("13800137201", "pw1234");
		app.click("rb_personal").clickText("玩转游戏厅").waitFor(GameHallActivity.class);
		ViewGroup banner = (ViewGroup) app.view("mi_topad");
		app.waitUntil(() -> app.screen().contains("Game Eight") && banner.isShown() && banner.getChildCount() > 0,
				"the games and the banner");
		banner.getChildAt(0).performClick();
		app.waitFor(GameHallInformationActivity.class);
		app.waitUntil(() -> app.screen().contains("Game Seven"), "the game's details");

		AppDriver.mountStorage();
		app.click("gamehall_info_download").waitUntil(() -> "安装".equals(app.text("gamehall_info_download")), "the download");
		app.waitUntil(() -> !app.external.isEmpty(), "the installer");
		assertEquals("application/vnd.android.package-archive", app.lastExternal().getType());
		// 安装 in the hall's list opens the installer again, and starts no game that isn't installed yet
		app.clickText("返回").waitFor(GameHallActivity.class);
		app.external.clear();
		int toasts = ShadowToast.shownToastCount();
		app.clickText("安装");
		assertEquals("application/vnd.android.package-archive", app.lastExternal().getType());
		assertEquals("no toast 找不到该应用", toasts, ShadowToast.shownToastCount());
		AppDriver.install("com.example.game7");
		app.waitUntil(() -> ((ViewGroup) app.view("lineContainer")).getChildCount() == 1, "the game installed, as played");
		// The game hall keeps the game as played (FinalDb) and shows it on top when opened again.
		app.clickText("返回").waitFor(MainActivity.class);
		app.clickText("玩转游戏厅").waitFor(GameHallActivity.class);
		ViewGroup played = (ViewGroup) app.view("lineContainer");
		assertEquals(1, played.getChildCount());
		assertEquals("Game Seven", ((TextView) played.getChildAt(0).findViewById(R.id.name)).getText().toString());
	}
}

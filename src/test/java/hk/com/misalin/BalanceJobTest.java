package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** Balance: QueryBalanceActivity shows what the server holds for the account, and keeps it. */
@RunWith(AppTestRunner.class)
public class BalanceJobTest {

	@Test
	public void balanceAndIntegralComeFromTheServerAndAreKept() {
		AppDriver app = AppDriver.register("13800135201", "pw1234");
		StandInServer.setBalance("13800135201", 1234, 500);
		StandInServer.setIntegral("13800135201", 350);
		app.click("rb_personal").click("btn_query_balance").waitFor(QueryBalanceActivity.class);
		app.waitUntil(() -> "17.34".equals(app.text("tv_total_balance")), "the balance");
		assertEquals("12.34", app.text("tv_balance_benjin"));
		assertEquals("5.0", app.text("tv_balance_given"));
		app.waitUntil(() -> app.text("obtail_integral").contains("350"), "the integral");
		assertEquals("13800135201", app.text("tv_account"));

		assertEquals(1234, GlobalVariable.iUsableBalance);
		assertEquals(350, GlobalVariable.integral);
		ConfigService config = ConfigService.getConfigService();
		assertEquals(500, config.getInteger("GivenBalance"));
		assertEquals(350, config.getInteger("integral"));

		app.click("help_center").waitFor(RechargeTipActivity.class);
		assertTrue(app.screen().contains("充值"));
	}
}

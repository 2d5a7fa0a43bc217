package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unionpay.uppay.PayActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/** Combos: ComboActivity lists GetPackageList's combos; ordering one stays unpaid. */
@RunWith(AppTestRunner.class)
public class ComboJobTest {

	@After
	public void closeOrders() {
		StandInServer.setOrdersOpen(false);
	}

	@Test
	public void orderingACombo() {
		AppDriver app = AppDriver.register("13800135301", "pw1234");
		app.click("rb_personal").click("btn_buy_combo").waitFor(ComboActivity.class);
		app.waitUntil(() -> app.screen().contains("100 minutes of calls each month"), "the combos");
		app.clickText("30 minutes a month").waitFor(OrderComboActivity.class);
		assertEquals("30 minutes of calls each month", app.text("combo_desc"));
		assertEquals("10元", app.text("total_amount"));
		app.click("add_one");
		assertEquals("20元", app.text("total_amount"));

		app.click("union_card").click("pay_combo");
		app.waitUntil(() -> app.screen().contains("订单提交失败"), "the order refused");

		StandInServer.setOrdersOpen(true);
		int orders = StandInServer.orders().size();
		app.click("btn_dialog_ok").click("pay_combo");
		app.waitUntil(() -> app.started.get(app.started.size() - 1) instanceof PayActivity, "the UnionPay plugin");
		app.waitFor(OrderComboActivity.class);
		assertEquals("20元", app.text("total_amount"));
		Map<String, String> order = StandInServer.orders().get(orders);
		assertEquals("unionpay", order.get("channel"));
		assertEquals("P30", order.get("item"));
		assertEquals("unpaid", order.get("status"));

		app.click("alipay_web").click("pay_combo").waitFor(InnerWebActivity.class);
		assertTrue(app.current().getIntent().getDataString().contains("P30"));
	}
}

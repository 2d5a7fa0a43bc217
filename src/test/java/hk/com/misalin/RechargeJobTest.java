package hk.com.misalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import com.ffcs.inapppaylib.PayHelper;
import com.ffcs.inapppaylib.bean.response.PayResponse;
import com.unionpay.uppay.PayActivity;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Recharge: the amounts of GetRechargeAmount, a recharge card, and every way to pay, none of which is paid. */
@RunWith(AppTestRunner.class)
public class RechargeJobTest {

	@After
	public void closeOrders() {
		StandInServer.setOrdersOpen(false);
		PayHelper.setAnswer(PayHelper.WHAT_NOT_PAID, new PayResponse("-1", "未支付", null));
	}

	/** The recharge tab lists the amounts; an amount opens its ways to pay. */
	private static AppDriver rechargeType(String mobile) {
		AppDriver app = AppDriver.register(mobile, "pw1234");
		app.click("rb_message");
		app.waitUntil(() -> ((ViewGroup) app.view("linear_amount_container")).getChildCount() == 4, "the amounts");
		assertTrue(app.screen().contains("[tv_recharge_title] 100 yuan"));
		app.clickText("30 yuan").waitFor(RechargeTypeActivity.class);
		assertEquals("充值金额：30.0元", app.text("tv_recharge_amount"));
		return app;
	}

	@Test
	public void rechargeCardIsCheckedByTheAppThenByTheServer() {
		AppDriver app = rechargeType("13800135101");
		app.click("btn_morepay").click("btn_savecall_pay").waitFor(RechargeCardInputActivity.class);
		int recharges = StandInServer.requests("AccountRecharge");
		app.click("btn_recharge_submit");
		assertEquals("卡号不能为空", AppDriver.toast());
		app.type("et_rechargea_number", "100020003000").click("btn_recharge_submit");
		assertEquals("密码不能为空", AppDriver.toast());
		assertEquals(recharges, StandInServer.requests("AccountRecharge"));

		app.type("et_recharge_password", "12345678").click("btn_recharge_submit");
		app.waitUntil(() -> app.screen().contains("充值卡无效"), "the card refused");
		assertEquals("0", StandInServer.account("13800135101").get("UsableBalance"));
	}

	@Test
	public void onlinePaymentsReachTheirStandInsAndStayUnpaid() {
		AppDriver app = rechargeType("13800135102");
		app.click("btn_unionpay");
		app.waitUntil(() -> app.screen().contains("订单提交失败，请稍后再试"), "the order refused");

		StandInServer.setOrdersOpen(true);
		app.click("btn_dialog_ok").click("btn_unionpay");
		app.waitUntil(() -> app.started.get(app.started.size() - 1) instanceof PayActivity, "the UnionPay plugin");
		RechargeTypeActivity screen = app.waitFor(RechargeTypeActivity.class);
		assertEquals("充值金额：30.0元", app.text("tv_recharge_amount"));

		app.toastAfter(() -> app.click("btn_alipay").click("btn_alipay_client"), "支付未完成");
		app.toastAfter(() -> app.click("btn_weixinpay"), "支付未完成");
		assertEquals(screen, app.current());

		List<Map<String, String>> orders = StandInServer.orders();
		String userId = StandInServer.account("13800135102").get("UserID");
		int mine = 0;
		for (Map<String, String> order : orders) {
			if (order.get("UserID").equals(userId)) {
				mine++;
				assertEquals("unpaid", order.get("status"));
			}
		}
		assertEquals(3, mine);
		assertEquals("0", StandInServer.account("13800135102").get("UsableBalance"));
	}

	@Test
	public void phoneBillingReachesItsStandInsAndStaysUnpaid() {
		AppDriver app = AppDriver.register("13800135103", "pw1234");
		app.click("rb_message").click("iv_phone_payment").waitFor(MicroPaymentActivity.class);
		app.click("rl_cnnet").waitUntil(() -> app.screen().contains("[title] 10 yuan"), "the telecom amounts");
		app.toastAfter(() -> app.clickText("10 yuan"), "请求订单错误1");

		StandInServer.setOrdersOpen(true);
		int callBacks = StandInServer.requests("MobileTelecomCallBack");
		app.toastAfter(() -> app.clickText("10 yuan"), "订单获取成功,正在进入支付，请稍后");
		app.runFor(500);
		assertEquals(callBacks, StandInServer.requests("MobileTelecomCallBack"));

		// The app's own handling of a payment the telecom SDK reports made: it tells the server,
		// which can't confirm it, so the app keeps the order to report again.
		PayHelper.setAnswer(PayHelper.WHAT_PAID, new PayResponse("0", "", "T189-1"));
		app.clickText("10 yuan");
		app.waitUntil(() -> RuntimeEnvironment.getApplication()
				.getSharedPreferences("resubmit_telecom_order", Context.MODE_PRIVATE).contains("T189-1"),
				"the unconfirmed order kept");

		app.clickText("返回").click("iv_phone_payment").waitFor(MicroPaymentActivity.class);
		app.click("rl_cmcc").waitUntil(() -> app.screen().contains("[title] 10 yuan"), "the MM amounts");
		int orders = StandInServer.orders().size();
		app.clickText("10 yuan");
		app.waitUntil(() -> StandInServer.orders().size() == orders + 1, "the MM order");
		assertEquals("mm", StandInServer.orders().get(orders).get("channel"));
		StandInServer.setOrdersOpen(false);
		app.toastAfter(() -> app.clickText("10 yuan"), "服务器发生了意外的错误，请稍后重试");
		assertEquals("0", StandInServer.account("13800135103").get("UsableBalance"));
	}
}

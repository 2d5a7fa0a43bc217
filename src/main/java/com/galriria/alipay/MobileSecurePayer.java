package com.galriria.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.SecurePayService;
import com.galriria.common.utils.LogUtil;

/**
 * 调用支付宝安全支付服务完成支付
 */
public class MobileSecurePayer {

	/**
	 * Shared by every payer, so a second payment cannot start while one is waiting for its answer.
	 */
	private static boolean mbPaying = false;

	/**
	 * Hands the order to the secure pay service on a worker thread. Its answer string is posted to
	 * callback as message what. Returns false, starting nothing, while another payment is going on.
	 *
	 * @param strOrderInfo 完整的订单信息(含sign和sign_type)
	 * @param callback     接收支付结果的Handler
	 * @param what         结果消息的what
	 * @param activity     发起支付的Activity
	 */
	public boolean pay(final String strOrderInfo, final Handler callback, final int what, final Activity activity) {
		synchronized (MobileSecurePayer.class) {
			if (mbPaying) {
				return false;
			}
			mbPaying = true;
		}
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					result = SecurePayService.pay(activity, strOrderInfo);
					LogUtil.i("支付宝返回：" + result);
				} finally {
					synchronized (MobileSecurePayer.class) {
						mbPaying = false;
					}
				}
				Message msg = callback.obtainMessage(what, result);
				callback.sendMessage(msg);
			}
		}.start();
		return true;
	}
}

/*
 * Stand-in for the China Mobile MM billing SDK. It is a billing service that pays nothing:
 * initialising finishes at once, and every order finishes unpaid (onBillingFinish with
 * BILL_NOT_PAID and no result), both told on the main thread.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {

	private static final int INIT_OK = 0;
	private static final int BILL_NOT_PAID = -1;

	private static final Purchase INSTANCE = new Purchase();

	public static Purchase getInstance() {
		return INSTANCE;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, final OnPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void order(Context context, String payCode, int quantity, String tradeId, boolean needInput,
			final OnPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(BILL_NOT_PAID, null);
			}
		});
	}
}

/*
 * Runs an MM payment as an AsyncTask: it shows a progress dialog, asks the server in the
 * background to create an order, and on the UI side hands the returned app ID, app key and order
 * number to the Purchase SDK. The order step is chained through callbacks. initMMpay calls
 * purchase.init with a listener, the listener's onInitFinish waits 500 ms on a new thread and
 * posts message 1, and the handler then calls purchase.order with the stored payCode and quantity.
 * The purchase and mmOnpurchase fields are set in initMMpay and read later by the handler, so an
 * order is placed only after init reports back.
 */
package com.galriria.rmi;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @Title: 请求MM(移动基地)支付。
 */
public class MobileMarketTask extends
		AsyncTask<Object, MobileMarketTask.MobileMarketBean, MobileMarketTask.MobileMarketBean> {

	/**
	 * MM支付Url
	 */
	private String mobileMarketPayUrl = "/MobileInterface/MobileMarketOrderSubmit";
	/**
	 * 商品名称
	 */
	private String item;
	/**
	 * 商品数量
	 */
	private int quantity;
	/**
	 * 运行上下文
	 */
	private Context context;
	/**
	 * 支付类型
	 */
	private int payType;
	/**
	 * 支付金额
	 */
	private int amount;
	/**
	 * 计费代码
	 */
	private String payCode;

	/**
	 * Set in initMMpay and passed again to purchase.order, so one listener object serves both the
	 * init and the order calls.
	 */
	private MMOnpurchaseListener mmOnpurchase;
	private Purchase purchase;
	private ProgressDialog dialog = null;

	/**
	 * @param item
	 *            商品名称
	 * @param quantity
	 *            商品数量
	 * @param context
	 *            运行上下文
	 * @param payType
	 *            支付类型
	 * @param amount
	 *            支付金额
	 * @param payCode
	 *            计费代码
	 */
	public MobileMarketTask(String item, int quantity, Context context,
			int payType, double amount, String payCode) {
		this.item = item;
		this.quantity = quantity;
		this.context = context;
		this.payType = payType;
		// The amount is truncated toward zero, so 9.99 becomes 9 before it is sent.
		this.amount = (int) amount;
		this.payCode = payCode;
	}

	/**
	 * 开始运行，显示提示框
	 */
	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("请稍后……");
		dialog.show();
	}


	/**
	 * Built with the no-argument Handler constructor, so handleMessage runs on the looper of the
	 * thread that constructs this task; message 1 carries the order number in obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String oderNumber = (String) msg.obj;
				purchase.order(context, payCode, quantity, oderNumber, false,
						mmOnpurchase);
				break;

			default:
				break;
			}
		}
	};

	
	@Override
	protected MobileMarketBean doInBackground(Object... params) {
	
		MobileMarketBean mmBean = null ;
		
		// Without a payCode no request is made, and onPostExecute shows the error toast.
		if (payCode == null) {
			LogUtil.i("payCode为空");
			return null;
		}

		String url = GlobalVariable.getServerUrl(context)
				+ mobileMarketPayUrl;
		try {

			// 获取json对象
			JSONObject jsonObject = HttpUtils.getBaseJsonObject();

			// Quantity, PayType and Amount are sent as strings; the execute parameters are not
			// used.
			jsonObject.put("Mobile", GlobalVariable.Mobile);
			jsonObject.put("ItemName", item);
			jsonObject.put("Quantity", quantity + "");
			jsonObject.put("PayType", payType + "");
			jsonObject.put("Amount", amount + "");
			// 获取http实体
			HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,
					jsonObject, url);
			// 解析返回值
			InputStream is = HttpUtils
					.getPlaintextInputStreamFromHttpEntity(httpEntity);
			// parserXML returns null unless the reply's result code is 0; a non-numeric code
			// throws NumberFormatException there, which the catch below absorbs, leaving the
			// return value null.
			mmBean = parserXML(is);
			if (mmBean == null) {
				return null;
			}
			String appID = mmBean.getAppID();
			String appkey = mmBean.getAppkey();
			// initMMpay needs both credentials, so a reply missing either one is treated the same
			// as a failure.
			if (StringUtil.isEmpty(appkey) || StringUtil.isEmpty(appID)) {
				mmBean = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mmBean;
	}

	@Override
	protected void onPostExecute(MobileMarketBean mmBean) {
		// 隐藏提示框
		dialog.dismiss();
		// A null bean covers every failure path in doInBackground: a missing payCode, a request or
		// parse exception, a non-zero code, or missing credentials.
		if (mmBean == null) {
			ToastUtil.show(context, "服务器发生了意外的错误，请稍后重试", Gravity.BOTTOM);
		}else {
			String orderNo = mmBean.getOrderNo();
			String appID = mmBean.getAppID();
			String appKey = mmBean.getAppkey();
			initMMpay(orderNo, appID, appKey);
			LogUtil.i("MM支付的结果：" + mmBean.toString());
		}
	}

	public class MobileMarketBean {

		private String code;
		private String appkey;
		private String appID;
		private String orderNo;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getAppkey() {
			return appkey;
		}

		public void setAppkey(String appkey) {
			this.appkey = appkey;
		}

		public String getAppID() {
			return appID;
		}

		public void setAppID(String appID) {
			this.appID = appID;
		}

		public String getOrderNo() {
			return orderNo;
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		@Override
		public String toString() {
			return "MobileMarketBean [code=" + code + ", appkey=" + appkey
					+ ", appID=" + appID + ", orderNo=" + orderNo + "]";
		}

	}

	/**
	 * 解析返回值
	 * 
	 * @param is
	 * @return
	 */
	private MobileMarketBean parserXML(InputStream is) {
		
		// A bean is created only when the result tag's first attribute is 0, and the later appkey,
		// appID and orderNo tags are written into that bean.
		MobileMarketBean mmBean = null;
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory
					.newInstance();

			XmlPullParser pullParser = parserFactory.newPullParser();

			pullParser.setInput(is, "utf-8");
			int event = pullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					try {
						if ("result".equals(pullParser.getName())) {
							// The attribute is read by position, not by name, so the code must be
							// the first attribute on result.
							String code = pullParser.getAttributeValue(0);
							if (Integer.valueOf(code) != 0) {
								// This break leaves only the switch; parsing continues with no
								// bean created.
								break;
							}
							mmBean = new MobileMarketBean();
						} else if ("appkey".equals(pullParser.getName())) {
							// nextText moves the parser to the element's end tag, so the next()
							// call below continues after it.
							String appkey = pullParser.nextText();
							mmBean.setAppkey(appkey);
						} else if ("appID".equals(pullParser.getName())) {
							String appID = pullParser.nextText();
							mmBean.setAppID(appID);
						} else if ("orderNo".equals(pullParser.getName())) {
							String orderNo = pullParser.nextText();
							mmBean.setOrderNo(orderNo);
						} 
					} catch (XmlPullParserException e) {
						// A parse or read error inside a tag returns whatever was collected so
						// far.
						return mmBean;
					} catch (IOException e) {
						return mmBean;
                    }


					break;
				default:
					break;
				}
				event = pullParser.next();
			}

		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}
		return mmBean;
	}

	
	/**
	 * Registers the app ID and key with the shared Purchase instance and starts its init; the
	 * order itself is placed later, from onInitFinish through the handler.
	 */
	private void initMMpay(String oderNumber, String appID, String appKey) {
		mmOnpurchase = new MMOnpurchaseListener(oderNumber);
		purchase = Purchase.getInstance();
		purchase.setAppInfo(appID, appKey);

		purchase.init(context, mmOnpurchase);
	}

	/**
	 * MM支付回调方法
	 *
	 */
	class MMOnpurchaseListener implements OnPurchaseListener {
		String orderNumber = null;

		public MMOnpurchaseListener(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		@Override
		public void onInitFinish(int arg0) {
			// The 500 ms wait runs on a separate thread so this callback returns at once; the
			// handler then calls purchase.order on its own thread.
			new Thread(){
				@Override
				public void run() {
					try {
						sleep(500);
						Message msg = new Message();
						msg.obj = orderNumber;
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
			

		}

		/**
		 * The billing result and the other SDK events are ignored here.
		 */
		@Override
		public void onBillingFinish(int arg0, HashMap arg1) {

		}

		@Override
		public void onQueryFinish(int arg0, HashMap arg1) {

		}

		@Override
		public void onUnsubscribeFinish(int arg0) {

		}

		@Override
		public void onBeforeApply() {

		}

		@Override
		public void onAfterApply() {

		}

		@Override
		public void onBeforeDownload() {

		}

		@Override
		public void onAfterDownload() {

		}

	}

}

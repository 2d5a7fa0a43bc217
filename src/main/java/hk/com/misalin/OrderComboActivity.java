/*
 * Runs a combo purchase screen: it reads the item, unit price, title and description from the
 * launch extras, lets the user set a quantity and pick one payment option, then starts the flow
 * for that option. Each payment path runs an AsyncTask that creates an order on the server and
 * then hands off to the Alipay client, the UnionPay plugin, WeChat, a mobile market task or an
 * in-app web page. The quantity controls update comboCount and money, and the tasks read those
 * fields. The selected state of the option views decides which flow the pay button starts. An
 * Alipay result that passes its checks, or a returned "xml" extra whose parsed code is "0000",
 * opens ComboActivity and closes this screen.
 */
package hk.com.misalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ffcs.inapppaylib.PayHelper;
import com.ffcs.inapppaylib.bean.response.PayResponse;
import com.galriria.alipay.MobileSecurePayHelper;
import com.galriria.alipay.MobileSecurePayer;
import com.galriria.alipay.ResultChecker;
import com.galriria.common.ui.MessageDialog;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.UnionpayXmlParser;
import com.galriria.helper.WebNavigator;
import com.galriria.rmi.AlipayOrderRSATrade;
import com.galriria.rmi.MobileMarketTask;
import com.galriria.rmi.MobileTelecomSubmit;
import com.galriria.rmi.SubmitTelecomOrder;
import com.galriria.rmi.UnionpayStandardOrderSubmit;
import com.galriria.rmi.bean.MobileTelecomSubmitResp;
import com.galriria.rmi.bean.PayChannel;
import com.galriria.wx.WXPayProcess;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OrderComboActivity extends CommonActivity{
	private String item;//套餐项
	/**
	 * Unit price read from the extras, or -1 when the "amount" key is absent.
	 */
	private int amount;//单价
	/**
	 * Total price: unit price times quantity, recomputed by the text watcher on etNumber; the
	 * Alipay and UnionPay tasks submit this value.
	 */
	private int money; // 总价
	/**
	 * Starts at 1; the minus button never takes it below 1.
	 */
	private int comboCount = 1;// 套餐数量
	/**
	 * Shared static list that is only read in this class; initData uses each entry's name to show
	 * the matching option, so it must be filled before the activity is created.
	 */
	public static List<PayChannel> payChannels = new ArrayList<PayChannel>(); // 支持的支付渠道的列表
	private TextView addOne;// + 1
	private TextView minusOne;// -1 
	private EditText etNumber; // 购买数量文本输入框
	private LinearLayout ll_container;
	private TextView tvAmount; // 合计的总金额
	// 支付宝客户端支付
	private RelativeLayout tvAlipayClient;
	private final String ALIPAY_CLIENT = "alipay_client"; 
	// 支付宝网页支付
	private RelativeLayout tvAlipayWeb;
	private final String ALIPAY_WAP = "alipay_wap";
	private RelativeLayout tvUnionCard; // 银联卡支付
	private final String UNIONPAY = "unionpay"; 
	private RelativeLayout mobileMarket;//商城支付
	private RelativeLayout wechat_pay;   //微信支付
	private RelativeLayout telecom_pay;
	private TextView tvTitle; // 套餐主题
	private TextView tvDesc; // 套餐描述
	private TextView payCombo;  //支付按钮
	/**
	 * Static, so it keeps the extras from an earlier launch; a relaunch carrying an "xml" extra
	 * reads item, amount, title and desc from this earlier bundle.
	 */
	private static Bundle xmlData;
	private MobileMarketTask task;
	private SubmitOrderToServiceTask orderToServiceTask;
	private Tel189PayTask pay189PayTask;
	private PayHelper payHelper;//189支付工具类
	/**
	 * Passed unchanged to MobileMarketTask and to the 189 payment path.
	 */
	private String payCode;
	/**
	 * Activity reference used by the tasks and by the inner Tel189PayTask for dialogs, toasts and
	 * preferences.
	 */
	private  Context context = this;
	/**
	 * Sent as the string "1" to the Alipay and WeChat order requests.
	 */
	private int payType = 1;
	private WXPayProcess wxPayProcess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_combo);
		initView();
		// An exception from initData is only printed, so the listeners in initListener are still
		// attached.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initListener();
	}
	
	public void initView() {
		tvAlipayClient = (RelativeLayout) findViewById(R.id.alipay_client);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		etNumber = (EditText) findViewById(R.id.month_number);
		tvAmount = (TextView) findViewById(R.id.total_amount);
		tvAlipayWeb = (RelativeLayout) findViewById(R.id.alipay_web);
		tvUnionCard = (RelativeLayout) findViewById(R.id.union_card);
		tvDesc = (TextView) findViewById(R.id.combo_desc);
		tvTitle = (TextView) findViewById(R.id.combo_title);
		addOne = (TextView) findViewById(R.id.add_one);
		minusOne = (TextView) findViewById(R.id.minus_one);
		payCombo = (TextView) findViewById(R.id.pay_combo);
		mobileMarket = (RelativeLayout) findViewById(R.id.mobile_market);
		wechat_pay = (RelativeLayout) findViewById(R.id.wechat_pay);
		telecom_pay = (RelativeLayout) findViewById(R.id.telecom_pay);
	}

	public void initData() throws IOException, SAXException, ParserConfigurationException {
		Bundle data = getIntent().getExtras();
		// A launch carrying an "xml" extra is treated as a returned payment result; any other
		// launch stores its extras as the order data.
		if (data != null && data.getString("xml") != null) {
			String response = data.getString("xml");

			UnionpayXmlParser parser = new UnionpayXmlParser();
			String respCode = parser
					.parse(new InputSource(new StringReader(response)));
			// When the parsed code matches, the order is done; the code below still runs on the
			// stored bundle before the activity finishes.
			if ("0000".equals(respCode)) {
				this.startActivity(new Intent(OrderComboActivity.this,
						ComboActivity.class));
				finish();
			}
		} else {
			xmlData = data;
		}
		item = xmlData.getString("item");
		amount = xmlData.getInt("amount", -1);
		money = amount;
		String title = xmlData.getString("title");
		String desc = xmlData.getString("desc");
		tvAmount.setText(String.valueOf(amount) + "元");
		
		// 开发环境保留第二个支付方式，其余先隐藏
		for (int i = 0; i < ll_container.getChildCount(); i++) {
			if (!GlobalVariable.RELEASE && i == 1) {
				continue;
			}else{
				ll_container.getChildAt(i).setVisibility(View.GONE);
			}
		}
		// 根据支付渠道显示支付方式
		for (PayChannel payChannel : payChannels) {
			if (UNIONPAY.equalsIgnoreCase(payChannel.name)) {
				tvUnionCard.setVisibility(View.VISIBLE);
			} else if (ALIPAY_CLIENT.equals(payChannel.name)) {
				tvAlipayClient.setVisibility(View.VISIBLE);
			} else if (ALIPAY_WAP.equalsIgnoreCase(payChannel.name)) {
				tvAlipayWeb.setVisibility(View.VISIBLE);
			}
		}
		// 默认选中第一个可见的支付方式
		for(int i = 0;i<ll_container.getChildCount();i++){
			if(ll_container.getChildAt(i).getVisibility() == View.VISIBLE){
				ll_container.getChildAt(i).setSelected(true);
				break;
			}
		}

		tvTitle.setText(title);
		tvDesc.setText(desc);
		addOne.setOnClickListener(onClickListener);
		minusOne.setOnClickListener(onClickListener);
		tvAlipayClient.setOnClickListener(onClickListener);
		tvAlipayWeb.setOnClickListener(onClickListener);
		tvUnionCard.setOnClickListener(onClickListener);
		mobileMarket.setOnClickListener(onClickListener);
		wechat_pay.setOnClickListener(onClickListener);
		telecom_pay.setOnClickListener(onClickListener);
	}

	public void initListener() {
		etNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A text that Tools.stringToInt turns into 0 only shows a toast, so comboCount and
				// money keep their last values. For example, with amount 30, typing "3" sets
				// comboCount to 3 and shows "90元".
				if(Tools.stringToInt(s.toString()) == 0){
					ToastUtil.show(OrderComboActivity.this,"输入的数字必须大于0");
				}else{
					comboCount = Tools.stringToInt(s.toString());
					money = Tools.stringToInt(s.toString()) * amount;
					tvAmount.setText(String.valueOf(money) + "元");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Checks the selection in a fixed order. A selection not matched by the first four tests,
		// including Alipay web, telecom or none, opens the web payment page.
		payCombo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tvUnionCard.isSelected()) { // 银联卡支付
					UnionPayRecharge task = new UnionPayRecharge();
					task.execute();
				} else if (tvAlipayClient.isSelected()) {
					buyComboByAlipayClient();
					
				} else if (mobileMarket.isSelected()) {
					// A new MobileMarketTask is stored in the field so onDestroy can cancel it.
					task = new MobileMarketTask(item, comboCount, context,
							1, amount, payCode);
					LogUtil.i("payCode:"+payCode);
					task.execute();
				}else if(wechat_pay.isSelected()){
					// GlobalVariable.api is cleared before the check, so it holds an instance only
					// after the installed WeChat version passes the test.
					if(!NetworkUtil.isNetworkAvailable()){
						ToastUtil.show(context, R.string.net_not_available);
					}else{
						//微信支付
						GlobalVariable.api = null;
						//创建微信平台api
						IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID",true);
						//将appId注册至微信平台
						api.registerApp("YOUR_WX_APP_ID");
						//获取当前微信版本
						int wxSdkVersion = api.getWXAppSupportAPI();
						// A value of zero or below shows "not installed"; a value up to the fixed
						// threshold shows "version too low". Only a higher value stores the api
						// and starts the order task.
						if (wxSdkVersion <= 0) {
							//验证失败，用户未安装微信
						    Toast.makeText(context, "未安装微信应用", Toast.LENGTH_SHORT).show();
						}else if(wxSdkVersion > 0 && wxSdkVersion <= 570425345) {
							 //验证失败，版本过低，不支持
						    Toast.makeText(context, "微信版本过低，不支持支付", Toast.LENGTH_SHORT).show();
						}else{
							//验证成功，保存api供支付使用
							GlobalVariable.api = api;
							//异步任务 请求订单
							wxPayProcess = new WXPayProcess(context,amount,comboCount,payType+"",item);
							// Kept in a field so onDestroy can cancel it; it receives the unit
							// amount and the count, not the precomputed total.
							wxPayProcess.execute();
						}
					}
				} else {
					// The URL is built from the unit amount and the count, and the page opens in
					// InnerWebActivity.
					Uri uri = Uri.parse(WebNavigator.getPackageAliPayUrl(item,
							String.valueOf(amount), comboCount));
					LogUtil.i(uri.toString());
					Intent intent = new Intent(OrderComboActivity.this,
							InnerWebActivity.class);
					intent.setData(uri);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * When detectMobile_sp returns false, nothing else happens here.
	 */
	public void buyComboByAlipayClient() {

		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {
			AlipayRecharge task = new AlipayRecharge();
			task.execute();
		}
	}

	/**
	 * The plus and minus cases only rewrite etNumber, and the text watcher then recomputes money
	 * and the total label. Each option case selects its own view and clears the other five, so at
	 * most one option is selected after a click.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_one:
				comboCount++;
				etNumber.setText(String.valueOf(comboCount));
				break;
			case R.id.minus_one:
				// Keeps comboCount at 1 or more through this button.
				if (comboCount == 1) {
					ToastUtil.show(OrderComboActivity.this,"输入的数字必须大于0");
				} else {
					comboCount--;
					etNumber.setText(String.valueOf(comboCount));
				}
				break;
			case R.id.mobile_market:
				mobileMarket.setSelected(true);
				tvAlipayWeb.setSelected(false);
				tvAlipayClient.setSelected(false);
				tvUnionCard.setSelected(false);
				telecom_pay.setSelected(false);
				wechat_pay.setSelected(false);
				break;
			case R.id.telecom_pay:
				mobileMarket.setSelected(false);
				tvAlipayWeb.setSelected(false);
				tvAlipayClient.setSelected(false);
				tvUnionCard.setSelected(false);
				wechat_pay.setSelected(false);
				telecom_pay.setSelected(true);
				break;
			case R.id.union_card:
				mobileMarket.setSelected(false);
				tvUnionCard.setSelected(true);
				tvAlipayClient.setSelected(false);
				tvAlipayWeb.setSelected(false);
				wechat_pay.setSelected(false);
				telecom_pay.setSelected(false);
				break;
			case R.id.alipay_client:
				mobileMarket.setSelected(false);
				tvAlipayClient.setSelected(true);
				tvUnionCard.setSelected(false);
				tvAlipayWeb.setSelected(false);
				telecom_pay.setSelected(false);
				wechat_pay.setSelected(false);
				break;
			case R.id.alipay_web:
				mobileMarket.setSelected(false);
				tvAlipayWeb.setSelected(true);
				tvAlipayClient.setSelected(false);
				tvUnionCard.setSelected(false);
				telecom_pay.setSelected(false);
				wechat_pay.setSelected(false);
				break;
			case R.id.wechat_pay:
				mobileMarket.setSelected(false);
				tvAlipayWeb.setSelected(false);
				tvAlipayClient.setSelected(false);
				tvUnionCard.setSelected(false);
				telecom_pay.setSelected(false);
				wechat_pay.setSelected(true);
				break;
			}
		}
	};

	/*
	 * 支付宝支付结果处理
	 */
	private Handler mHandler = new Handler() {
		// Handles the Alipay client result sent with what == 1 from AlipayRecharge; other values
		// are ignored.
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: { // 支付结果
					try {
						// Takes the text between "resultStatus={" and "};memo=". Because the start
						// index is found for "resultStatus=" and then moved by the length of
						// "resultStatus={", the opening brace is skipped: "resultStatus={X};memo="
						// gives "X".
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						
						// Takes the value between success=" and "&sign_type=, so the quotes are
						// dropped.
						String success = "success=\"";
						int start = strRet.indexOf("success=");
						start += success.length();
						int end = strRet.indexOf("\"&sign_type=");
						success = strRet.substring(start, end);
						
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();
						// Success needs all three conditions: checkSign returns 2, success is
						// "true" (any case) and the status is exactly "9000".
						if(retVal == 2&&success.equalsIgnoreCase("true")&&"9000".equals(tradeStatus)){
							startActivity(new Intent(OrderComboActivity.this,ComboActivity.class));
							OrderComboActivity.this.finish();
						}
						break;

					} catch (Exception e) {
						// If either marker is missing, substring throws, and the result is dropped
						// with no message.
						break;
					}
				}
				default:
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Creates an RSA-signed Alipay order on a background thread, then passes the signed order
	 * string to the Alipay client on the UI thread.
	 */
	class AlipayRecharge extends AsyncTask<String, String, Bitmap> {
		private ProgressDialog waitDlg;
		private AlipayOrderRSATrade remote;
		private Boolean iRet;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDlg = Tools.showProgress(OrderComboActivity.this, null,
					"正在提交请求，请稍候...", false, true);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			remote = new AlipayOrderRSATrade(OrderComboActivity.this);
			// Submits the total price, the pay type and the count as strings; iRet holds the
			// boolean result for onPostExecute.
			iRet = remote.doSubmit(money, payType + "",
					item + "", comboCount + "");
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Tools.closeProgress(waitDlg);
			// Proceeds only when the submit call returned true and the result code is 0; otherwise
			// a failure dialog is shown.
			if (iRet && remote.getResult().iCode == 0) {
				// 获取orderInfo
				String sign = remote.getResult().sign;
				String orderInfo = remote.getResult().content;
				try {
					// Builds orderInfo&sign="<sign>"&sign_type="RSA" from the server's content and
					// signature.
					String getSignType = "sign_type=\"RSA\"";// 仅支持方式为RSA
					// 完整的orderInfo
					String info = orderInfo + "&sign=" + "\"" + sign + "\""
							+ "&" + getSignType;
					Log.v("orderInfo:", info);
					// 调起支付宝客户端支付
					MobileSecurePayer msp = new MobileSecurePayer();
					// The result arrives later in mHandler with what == 1.
					boolean bRet = msp.pay(info, mHandler,
							1, OrderComboActivity.this);
					if (bRet) {
						Tools.closeProgress(waitDlg);
					}
				} catch (Exception e) {
					Toast.makeText(OrderComboActivity.this,
							R.string.remote_call_failed, Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				MessageDialog msgDialog = new MessageDialog(
						OrderComboActivity.this, "提交订单失败", "");
				msgDialog.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	
	/**
	 * Creates a UnionPay order on a background thread and, on success, starts the UnionPay plugin
	 * with the returned TN.
	 */
	class UnionPayRecharge extends AsyncTask<String, String, Bitmap> {
		private ProgressDialog waitDlg;
		private UnionpayStandardOrderSubmit remote;
		private Boolean iRet;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDlg = Tools.showProgress(OrderComboActivity.this, null,
					"正在提交请求，请稍候...", false, true);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			remote = new UnionpayStandardOrderSubmit(OrderComboActivity.this);
			// Sends the total price, the item and the count; the other arguments are fixed.
			iRet = remote.doSubmit(money,0,null,1, item, comboCount + "");
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Tools.closeProgress(waitDlg);
			if (iRet && remote.getResult().iCode == 0) {
				// 获取银联订单TN号
				String TN = remote.getResult().iTN;
				// Passes the server's TN and the fixed mode string "00"; a failed submit or a
				// nonzero code shows a dialog instead.
				UPPayAssistEx.startPayByJAR(OrderComboActivity.this,
						PayActivity.class, null, null, TN, "00");
			} else {
				MessageDialog msgDialog = new MessageDialog(
						OrderComboActivity.this, "订单提交失败", "");
				msgDialog.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}


	/**
	 * Cancels the market and WeChat tasks when they were created, so they do not outlive the
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
		if(wxPayProcess != null)wxPayProcess.cancel(true);
	}
	
	/**
	 * Reports a carrier order number with this app's order number to the server; a nonzero result
	 * is logged and kept for a later retry.
	 */
	class SubmitOrderToServiceTask extends AsyncTask<Integer, Integer, Integer>{
		String orderNo;
		String telecomOrder;
		
		public SubmitOrderToServiceTask(String orderNo, String telecomOrder) {
			super();
			this.orderNo = orderNo;
			this.telecomOrder = telecomOrder;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			SubmitTelecomOrder submitTelecomOrder = new SubmitTelecomOrder(OrderComboActivity.this.context);
			return submitTelecomOrder.doSumbmit(orderNo, telecomOrder);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result == 0){
				LogUtil.i("上报成功订单"+telecomOrder+"  我们服务器产生的订单："+orderNo);
			}else{
				LogUtil.i("上报订单失败"+telecomOrder+"  我们服务器产生的订单："+orderNo);
				// 上报失败的订单保存下来，以便重新提交
				context.getSharedPreferences("resubmit_telecom_order", MODE_PRIVATE)
				.edit().putString(telecomOrder, orderNo + "01").commit();
			}
		}
		
	}
	/**
	 * Set by Tel189PayTask when the server returns an order, and read by that task's handler when
	 * it reports the carrier order.
	 */
	private String orderNo = null;
	/**
	 * Runs the 189 carrier flow: it requests an order and payment credentials from the server,
	 * starts PayHelper, and on a success callback reports the carrier order through
	 * SubmitOrderToServiceTask.
	 */
	private class Tel189PayTask extends AsyncTask<Boolean, Boolean, Boolean> {
		ProgressDialog dialog;
		MobileTelecomSubmit mobileTelecomSubmit;
		int amount;
		String payCode;

		/**
		 * Shows the progress dialog in the constructor, so an instance must be built on the UI
		 * thread; onPostExecute dismisses the dialog.
		 */
		public Tel189PayTask(int amount,String payCode) {
			this.amount = amount;
			this.payCode = payCode;
			dialog = new ProgressDialog(context);
			dialog.setTitle("请稍后");
			dialog.setMessage("正在请求订单");
			dialog.show();
			
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			mobileTelecomSubmit = new MobileTelecomSubmit(context);
			// Uses this task's own amount field, which hides the activity's amount, and sends the
			// global user ID and the current count.
			return mobileTelecomSubmit.doSubmit(String.valueOf(amount), 1,
					String.valueOf(GlobalVariable.UserID), comboCount,item);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// Three failure cases each show a toast: a false submit result, a null response and a
			// nonzero response code. Only code 0 saves orderNo and starts payment.
			if (result) {
				MobileTelecomSubmitResp resp = mobileTelecomSubmit.getResp();
				if (resp == null) {
					ToastUtil.show(context, "服务器相应数据错误", Gravity.BOTTOM);
				} else {
					if (resp.code == 0) {
						LogUtil.i("载入的支付信息appID:"+resp.appID+"\tpayCode:"+payCode);
						orderNo = resp.orderNo;
						do189Pay(OrderComboActivity.this, resp.appID, resp.appSecret, payCode);
					} else {
						ToastUtil.show(context, "请求订单错误" + resp.code);
					}
				}
			} else {
				ToastUtil.show(context, "网络连接失败，请检查后重试", Gravity.BOTTOM);
			}
		}

		/**
		 * 189支付
		 * 
		 * @param activity
		 *            当前activity
		 * @param appID
		 *            支付应用ID
		 * @param appSecret
		 *            支付校验秘钥
		 * @param payCode
		 *            计费代码
		 */
		private void do189Pay(final Activity activity, String appID,
				String appSecret, String payCode) {
			// PayHelper.getInstance returns a shared helper, which is set up with this order's
			// credentials before pay is called.
			payHelper = PayHelper.getInstance(context);
			payHelper.init(appID, appSecret);
			payHelper.pay(activity, payCode,
					handler);
			LogUtil.i("appID:"+appID);
		}
		
		/**
		 * Handles PayHelper callbacks. Only what == 292 starts the server report, pairing the
		 * saved orderNo with the order number from the response. 293 and 294 only log the response
		 * code and message, and other values are ignored.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				PayResponse payResp = (PayResponse) msg.obj;
				switch (msg.what) {
				case 292:
					LogUtil.i("返回码：" + payResp.getRes_code() + "，描述："
							+ payResp.getRes_message());
					//上传订单到服务器
					orderToServiceTask = new SubmitOrderToServiceTask(
							orderNo,payResp.getOrder_no());
					orderToServiceTask.execute();
					break;
				case 293:
					LogUtil.i("返回码：" + payResp.getRes_code() + "，描述："
							+ payResp.getRes_message());
					break;

				case 294:
					LogUtil.i("返回码：" + payResp.getRes_code() + "，描述："
							+ payResp.getRes_message());
					break;
				}
			}
		};
	}
}

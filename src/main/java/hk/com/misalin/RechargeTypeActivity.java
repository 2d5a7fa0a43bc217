/*
 * Lets the user pick how to pay a recharge amount passed in the launching intent, showing only the
 * channels listed in the shared static payChannels list. initView binds the views and reveals the
 * Alipay, Tenpay and UnionPay rows, initData fills in the amount and labels, and doClick sends
 * each button to an in-app web page, a card-input screen or a background order task. The Alipay
 * and UnionPay tasks submit an order off the main thread, then hand the server's result to the
 * matching payment SDK; Alipay's outcome comes back through mAlipayHandler. A result code of 10,
 * whether from a child screen or a confirmed Alipay payment, is passed up and closes this screen.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galriria.alipay.MobileSecurePayHelper;
import com.galriria.alipay.MobileSecurePayer;
import com.galriria.common.ui.MessageDialog;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.WebNavigator;
import com.galriria.rmi.AlipayOrderRSATrade;
import com.galriria.rmi.UnionpayStandardOrderSubmit;
import com.galriria.rmi.bean.PayChannel;
import com.galriria.wx.WXPayProcess;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * doClick switches on the clicked view's id, and no listeners are set in bindEvent. The
 * per-channel tasks are kept in fields so that onDestroy can cancel them.
 */
public class RechargeTypeActivity extends BaseActivity {
    private Button btn_morepay;

    TextView tv_userid, tv_recharge_amount, tv_recharge_desc;
    LinearLayout linear_more_container;
    Button btn_alipay, btn_unionpay, btn_tencentpay, btn_weixinpay;
    View line_alipay, line_unionpay, line_tencentpay, line_weixinpay;
    HorizontalScrollView hsv_alipay;
    /**
     * Recharge amount read from the "amount" extra. It defaults to 0 when the extra is absent and
     * is passed unchanged to every web URL and order submission.
     */
    double amount;
    /**
     * Channel names as they appear in PayChannel.name. controlorView compares them ignoring case,
     * while canAlipayType compares them exactly.
     */
    private String ALIPAY_WAP = "alipay_wap", ALIPAY_CLIENT = "alipay_client";
    private String TENCENTPAY = "tenpay_wap",UNIONPAY="unionpay";
    int scrollWidth;
    /**
     * Return codes of canAlipayType. BOTH_CAN_PAY is 3, so it never equals a single-channel code
     * of 1 or 2, and NONE (0) means no Alipay channel is listed.
     */
    private int ALIPAY_WAP_CAN_PAY = 1, ALIPAY_CLIENT_CAN_PAY = 2, BOTH_CAN_PAY = 3, NONE = 0;
    /**
     * Shared by AlipayTask and UnionpayOrderTask. Each task's onPreExecute overwrites it, so only
     * the most recently shown dialog is tracked.
     */
    ProgressDialog waitDlg;
    WXPayProcess wxPayProcess;
    //用来维护所有的充值类型，没有的不显示，有的才显示
    public static ArrayList<PayChannel> payChannels = new ArrayList<PayChannel>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_recharge_type);
        btn_alipay = (Button) findViewById(R.id.btn_alipay);
        btn_unionpay = (Button) findViewById(R.id.btn_unionpay);
        btn_tencentpay = (Button) findViewById(R.id.btn_tencentpay);
        btn_weixinpay = (Button) findViewById(R.id.btn_weixinpay);
        // Sizes the main Alipay button from the screen width less 40dp of margin, converted to
        // pixels for this display.
        btn_alipay.getLayoutParams().width = GlobalVariable.screenWidth - Tools.convertDIP2PX(this, 40);
        line_unionpay = findViewById(R.id.line_unionpay);
        line_tencentpay = findViewById(R.id.line_tencentpay);
        line_alipay = findViewById(R.id.line_alipay);
        line_weixinpay = findViewById(R.id.line_weixinpay);

        linear_more_container = (LinearLayout) findViewById(R.id.linear_more_container);
        hsv_alipay = (HorizontalScrollView) findViewById(R.id.hsv_alipay);

        tv_userid = (TextView) findViewById(R.id.tv_userid);
        tv_recharge_amount = (TextView) findViewById(R.id.tv_recharge_amount);
        tv_recharge_desc = (TextView) findViewById(R.id.tv_recharge_desc);

        btn_morepay = (Button) findViewById(R.id.btn_morepay);

        // Must run after the lookups above, since it changes the visibility of hsv_alipay and the
        // button and line views.
        controlorView();
    }

    /**
     * Only ever makes rows visible, so a channel absent from payChannels leaves its row as the
     * layout defined it; an empty list changes nothing. The WeChat button is not touched here.
     */
    private void controlorView() {
        for(int i=0; i<payChannels.size(); i++){
            LogUtil.i("获取到的payChannel："+payChannels.get(i).name);
        }
        // The Alipay row shows if either Alipay variant is listed. The choice between the web and
        // client variants is made later by canAlipayType on each click.
        for (PayChannel payChannel : payChannels) {
            //判断是否需要展现支付宝支付
            if (payChannel.name.equalsIgnoreCase(ALIPAY_CLIENT) || payChannel.name.equalsIgnoreCase(ALIPAY_WAP)) {
                hsv_alipay.setVisibility(View.VISIBLE);
                line_alipay.setVisibility(View.VISIBLE);
            }
            //判断是否需要展现腾讯财富通支付
            if (payChannel.name.equalsIgnoreCase(TENCENTPAY)) {
                btn_tencentpay.setVisibility(View.VISIBLE);
                line_tencentpay.setVisibility(View.VISIBLE);
            }
            //判断是否需要展现银联支付
            if (payChannel.name.equalsIgnoreCase(UNIONPAY)) {
                btn_unionpay.setVisibility(View.VISIBLE);
                line_unionpay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initData() {
        // 120dp in pixels: the offset used to slide the Alipay row over when both Alipay variants
        // exist.
        scrollWidth = Tools.convertDIP2PX(this, 120);

        Intent intent = getIntent();
        amount = intent.getDoubleExtra("amount", 0);

        tv_userid.setText("小苹果电话账号：" + GlobalVariable.Mobile);
        tv_recharge_amount.setText("充值金额：" + amount + "元");
        tv_recharge_desc.setText(intent.getStringExtra("recharge_desc"));

        //隐藏充值中心
        if (SaveCallApplication.enableRechargeCard == 0) {
            // Hides the "more" button when the application flag is 0, so linear_more_container
            // with the card options can never be opened.
            btn_morepay.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindEvent() {

    }

    /**
     * Most branches either build an intent, which is started at the end with request code 1, or
     * start an async task. The early returns skip starting any intent.
     */
    public void doClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_unionpay:
                if (NetworkUtil.isNetworkAvailable()) {
                    unionpayOrderTask = new UnionpayOrderTask();
                    unionpayOrderTask.execute("");
                } else {
                    ToastUtil.show(this, R.string.net_not_available);
                }
                break;
            case R.id.btn_alipay:
                // Exactly one branch runs per click; when canAlipayType returns NONE, tapping the
                // Alipay button does nothing.
                if (canAlipayType() == ALIPAY_WAP_CAN_PAY) {
                    Uri uri = Uri.parse(WebNavigator.getGotoUrl("WAPPayment&Gateway=Alipay", amount));
                    intent = new Intent(RechargeTypeActivity.this, InnerWebActivity.class);
                    intent.setData(uri);
                } else if (canAlipayType() == ALIPAY_CLIENT_CAN_PAY) {
                    //先判断是否安装支付宝安全支付 服务
                    MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
                    boolean isMobile_spExist = mspHelper.detectMobile_sp();
                    if (isMobile_spExist) {
                        //支付宝充值
                        if (NetworkUtil.isNetworkAvailable()) {
                            alipayTask = new AlipayTask();
                            alipayTask.execute("");
                        } else {
                            ToastUtil.show(this, R.string.net_not_available);
                        }
                    } else {
                        return;
                    }
                } else if (canAlipayType() == BOTH_CAN_PAY) {
                    //如果支付宝快捷支付跟支付宝充值都支持，则展示两支付类型
                    if (hsv_alipay.getScrollX() > 0) {
                        // Toggles the row. If it is already scrolled it goes back to the main
                        // button; otherwise it slides by scrollWidth to reveal the alternatives.
                        hsv_alipay.scrollTo(0, 0);
                    } else {
                        hsv_alipay.scrollTo(scrollWidth, 0);
                    }
                }
                break;
            case R.id.btn_alipay_client:
                //先判断是否安装支付宝安全支付 服务
                MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
                boolean isMobile_spExist = mspHelper.detectMobile_sp();
                if (isMobile_spExist) {
                    //支付宝充值
                    if (NetworkUtil.isNetworkAvailable()) {
                        alipayTask = new AlipayTask();
                        alipayTask.execute("");
                    } else {
                        ToastUtil.show(this, R.string.net_not_available);
                    }
                } else {
                    return;
                }
                break;
            case R.id.btn_alipay_web:
                Uri uri = Uri.parse(WebNavigator.getGotoUrl("WAPPayment&Gateway=Alipay", amount));
                intent = new Intent(RechargeTypeActivity.this, InnerWebActivity.class);
                intent.setData(uri);
                break;
            case R.id.btn_tencentpay:
                Uri tenUri = Uri.parse(WebNavigator.getGotoUrl("WAPPayment&Gateway=Tenpay", amount));
                intent = new Intent(RechargeTypeActivity.this, InnerWebActivity.class);
                intent.setData(tenUri);
                break;
            case R.id.btn_weixinpay:
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.show(RechargeTypeActivity.this, R.string.net_not_available);
                    return;
                }
                // Cleared first, so a failed version check below leaves no stale API object in the
                // global.
                GlobalVariable.api = null;
                // app_id是在微信开放平台上申请的appid
                IWXAPI api = WXAPIFactory
                        .createWXAPI(RechargeTypeActivity.this, "YOUR_WX_APP_ID", true);
                api.registerApp("YOUR_WX_APP_ID");
                // A value of 0 or less means WeChat is not installed, and a value at or below
                // TimelineSupportedSDKInt means the installed version is too old. Both cases show
                // a toast and break without paying.
                int wxSdkVersion = api.getWXAppSupportAPI();
                if (wxSdkVersion <= 0) {
                    Toast.makeText(RechargeTypeActivity.this,
                            "未安装微信应用", Toast.LENGTH_SHORT).show();
                    break;
                } else if (wxSdkVersion > 0 && wxSdkVersion <= TimelineSupportedSDKInt) {
                    Toast.makeText(RechargeTypeActivity.this,
                            "微信版本过低，不支持支付", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Published globally only after both checks have passed.
                GlobalVariable.api = api;

                // Kept in a field so that onDestroy can cancel the WeChat payment flow.
                wxPayProcess = new WXPayProcess(this, amount, 1, null, null);
                wxPayProcess.execute();
                break;
            case R.id.btn_morepay:
                linear_more_container.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_morepay).setVisibility(View.GONE);
                break;
            case R.id.btn_mobile_pay:
                intent = new Intent(RechargeTypeActivity.this, RechargeCardInputActivity.class);
                // The card screens take an int amount, so fractional amounts are truncated; for
                // example, 49.9 becomes 49.
                intent.putExtra("cardAmount", (int) amount);
                intent.putExtra("rechargetype", 2);
                break;
            case R.id.btn_unicom_pay:
                intent = new Intent(RechargeTypeActivity.this, RechargeCardInputActivity.class);
                intent.putExtra("cardAmount", (int) amount);
                intent.putExtra("rechargetype", 3);
                break;
            case R.id.btn_telecom_pay:
                intent = new Intent(RechargeTypeActivity.this, RechargeCardInputActivity.class);
                intent.putExtra("cardAmount", (int) amount);
                intent.putExtra("rechargetype", 4);
                break;
            case R.id.btn_savecall_pay:
                intent = new Intent(RechargeTypeActivity.this, RechargeCardInputActivity.class);
                // Unlike the three carrier cards, no card amount is passed for this card type.
                intent.putExtra("rechargetype", 1);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Adds one code per matching channel, then maps the list size: two entries give BOTH_CAN_PAY,
     * one gives that entry's code and zero gives NONE. For example, channels [alipay_wap] produce
     * the list [1], so the method returns ALIPAY_WAP_CAN_PAY.
     */
    private int canAlipayType() {
        //检测可用的支付类型
        List<Integer> mlist = new ArrayList<Integer>();
        for (PayChannel payChannel : payChannels) {
            //支付宝wap支付是否可用
            if (payChannel.name.equals(ALIPAY_WAP)) {
                mlist.add(ALIPAY_WAP_CAN_PAY);
            }
            //支付宝客户端支付是否可用
            if (payChannel.name.equals(ALIPAY_CLIENT)) {
                mlist.add(ALIPAY_CLIENT_CAN_PAY);
            }
        }
        //如果支付宝快捷支付跟支付宝充值都支持，则展示两支付类型
        if (mlist.size() == 2) {
            return BOTH_CAN_PAY;
        } else if (mlist.size() == 1) {
            return mlist.get(0);
        }
        return NONE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.writeLog("resultCode:" + resultCode);
        // 10 is the same result this screen sets after a confirmed Alipay payment. Forwarding it
        // lets the calling screen close in turn.
        if (resultCode == 10) {
            setResult(10);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Threshold compared against getWXAppSupportAPI(); any version at or below it is rejected as
     * too old.
     */
    private static final int TimelineSupportedSDKInt = 0x22000001;

    AlipayTask alipayTask;

    UnionpayOrderTask unionpayOrderTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // For AsyncTask subclasses, cancel means onCancelled runs instead of onPostExecute, so no
        // dialogs are shown after this activity has gone.
        if (unionpayOrderTask != null) {
            unionpayOrderTask.cancel(true);
        }
        if (alipayTask != null) {
            alipayTask.cancel(true);
        }
        if (wxPayProcess != null) {
            wxPayProcess.cancel(true);
        }
    }

    /**
     * Submits an Alipay order on a background thread. It then builds the payment string from the
     * server's content and signature and hands it to MobileSecurePayer, passing 1 as the message
     * code that mAlipayHandler handles.
     */
    private class AlipayTask extends AsyncTask<String, String, Boolean> {
        AlipayOrderRSATrade remote = null;

        @Override
        protected Boolean doInBackground(String... params) {
            remote = new AlipayOrderRSATrade(RechargeTypeActivity.this);
            return remote.doSubmit(amount);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so the user can dismiss the wait while the submission
            // continues.
            waitDlg = ProgressDialog.show(RechargeTypeActivity.this, null, "正在提交请求，请稍候...", true);
            waitDlg.setCancelable(true);
            waitDlg.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Tools.closeProgress(waitDlg);
            MessageDialog messageDlg;
            String info;
            // Success needs both a true return from doSubmit and an iCode of 0 in the server
            // result. Anything else shows the generic failure dialog.
            if (result && remote.getResult().iCode == 0) {
                try {
                    // Appends the server's signature in quotes and a fixed RSA sign_type to the
                    // order content, giving content&sign="…"&sign_type="RSA".
                    info = remote.getResult().content + "&sign=" + "\"" + remote.getResult().sign + "\"" + "&" + "sign_type=" + "\"" + "RSA" + "\"";
                    MobileSecurePayer msp = new MobileSecurePayer();
                    boolean bRet = msp.pay(info, mAlipayHandler, 1, RechargeTypeActivity.this);
                    LogUtil.writeLog("msp.pay-bRet:" + bRet);
                } catch (Exception e) {
                    // Any exception thrown while building or launching the payment only produces a
                    // toast.
                    Toast.makeText(RechargeTypeActivity.this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                messageDlg = new MessageDialog(RechargeTypeActivity.this, "订单提交失败，请稍后再试", "");
                messageDlg.show();
            }
        }
    }

    /**
     * Parses the Alipay result string carried by message code 1. Status 9000 shows a success
     * dialog whose dismissal sets result 10 and finishes; any other status shows a toast. Missing
     * markers or a non-numeric status throw, and the exception is caught and only printed.
     */
    private Handler mAlipayHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1:
                        String tradeStatus = "resultStatus=";
                        int imemoStart = strRet.indexOf("resultStatus=");
                        imemoStart += tradeStatus.length();

                        int imemoEnd = strRet.indexOf(";memo=");
                        // Skips one delimiter character after "resultStatus=" and one before
                        // ";memo=". Example: for "resultStatus={9000};memo={}" the start is
                        // 0+13=13 and the end is 19, so substring(14, 18) gives "9000".
                        tradeStatus = strRet.substring(imemoStart + 1, imemoEnd - 1);

                        int statusCode = Integer.parseInt(tradeStatus);
                        if (statusCode == 9000) {
                            final MessageDialog msgDialog = new MessageDialog(RechargeTypeActivity.this, "支付成功，请稍后查询余额..", "");
                            msgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    RechargeTypeActivity.this.setResult(10);
                                    finish();
                                }
                            });
                            msgDialog.show();
                        } else {
                            ToastUtil.show(RechargeTypeActivity.this, "支付未完成");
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
     * Requests a UnionPay trade number on a background thread, then launches the UnionPay plugin's
     * PayActivity with it.
     */
    private class UnionpayOrderTask extends AsyncTask<String, String, Boolean> {
        UnionpayStandardOrderSubmit iUnionpayOrderp;

        @Override
        protected Boolean doInBackground(String... params) {
            iUnionpayOrderp = new UnionpayStandardOrderSubmit(RechargeTypeActivity.this);
            // Only the amount varies per call; the other three arguments are fixed at 0, null and
            // 0.
            return iUnionpayOrderp.doSubmit(amount, 0, null, 0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDlg = ProgressDialog.show(RechargeTypeActivity.this, null, "正在提交请求，请稍候...", true);
            waitDlg.setCancelable(true);
            waitDlg.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Tools.closeProgress(waitDlg);
            MessageDialog messageDlg;
            if (result && iUnionpayOrderp.getResult().iCode == 0) {
                // The trade number iTN from the server is the only order data handed to the
                // plugin.
                UPPayAssistEx.startPayByJAR(RechargeTypeActivity.this, PayActivity.class, null, null, iUnionpayOrderp.getResult().iTN, "00");
            } else {
                messageDlg = new MessageDialog(RechargeTypeActivity.this, "订单提交失败，请稍后再试", "");
                messageDlg.show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Tools.closeProgress(waitDlg);
        }
    }


}

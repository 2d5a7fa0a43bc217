/*
 * Shows a phone recharge screen. initData picks a pay channel from the global SIM type, or shows a
 * chooser view whose doClick sets the channel. RechargeMoneyTask then fetches recharge plans into
 * SaveCallApplication.moblieRechargeAmounts and builds one row per plan. Tapping a row finds the
 * plan's PayChannel whose name equals reqChannel and starts MobileMarketTask or Tel189PayTask.
 * Tel189PayTask gets an order from the server, stores its orderNo and hands payment to PayHelper,
 * with handler as the callback. On message 292, handler reports both order numbers through
 * SubmitOrderToServiceTask.
 */
package hk.com.misalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ffcs.inapppaylib.PayHelper;
import com.ffcs.inapppaylib.bean.response.PayResponse;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.entity.RechargeAmount;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetRechargeAmount;
import com.galriria.rmi.MobileMarketTask;
import com.galriria.rmi.MobileTelecomSubmit;
import com.galriria.rmi.SubmitTelecomOrder;
import com.galriria.rmi.bean.MobileTelecomSubmitResp;
import com.galriria.rmi.bean.PayChannel;

/**
 * 手机充值界面
 *
 */
public class MicroPaymentActivity extends BaseActivity {
	private View tipsView;
	private Context context=this;
	private LinearLayout ll_container;
	/**
	 * Channel name sent to GetRechargeAmount and matched against PayChannel.name when a row is
	 * tapped.
	 */
	private String reqChannel="mmiap";
	/**
	 * Chooses the branch in the row click; the initial 4 matches neither case, so a tap before a
	 * channel is set only shows the not-found toast.
	 */
	private int user_choose_sim_type =4;
	/**
	 * 向服务器请求充值方案的task
	 */
	private RechargeMoneyTask rechargeTask;
	private SubmitOrderToServiceTask orderToServiceTask;
	private MobileMarketTask task;
	/**
	 * Written by Tel189PayTask just before payment starts and read by handler on message 292, so a
	 * newer order overwrites an unreported one.
	 */
	String orderNo=null;


	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		// msg.obj is cast to PayResponse before the switch, so every message sent here must carry
		// one; only 292 triggers the order report, while 293 and 294 just log.
		public void handleMessage(Message msg) {
			PayResponse payResp=(PayResponse) msg.obj;
			switch(msg.what){
			case 292:
				LogUtil.i("返回码：" + payResp.getRes_code() + "，描述：" + payResp.getRes_message());
				orderToServiceTask=new SubmitOrderToServiceTask(orderNo,payResp.getOrder_no());
				orderToServiceTask.execute();
				break;
			case 293:
				LogUtil.i("返回码：" + payResp.getRes_code() + "，描述：" + payResp.getRes_message());
				break;
			case 294:
				LogUtil.i("返回码：" + payResp.getRes_code() + "，描述：" + payResp.getRes_message());
				break;
			}
		};
	};


	@Override
	public void initView() {
		setContentView(R.layout.micro_payment_activity);
		ll_container=(LinearLayout) findViewById(R.id.ll_container);
		initPopView();

	}

	private void initPopView() 
	{
	}

	@Override
	public void initData() {
		// For the two recognised SIM types the plans are fetched at once; any other value shows
		// the chooser view and returns, leaving the fetch to doClick.
		switch(GlobalVariable.user_sim_type){
		case 16777217:
			reqChannel = "mmiap";
			user_choose_sim_type = 16777217;
			break;
		case 16777219:
			reqChannel = "telecomiap";
			user_choose_sim_type = 16777219;
			break;
		default:
			tipsView=LayoutInflater.from(context).inflate(R.layout.popview_phone_payment,null);
			tipsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			ll_container.addView(tipsView);
			return;
		}
		rechargeTask=new RechargeMoneyTask();
		rechargeTask.execute();
	}

	@Override
	public void bindEvent() {

	}

	/**
	 * position indexes the shared plan list, and the listener reads the list again on each tap, so
	 * a list replaced by a later fetch is the one used.
	 */
	private View getRechargeView(final int position){
		View view=LayoutInflater.from(this).inflate(R.layout.recharge_list_item, null);
		TextView tv1=(TextView) view.findViewById(R.id.title);
		tv1.setText(SaveCallApplication.moblieRechargeAmounts.get(position).title);
		TextView tv2=(TextView) view.findViewById(R.id.desc);
		ImageView icon=(ImageView) view.findViewById(R.id.icon);
		SaveCallApplication.getImageLoader().displayImage(SaveCallApplication.moblieRechargeAmounts.get(position).icon, icon);		
		tv2.setText(SaveCallApplication.moblieRechargeAmounts.get(position).description);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the chooser view once a plan is picked, so it does not stay above the
				// rows.
				if(tipsView!=null&&ll_container.getChildCount()!=0){
					ll_container.removeView(tipsView);
				}
				RechargeAmount amount= SaveCallApplication.moblieRechargeAmounts.get(position);
				switch (user_choose_sim_type){
				case 16777217:
					// Starts MobileMarketTask for the first matching channel only; this branch
					// returns with no toast even when nothing matches.
					for(PayChannel ch:amount.payChannels){
						if(ch.name.equals(reqChannel)){
							task=new MobileMarketTask("", 1, MicroPaymentActivity.this, 0, amount.value,ch.payCode);
							task.execute();
							break;
						}
					}
					return;
				case 16777219:
					// The first matching channel starts Tel189PayTask; if none matches, the
					// not-found toast is shown.
					for(PayChannel ch:amount.payChannels){
						if(ch.name.equals(reqChannel)){
							tel189PayTask=new Tel189PayTask(amount,ch.payCode);
							tel189PayTask.execute();
							return;
						}
					}
					ToastUtil.show(context, "没有找到相应的充值方案", Gravity.BOTTOM);
					return;
				}
				// Reached only when user_choose_sim_type matches neither case.
				ToastUtil.show(context, "没有找到相应的充值方案", Gravity.BOTTOM);
			}
		});
		return view;
	}

	/**
	 * A view id matching neither case keeps the previous channel but still starts a new fetch.
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.rl_cmcc:
			reqChannel="mmiap";
			user_choose_sim_type=16777217;
			break;
		case R.id.rl_cnnet:
			reqChannel="telecomiap";
			user_choose_sim_type=16777219;
			break;
		}
		rechargeTask=new RechargeMoneyTask();
		rechargeTask.execute();

	}
	/**
	 * 从服务器获取充值信息
	 * 
	 */
	private final class RechargeMoneyTask extends AsyncTask<String, String, Boolean> {
		ProgressDialog waitDlg;
		GetRechargeAmount getRechargeAmount=null;
		@Override
		protected Boolean doInBackground(String... params) {
			getRechargeAmount = new GetRechargeAmount(context,reqChannel);
			return getRechargeAmount.doSubmit();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			waitDlg.dismiss();
			if (result&&getRechargeAmount.resp.iCode == 0) {
				SaveCallApplication.moblieRechargeAmounts = getRechargeAmount.resp.amounts;
			}
			else{
				ToastUtil.show(context, "充值信息获取失败，请稍后再试。#"+getRechargeAmount.resp.iCode);
			}
			if(SaveCallApplication.moblieRechargeAmounts!=null&&SaveCallApplication.moblieRechargeAmounts.size()>0){
				ll_container.removeAllViews();
				for (int i = 0; i < SaveCallApplication.moblieRechargeAmounts.size(); i++) {
					ll_container.addView(getRechargeView(i));
				}
			}
			else{
				ToastUtil.show(context, "暂时没有支持移动手机支付的充值");
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDlg=ProgressDialog.show(context, null, "正在获取充值信息...", true);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			waitDlg.dismiss();
		}


	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the MobileMarketTask from a row tap, if one was started.
		if(task!=null)
			task.cancel(true);
	}
	/**
	 * Reports our server's order number together with the payment order number; a result of 0
	 * counts as success.
	 */
	class SubmitOrderToServiceTask extends AsyncTask<Integer,Integer,Integer>
	{
		String orderNo,telecomOrder;
		public SubmitOrderToServiceTask(String orderNo,String telecomOrder){
			this.orderNo=orderNo;
			this.telecomOrder=telecomOrder;
		}
		@Override
		protected Integer doInBackground(Integer... params)
		{
			SubmitTelecomOrder submitTelecomOrder=new SubmitTelecomOrder(context);
			return submitTelecomOrder.doSumbmit(orderNo, telecomOrder);
		}

		@Override
		protected void onPostExecute(Integer result){
			if(result==0)
				LogUtil.i("上报成功订单"+telecomOrder+"  我们服务器产生的订单："+orderNo);		
			else{
				LogUtil.i("上报订单失败"+telecomOrder+"  我们服务器产生的订单："+orderNo);	
				// On failure the pair is stored in the "resubmit_telecom_order" preferences, keyed
				// by the payment order, with "01" appended to our order number.
				context.getSharedPreferences("resubmit_telecom_order", Context.MODE_PRIVATE).edit().putString(telecomOrder, orderNo+"01").commit();

			}
		}


	}


	Tel189PayTask tel189PayTask;
	/**
	 * The constructor shows its dialog on the thread that creates the task, which is the UI thread
	 * in the row click; onPostExecute dismisses it.
	 */
	private class Tel189PayTask extends AsyncTask<Boolean, Boolean, Boolean>{
		RechargeAmount amount;
		MobileTelecomSubmit mobileTelecomSubmit;
		ProgressDialog dialog;
		String payCode =null;
		public Tel189PayTask(RechargeAmount amount, String payCode){
			this.amount=amount;
			this.payCode = payCode;
			dialog=new ProgressDialog(context);
			dialog.setTitle("请稍后");
			dialog.setMessage("正在请求订单");
			dialog.show();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			mobileTelecomSubmit=new MobileTelecomSubmit(context);
			// Sends the plan value and the global user ID as strings.
			return mobileTelecomSubmit.doSubmit(amount.value+"", 0,GlobalVariable.UserID+"", 1, null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// A failed request shows a network toast, a null response shows an invalid-data toast,
			// and a nonzero code shows that code.
			if(result){
				MobileTelecomSubmitResp resp=mobileTelecomSubmit.getResp();
				if(resp==null)
					ToastUtil.show(context, "服务器返回的数据非法", Gravity.BOTTOM);
				else if(resp.code==0){
					ToastUtil.show(context, "订单获取成功,正在进入支付，请稍后", Gravity.BOTTOM);
					LogUtil.i("载入的支付信息appID:"+resp.appID+"\tpayCode:"+payCode);
					orderNo=resp.orderNo;
					do189Pay(MicroPaymentActivity.this, resp.appID, resp.appSecret,payCode);
				}
				else{
					ToastUtil.show(context, "请求订单错误"+resp.code);
				}
			}
			else{
				ToastUtil.show(context, "网络连接失败，请检查后重试", Gravity.BOTTOM);
			}
		};

		private PayHelper payHelper;

		/**
		 * PayHelper is initialised with the appID and secret from the order response before pay is
		 * called; the payment result comes back to handler.
		 */
		private void do189Pay(Activity act,String appId,String appSercet, String payCode){
			payHelper=PayHelper.getInstance(MicroPaymentActivity.this);
			payHelper.init(appId,appSercet);
			payHelper.pay(act,payCode, handler);

			LogUtil.i("appID:"+appId);
		}
	}
}

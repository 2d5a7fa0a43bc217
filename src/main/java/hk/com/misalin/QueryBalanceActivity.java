/*
 * Shows the signed-in account, its balance figures, its points total and a ticker of promotion
 * titles. onCreate fills the fields from GlobalVariable, starts a refresh through
 * GetUserBalanceIntegralTask, and loads the ticker from the promotion list cached in
 * "SystemConfig" under "PromotionsInfos". While the activity is in the foreground a Timer fires
 * every three seconds; it runs on its own thread, so it only posts a message and the handler
 * advances the ticker on the main thread. The refresh task queries the balance and then the
 * points, and onPostExecute updates the views or shows a failure dialog.
 */
package hk.com.misalin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.galriria.common.ui.MessageDialog;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.WebNavigator;
import com.galriria.rmi.GetUserBalance;
import com.galriria.rmi.GetUserIntegral;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QueryBalanceActivity extends CommonActivity {

	private TextView tvBenjin;
	private TextView tvGive;
	private TextView tvUnGive;
	private TextView tvLimit;
	private TextView tv_total_balance;
	private TextView tvAccount;
	private ImageButton ibRefresh;
	private ProgressBar pb_title_refresh;
	private static Resources res;
	private TextView integral;
	private Button btnExchange;
	private TextView helpCenter;
	private LinearLayout linear_promotions;
	private ViewAnimator va_promotions;
	/** 签到 */
	private RelativeLayout rl_sign_in;
	/**
	 * Created in startPromotionsTimer and cleared in stopPromotionsTimer; null whenever no ticker
	 * timer is running.
	 */
	Timer promotionsTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		res = getResources();
		setContentView(R.layout.activity_query_balance);
		tvBenjin = (TextView) findViewById(R.id.tv_balance_benjin);
		tvGive = (TextView) findViewById(R.id.tv_balance_given);
		tvUnGive = (TextView) findViewById(R.id.tv_balance_ungave);
		tvLimit = (TextView) findViewById(R.id.tv_balance_limit);
		tvAccount = (TextView) findViewById(R.id.tv_account);
		rl_sign_in = (RelativeLayout) findViewById(R.id.rl_sign_in);
		
		ibRefresh = (ImageButton) findViewById(R.id.ib_refresh);
		pb_title_refresh = (ProgressBar) findViewById(R.id.pb_title_refresh);
		integral = (TextView) findViewById(R.id.obtail_integral);
		btnExchange = (Button) findViewById(R.id.btn_exchange);
		helpCenter = (TextView) findViewById(R.id.help_center);
		linear_promotions = (LinearLayout)findViewById(R.id.linear_promotions);
		va_promotions = (ViewAnimator) findViewById(R.id.va_promotions);
		
		tv_total_balance =  (TextView) findViewById(R.id.tv_total_balance);
		rl_sign_in.setOnClickListener(queryBalanceListener);
		ibRefresh.setOnClickListener(queryBalanceListener);
		btnExchange.setOnClickListener(queryBalanceListener);
		helpCenter.setOnClickListener(queryBalanceListener);
		linear_promotions.setOnClickListener(queryBalanceListener);
		tvAccount.setText(GlobalVariable.Mobile);
		// Inserts the points value into the resource text and styles only that value. The resource
		// must contain #Integral#, or index is -1 and setSpan throws. Example: for "You have
		// #Integral# points" and 150 points, index is 9, length is 3, and the span covers
		// characters 9 to 12 of the replaced text.
		String text = res.getString(R.string.obtain_integral);
		int index = text.indexOf("#Integral#");
		int length = String.valueOf(GlobalVariable.integral).length();
		text = text.replace("#Integral#", String.valueOf(GlobalVariable.integral));
		Spannable preSpan = new SpannableString(text);
		preSpan.setSpan(new ForegroundColorSpan(0xff8f5706), index, index+length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		preSpan.setSpan(new AbsoluteSizeSpan(Tools.convertSP2PX(this, 18)), index, index+length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		integral.setText(preSpan);
		// The balance views keep their layout defaults until this task succeeds, since only
		// onPostExecute calls updateBalance.
		this.checkBalance();
		
		loadViewFliper();
	}
	
	/**
	 * Starts only when the ticker has titles. Any running timer is cancelled first, so repeated
	 * onResume calls never stack two timers. With delay 0 and period 3000ms, the first tick
	 * advances the ticker at once, then every three seconds.
	 */
	void startPromotionsTimer(){
		if(va_promotions.getChildCount()>0){
			if(promotionsTimer != null){
				promotionsTimer.cancel();
			}
			
			promotionsTimer = new Timer();
			promotionsTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}}, 0, 3000);
		}
	}
	
	/**
	 * Clearing the field lets the next startPromotionsTimer create a fresh Timer, since a
	 * cancelled Timer cannot be scheduled again.
	 */
	void stopPromotionsTimer(){
		if(promotionsTimer != null){
			promotionsTimer.cancel();
			promotionsTimer = null;
		}
	}
	
	/**
	 * Builds the ticker once, from onCreate, using the cached list: one TextView per item showing
	 * the title part before ‖.
	 */
	private void loadViewFliper() {
		SharedPreferences sp = getSharedPreferences("SystemConfig",
				Context.MODE_PRIVATE);
		List<String> infos =Tools.getStringList(sp, "PromotionsInfos");
		LogUtil.writeLog("infos:" + infos);
		// 没有缓存的优惠信息时在后台获取
		if (infos == null || infos.size() == 0) {
			// With nothing cached the ticker stays empty for this instance and
			// startPromotionsTimer does nothing, as this method is not called again;
			// SaveCallApplication.getPromotions runs on a plain thread.
			if(NetworkUtil.isNetworkAvailable()){
				new Thread() {
					public void run() {
						SaveCallApplication.getPromotions();
					};
				}.start();
			}
		} else {
			for (String s : infos) {
				// Only str[0] is used, so an item without ‖ still shows its whole text.
				String[] str = s.split("‖");
				LogUtil.writeLog(str[0]);
				TextView tvAcitive = (TextView) getLayoutInflater().inflate(R.layout.viewfilper_promotions_item, null);
				tvAcitive.setText(str[0]);
				va_promotions.addView(tvAcitive);
			}
			
			// Titles slide upward on each showNext.
			va_promotions.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
			va_promotions.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
			
		}
	}
	
	/**
	 * Holds the most recent refresh task so onDestroy can cancel it.
	 */
	GetUserBalanceIntegralTask getUserBalanceIntegralTask;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getUserBalanceIntegralTask != null) {
			getUserBalanceIntegralTask.cancel(true);
		}
	}
	/**
	 * 更换文字
	 */
	private void updateBalance() {
		
		// GlobalVariable stores amounts in hundredths; multiplying by 1.0 forces double division,
		// so 1234 shows as 12.34 and 1050 as 10.5, with no trailing zero.
		tvBenjin.setText("" + GlobalVariable.iUsableBalance * 1.0 / 100);
		tvGive.setText("" + GlobalVariable.iGivenBalance * 1.0 / 100);
		tvUnGive.setText("" + GlobalVariable.iUngiveBalance * 1.0 / 100);
		tvLimit.setText("" + GlobalVariable.iOverdraftLimit * 1.0 / 100);
		// The total adds only the usable and given amounts, leaving out the ungiven amount and the
		// overdraft limit; 1000 and 250 show 12.5.
		tv_total_balance.setText(""+(GlobalVariable.iUsableBalance
				+ GlobalVariable.iGivenBalance) * 1.0 / 100);
	}

	/**
	 * listener,处理系列事件
	 */
	View.OnClickListener queryBalanceListener = new View.OnClickListener() {

		// Shared by all five clickable views; the promotions row opens MainActivity with index 2
		// and finishes this screen, as PromotionsActivity's recharge button does.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_refresh:
				checkBalance();
				break;
			case R.id.btn_exchange:
				Intent i = new Intent(QueryBalanceActivity.this,
						InnerWebActivity.class);
				// The exchange page URL comes from WebNavigator under the key "Exchange" and opens
				// in InnerWebActivity.
				i.setData(Uri.parse(WebNavigator.getGotoUrl("Exchange")));

				startActivity(i);
				break;
			case R.id.help_center:
				startActivity(new Intent(QueryBalanceActivity.this,RechargeTipActivity.class));
				break;
			case R.id.linear_promotions:
				Intent intent2 = new Intent(QueryBalanceActivity.this,MainActivity.class);
				intent2.putExtra("index", 2);
				startActivity(intent2);
				finish();
				break;
			//签到
			case R.id.rl_sign_in:
				Intent intent = new Intent(QueryBalanceActivity.this,SignInActivity.class);
				startActivity(intent);
				break;
			}
		}

	};
	/**
	 * 查询余额
	 */
	public void checkBalance() {
		// Each call starts a new task and replaces getUserBalanceIntegralTask; without a network
		// it only shows a toast.
		if (NetworkUtil.isNetworkAvailable()) {
			getUserBalanceIntegralTask = new GetUserBalanceIntegralTask();
			getUserBalanceIntegralTask.execute("");
		} else {
			ToastUtil.show(this, R.string.net_not_available_reason);
		}
	}
	
	/**
	 * Balance first, then points: the points request runs only if the balance request succeeded,
	 * and the task's result is the outcome of the last request it ran.
	 */
	private class GetUserBalanceIntegralTask extends
			AsyncTask<String, String, Boolean> {

		/**
		 * Left null when their request never ran; onPostExecute uses a null getUserIntegral to
		 * tell that the balance submit failed.
		 */
		GetUserBalance queryBalance = null;
		GetUserIntegral getUserIntegral = null;
		
		@Override
		protected Boolean doInBackground(String... params) {
			queryBalance = new GetUserBalance(QueryBalanceActivity.this);

			boolean ret= queryBalance.doSubmit();
			if(ret){
				getUserIntegral = new GetUserIntegral(QueryBalanceActivity.this);
				ret = getUserIntegral.doSubmit();
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar replaces the refresh button while the task runs, and onPostExecute
			// swaps them back whatever the outcome.
			ibRefresh.setVisibility(View.GONE);
			pb_title_refresh.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			ibRefresh.setVisibility(View.VISIBLE);
			pb_title_refresh.setVisibility(View.GONE);
			// getUserIntegral is non-null only when the balance submit returned true, so this
			// branch means the balance call succeeded with code 0; balances update even if the
			// points query then fails.
			if (getUserIntegral != null && queryBalance.getResult().iCode == 0) {
				updateBalance();
				// Rebuilds the highlighted points text the same way onCreate does, using the
				// refreshed GlobalVariable.integral.
				if (result && getUserIntegral.getResult().iCode == 0) {
					String text = res.getString(R.string.obtain_integral);
					int index = text.indexOf("#Integral#");
					int length = String.valueOf(GlobalVariable.integral).length();
					text = text.replace("#Integral#", String.valueOf(GlobalVariable.integral));
					Spannable preSpan = new SpannableString(text);
					preSpan.setSpan(new ForegroundColorSpan(0xff8f5706), index, index+length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					preSpan.setSpan(new AbsoluteSizeSpan(Tools.convertSP2PX(QueryBalanceActivity.this, 18)), index, index+length,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					integral.setText(preSpan);
					
				}else{
					MessageDialog messageDlg = new MessageDialog(
							QueryBalanceActivity.this,
							res.getString(R.string.integral_queryfailed),
							res.getString(R.string.app_common_netexception));
					messageDlg.show();	
				}
			} else {
				MessageDialog messageDlg = new MessageDialog(
						QueryBalanceActivity.this,
						res.getString(R.string.balance_queryfailed),
						res.getString(R.string.app_common_netexception));
				messageDlg.show();

			}
		}

	}
	
	/**
	 * Created on the main thread with the activity, so showNext runs there; it ignores msg.what
	 * and advances the ticker one title per message.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			va_promotions.showNext();
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the ticker each time the activity returns to the foreground; onStop stops it,
		// so it does not tick while hidden.
		startPromotionsTimer();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopPromotionsTimer();
	}
}

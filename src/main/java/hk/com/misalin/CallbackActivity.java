/*
 * Places a call by sending a callback request to a server. GetDataTask takes the number either
 * from a soft-dial extra or from a tel/sip URI, looks up the contact, then starts CallbackTask and
 * registers DialingReceiver, which closes the screen when an ACTION_DIALING broadcast arrives.
 * While CallbackTask submits the caller and callee through CommitCall, a ten-step countdown runs.
 * The result then shows either the caller number with the tariff, or a failure tip with a redial
 * or recharge button. onDestroy cancels both tasks and unregisters the receiver.
 */
package hk.com.misalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.SaveCallTelephony;
import com.galriria.rmi.CommitCall;
import com.galriria.rmi.bean.CommitCallResp;

import java.util.Timer;
import java.util.TimerTask;

public class CallbackActivity extends BaseActivity {

	public static final String ACTION_SOFT_DIAL = "im.wecall.phone.SoftDial";

	public static final String ACTION_DIALING = "im.wecall.phone.Dialing";

	TextView tv_telnum_name;

	TextView tv_state;

	ImageView iv_call_head;

	View view_call_head;

	TextView tv_recall_timer;

	TextView tv_call_tipinfo;

	ImageButton ib_recall_charge;

	ImageButton ib_sim_call;

	ImageButton ib_info;

	/**
	 * Set only when started with ACTION_SOFT_DIAL; onBackEvent uses it to choose between the base
	 * back handling and returning to MainActivity.
	 */
	boolean bSoftCall = false;

	String name;

	/**
	 * Once true, initView and initData do nothing for this instance.
	 */
	boolean isFinished;

	private DialingReceiver dialingReceiver;

	Resources res;

	String telnum;

	String showName;

	String tariff;

	/**
	 * Set only by the insufficient-balance failure; it makes the main button open MainActivity
	 * with index 2 instead of redialing.
	 */
	boolean bRecharge;

	GetDataTask getDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored from saved state: close instead of dialing again
		if (savedInstanceState != null) {
			finish();
			isFinished = true;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		if (isFinished == false) {
			setContentView(R.layout.activity_backcall);

			tv_telnum_name = (TextView) findViewById(R.id.tv_telnum_name);
			tv_state = (TextView) findViewById(R.id.tv_state);

			iv_call_head = (ImageView) findViewById(R.id.iv_call_head);
			view_call_head = findViewById(R.id.view_call_head);

			tv_recall_timer = (TextView) findViewById(R.id.tv_recall_timer);
			tv_call_tipinfo = (TextView) findViewById(R.id.tv_call_tipinfo);
			ib_recall_charge = (ImageButton) findViewById(R.id.ib_recall_charge);
			ib_info = (ImageButton) findViewById(R.id.ib_info);
		}
	}

	@Override
	public void initData() {
		if (isFinished == false) {
			setVerifyLock(false);
			// With no network, only the message is shown: no task starts, no receiver is
			// registered and res stays unset.
			if (NetworkUtil.isNetworkAvailable()) {
				if (GlobalVariable.isAuthed()) {
					getDataTask = new GetDataTask();
					getDataTask.execute("");
				} else {
					// Without authentication, this screen closes and the login screen opens
					// instead.
					this.finish();
					Intent intent = new Intent(this, UserLoginActivity.class);
					startActivity(intent);
				}
			} else {
				tv_state.setText(R.string.net_not_available);
				return;
			}
		}
	}

	@Override
	public void bindEvent() {

	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.ib_recall_charge:
			if (bRecharge) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("index", 2);
				startActivity(intent);
				finish();
			} else {
				reDial();
			}
			break;
		case R.id.ib_sim_call:
			PhoneUtil.callByPhone(this, telnum);
			finish();
			break;
		case R.id.ib_info:
			// tariff is filled only after a successful submit, so before that this click changes
			// nothing.
			if (StringUtil.isNotEmpty(tariff)) {
				tv_call_tipinfo.setText(tariff);
				ib_info.setImageResource(R.drawable.call_details_green);
				ib_info.setBackgroundResource(R.drawable.circle_call_button_bg_green);
			}
			break;
		case R.id.btn_hangup:
			onBackEvent(view);
			break;
		}
	}

	private void reDial() {
		// A new task is built for each redial because an AsyncTask instance can execute only once.
		callbackTask = new CallbackTask();
		callbackTask.execute();
	}

	Timer timer;

	private void startTimer() {
		// Cancelling the old timer keeps two countdowns from decrementing time together.
		if (timer != null)
			timer.cancel();
		time = 10;

		ib_recall_charge.setVisibility(View.GONE);
		tv_recall_timer.setVisibility(View.VISIBLE);
		tv_recall_timer.setText("10s");
		timer = new Timer();

		// The first tick comes after 1100 ms, then one every 1100 ms, so 10 reaches 0 after about
		// 11 s. Each tick runs on the timer thread and posts message 1 to the handler, which does
		// the view work on the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				handler.sendEmptyMessage(1);
			}
		}, 1100, 1100);
	}

	/**
	 * Where the countdown ends, at zero or early after a failed call: the redial button returns in
	 * green.
	 */
	private void showRedialButton() {
		tv_recall_timer.setVisibility(View.GONE);
		ib_recall_charge.setVisibility(View.VISIBLE);
		ib_recall_charge
				.setBackgroundResource(R.drawable.solidcircle_bg_green);
		ib_recall_charge.setImageResource(R.drawable.call_back);
	}

	int time = 10;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Example: a tick that brings time from 1 to 0 reaches the else branch, which stops
			// the timer and brings back the redial button.
			if (time > 0) {
				tv_recall_timer.setText(time + "s");
			} else {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				showRedialButton();
			}
		};
	};

	@Override
	public void onBackEvent(View view) {
		if (bSoftCall) {
			super.onBackEvent(view);
		} else {
			this.finish();
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both tasks may still be running if the screen closes mid-request.
		if (getDataTask != null) {
			getDataTask.cancel(true);
		}

		if (callbackTask != null) {
			callbackTask.cancel(true);
		}

		// The receiver exists only after GetDataTask succeeded, hence the null check.
		if (dialingReceiver != null) {
			unregisterReceiver(dialingReceiver);
		}

		if (view_call_head != null) {
			view_call_head.clearAnimation();
		}
	}

	private class CallbackTask extends AsyncTask<String, String, Boolean> {

		CommitCall commitCall = null;

		@Override
		protected Boolean doInBackground(String... params) {
			// Records the callee with SaveCallTelephony before submitting.
			SaveCallTelephony.getCallTelephony().setCallTel(telnum, name);
			String callerNumber = "";
			// A non-empty roaming number takes priority over the regular mobile number as the
			// caller.
			if (!StringUtil.isEmpty(GlobalVariable.RoamMobile)) {
				callerNumber = GlobalVariable.RoamMobile;
			} else {
				callerNumber = GlobalVariable.Mobile;
			}
			commitCall = new CommitCall(CallbackActivity.this);
			return commitCall.doSubmit(callerNumber, telnum);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground. Every failure path in onPostExecute
			// undoes these steps: it closes the listener, stops the timer and clears the
			// animation.
			SaveCallTelephony.getCallTelephony().openPhoneStateBroadCastListener();
			tv_state.setText(R.string.call_submit);
			startTimer();
			view_call_head.startAnimation(AnimationUtils.loadAnimation(
					CallbackActivity.this, R.anim.contact_head_bg_anim));

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			String callstate;
			String tip;
			// A null or false result takes the network-exception branch at the end.
			if (null != result && result == true) {
				// A completed submit with no response object counts as an invalid result.
				if (commitCall.getResult() == null) {
					// 清空联系人头像动画
					view_call_head.clearAnimation();
					callstate = res.getString(R.string.callstate_callfailed);
					tip = res.getString(R.string.callfailed_result_invalid);
					tv_state.setText(callstate);
					tv_state.setTextColor(Color.RED);
					tv_call_tipinfo.setText(tip);
					SaveCallTelephony.getCallTelephony()
							.closePhoneStateBroadCastListener();
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					showRedialButton();
					return;
				}
				// Code 0 is success. The state line shows the caller number, and the tariff text
				// is kept for ib_info. The countdown and animation keep running.
				if (commitCall.getResult().iResult.iCode == 0) {
					CommitCallResp.Result resultItem = commitCall.getResult().iResult;
					StringBuffer sb = new StringBuffer();
					// 显示主叫号码
					sb.append(res.getString(R.string.calling_number)).append(
							resultItem.iCallerNum);
					tv_state.setText(sb.toString());
					// Clears the buffer so it can be reused for the tariff text.
					sb.setLength(0);
					// 资费：xxx元/计费秒数，主叫号码显示/隐藏
					sb.append(res.getString(R.string.tariff))
							.append(String.valueOf(resultItem.iCallTariff))
							.append(res.getString(R.string.unit_yuan))
							.append("/").append(resultItem.iCostUnit)
							.append(res.getString(R.string.unit_seconds))
							.append("  ")
							.append(res.getString(R.string.call_way))
							.append(resultItem.iShowCaller == true ? res
									.getString(R.string.display_caller) : res
									.getString(R.string.hidden_caller));
					tariff = sb.toString();
				} else {
					// 清空联系人头像动画
					view_call_head.clearAnimation();
					SaveCallTelephony.getCallTelephony()
							.closePhoneStateBroadCastListener();
					// 显示呼叫失败
					callstate = res.getString(R.string.callstate_callfailed);
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					showRedialButton();
					// Each listed code picks its own tip string; any other code falls back to the
					// unknown-error tip.
					switch (commitCall.getResult().iResult.iCode) {
					case 536870913:
						tip = res.getString(R.string.callfailed_auth_error);
						break;
					case 35:
						tip = res
								.getString(R.string.callfailed_servernetwork_exception);
						break;
					case 37:
						tip = res
								.getString(R.string.callfailed_caller_frequently);
						break;
					case 38:
						tip = res
								.getString(R.string.callfailed_callee_frequently);
						break;
					case 36:
						tip = res
								.getString(R.string.callfailed_account_frequently);
						break;
					case 805306369:
						tip = res.getString(R.string.callfailed_callee_error);
						break;
					case 805306370:
						tip = res.getString(R.string.callfailed_caller_error);
						break;
					case 805306371:
						tip = res
								.getString(R.string.callfailed_disable_callee);
						break;
					case 805306372:
						tip = res
								.getString(R.string.callfailed_balance_notenough);
						// showRedialButton has already run, so these lines replace its green look
						// with the blue recharge button and set bRecharge.
						ib_recall_charge
								.setImageResource(R.drawable.call_recharge);
						ib_recall_charge
								.setBackgroundResource(R.drawable.solidcircle_bg_blue);
						tv_recall_timer.setVisibility(View.GONE);
						ib_recall_charge.setVisibility(View.VISIBLE);
						bRecharge = true;
						break;
					default:
						tip = res.getString(R.string.callfailed_unknow_error);
						break;
					}
					tv_state.setTextColor(Color.RED);
					tv_state.setText(callstate);
					LogUtil.i("提示信息：" + tip);
					tv_call_tipinfo.setText(tip);
				}
			} else {
				// 清空联系人头像动画
				view_call_head.clearAnimation();
				// 显示呼叫失败
				callstate = res.getString(R.string.callstate_callfailed);
				tip = res.getString(R.string.callfailed_net_exception);
				tv_state.setText(callstate);
				tv_state.setTextColor(Color.RED);
				tv_call_tipinfo.setText(tip);
				SaveCallTelephony.getCallTelephony()
						.closePhoneStateBroadCastListener();
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				showRedialButton();
			}
		}

	}

	CallbackTask callbackTask = null;

	class DialingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			CallbackActivity.this.finish();
		}
	}

	class GetDataTask extends AsyncTask<String, String, Integer> {
		ZLTContact contact = null;

		@Override
		protected Integer doInBackground(String... params) {
			Intent i = getIntent();
			// Soft dial: the number comes from the "telnum" extra and is URI-decoded.
			if (i.getAction().equals(ACTION_SOFT_DIAL)) {
				telnum = getIntent().getStringExtra("telnum");
				telnum = Uri.decode(telnum);
				bSoftCall = true;
			} else {
				// Otherwise the number must come from the data URI. A missing URI, scheme or
				// scheme-specific part returns -1.
				boolean bValid = true;
				Uri uri = i.getData();
				if (uri == null) {
					bValid = false;
				} else {
					String scheme = uri.getScheme();
					if (scheme == null) {
						bValid = false;
					} else if (scheme.equals("tel") || scheme.equals("sip")) {
						telnum = uri.getEncodedSchemeSpecificPart();
						if (telnum != null) {
							telnum = Uri.decode(telnum);
							// Removes dashes and whitespace, e.g. "+852 1234-5678" becomes
							// "+85212345678".
							telnum = telnum.replaceAll("-", "").replaceAll(
									"\\s*", "");
						} else {
							bValid = false;
						}
					}
				}
				if (!bValid) {
					return -1;
				}
			}
			// The contact lookup runs here, off the main thread; onPostExecute uses it for the
			// photo.
			contact = ZLTContactUtil.getZLTContactByPhonenumber(telnum);
			name = i.getStringExtra("name");
			showName = name;
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 0) {
				// res must be set before CallbackTask starts, because its onPostExecute reads
				// strings through it.
				res = getResources();
				callbackTask = new CallbackTask();
				callbackTask.execute("");
				IntentFilter filter = new IntentFilter(ACTION_DIALING);
				dialingReceiver = new DialingReceiver();
				CallbackActivity.this.registerReceiver(dialingReceiver, filter);
				// The display name falls back in order: the intent's "name" extra, then the
				// contact name for the number, then the raw number.
				if (StringUtil.isEmpty(showName)) {
					name = ZLTContactUtil.getContactNameByPhoneNumber(telnum);
					showName = name;
					if (StringUtil.isEmpty(showName)) {
						showName = telnum;
					}
				}
				tv_telnum_name.setText(showName);
				if (contact != null && contact.photo != null) {
					iv_call_head.setBackgroundDrawable(new BitmapDrawable(
							contact.photo));
				}
			} else {
				// A result of -1 means no usable number, so no call is submitted.
				tv_state.setText(R.string.unknown_telnum);
			}
		}

	}
}

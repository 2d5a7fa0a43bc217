/*
 * Verifies the caller's phone number, or the roaming number when one is set. The server sends a
 * code by SMS or voice call, and the user then submits the code they receive. Requesting a code
 * starts a background task and a 30-second countdown that disables that button; the countdown is
 * driven by a Timer whose ticks are posted to a main-thread handler. An SMS content observer
 * registered at startup can fill the code field automatically through a second handler. A
 * successful submit, or a server reply that the number is already verified, sets and persists the
 * matching verified flag. Backing out before that point asks for confirmation first.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galriria.common.ui.ChooseDialog;
import com.galriria.common.ui.MessageDialog;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.RequestVerifyNumber;
import com.galriria.rmi.SubmitVerifyNumber;
import com.galriria.service.SmsContentObserver;

import java.util.Timer;
import java.util.TimerTask;

public class CheckingActivity extends CommonActivity{
	private EditText etVerifyCode;
	private Button btSMS;
	private Button btVoice;
	private Button btSubmit;
	private TextView tvfixPphone;
	private TextView tvBottomText;
	private TextView tvTopText;
	private String message;
	private String title;
	private ConfigService config;
	private String callerNumber;
	// 获得验证码失败，号码受限
	public final static int TODAY_OPERATION_LIMIT = 18;
	// 号码已经验证
	public final static int VERIFY_DUPLICATE = 23;
	private Resources res;
	/**
	 * Channel codes sent to the server and stored in GlobalVariable.ChannelType: 1 is sent by the
	 * SMS button, 2 by the voice button.
	 */
	private final int SendSMS = 1;
	private final int VoiceCall = 2;
	private ProgressDialog waitDlg;
	private String explain;
	private String verifyWay;
	private String fixPhone;
	/**
	 * Becomes true once the number counts as verified, either through a successful submit or a
	 * duplicate-verification reply; onBackEvent reads it.
	 */
	private boolean iSucceed = false;
	SmsContentObserver contentObserver;
	/**
	 * Message codes for the two countdowns; they share values with SendSMS and VoiceCall but are
	 * only used by handler.
	 */
	private final int MSG_SMS = 1;
	private final int MSG_VOICE = MSG_SMS + 1;
	Timer timerSMS;
	Timer timerVoice;
	private String strSmsGetCode;
	private String strVoiceGetCode;
	/**
	 * Seconds left on each countdown; decremented on the Timer thread and read on the main thread
	 * by handler.
	 */
	int timeSMS = 30;
	int timeVoice = 30;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SMS:
				// Example: after the first one-second tick, timeSMS is 29 and the button shows the
				// SMS label followed by (29s). On the thirtieth tick the count reaches 0, the
				// timer is cancelled, and the plain label and enabled state return.
				if (timeSMS > 0) {
					btSMS.setText(strSmsGetCode + "(" + timeSMS + "s" + ")");
				} else {
					if (null != timerSMS) {
						timerSMS.cancel();
						timerSMS = null;
					}
					btSMS.setText(strSmsGetCode);
					btSMS.setEnabled(true);
				}
				break;
			case MSG_VOICE:
				if (timeVoice > 0) {
					btVoice.setText(strVoiceGetCode + "(" + timeVoice + "s" + ")");
				} else {
					if (null != timerVoice) {
						timerVoice.cancel();
						timerVoice = null;
					}
					btVoice.setText(strVoiceGetCode);
					btVoice.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Cancelling any running timer first means a repeated request restarts the count at 30, rather
	 * than running two timers that both decrement the shared counter.
	 */
	private void startSmsTimer(){
		if(null != timerSMS){
			timerSMS.cancel();
		}
		btSMS.setEnabled(false);
		timeSMS = 30;
		timerSMS = new Timer();
		TimerTask smsTimerTask = new TimerTask() {	
			@Override
			public void run() {
				  timeSMS --;
				  handler.sendEmptyMessage(MSG_SMS);
			}
		};
		// The first tick comes after one second and then every second, so the button keeps its
		// plain label for the first second.
		timerSMS.schedule(smsTimerTask, 1000, 1000);
	}
	
	/**
	 * Same countdown as startSmsTimer, but for the voice button with its own timer and counter.
	 */
	private void startVoiceTimer(){
		if(null != timerVoice){
			timerVoice.cancel();
		}
		btVoice.setEnabled(false);
		timeVoice = 30;
		timerVoice = new Timer();
		TimerTask voiceTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				  timeVoice --;
				  handler.sendEmptyMessage(MSG_VOICE);
			}
		};
		timerVoice.schedule(voiceTimerTask, 1000, 1000);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.number_checking);
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		res = getResources();
		config = ConfigService.getConfigService();
		btSMS = (Button) this.findViewById(R.id.sms_obtain);
		btVoice = (Button) this.findViewById(R.id.voice_broadcast);
		btSubmit = (Button) this.findViewById(R.id.submit);
		tvTopText = (TextView) this.findViewById(R.id.top_checking_text);
		etVerifyCode = (EditText) this.findViewById(R.id.verify_code);
		tvBottomText = (TextView) this.findViewById(R.id.bottom_explain);
		tvfixPphone = (TextView) this.findViewById(R.id.fix_phone);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterObserver();
	}
	
	private void initData() {
		registerObserver();
		// A non-empty RoamMobile selects the roaming wording here and, further down, the roaming
		// number as the one to verify.
		if(!StringUtil.isEmpty(GlobalVariable.RoamMobile)){
			message = res.getString(R.string.roaming_validation_explain);
			explain = res.getString(R.string.roaming_verify_explain_bottom);
			verifyWay = res.getString(R.string.roaming_verify_way);
			fixPhone = res.getString(R.string.roaming_fix_phone);
		} else {
			message = res.getString(R.string.dialing_validation_explain);
			explain = res.getString(R.string.dialing_verify_explain_bottom);
			verifyWay = res.getString(R.string.dialing_verify_way);
			fixPhone = res.getString(R.string.dialing_fix_phone);
		}
		strSmsGetCode = res.getString(R.string.sms_to_obtain);
		strVoiceGetCode = res.getString(R.string.voice_broadcast);
		tvBottomText.setText(explain);
		tvfixPphone.setText(fixPhone);
		Spannable preSpan = new SpannableString(verifyWay);
		// Colors the characters at indices 6 to 9 of verifyWay; both verify-way string resources
		// must be at least 10 characters long, or setSpan throws.
		preSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#f27a10")), 6,
				10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTopText.setText(preSpan);
		// 获得本机号码 或者 获得漫游号码
		if (!StringUtil.isEmpty(GlobalVariable.RoamMobile)) {
			callerNumber = GlobalVariable.RoamMobile;
		} else {
			callerNumber = GlobalVariable.Mobile;
		}
		// The SMS option is hidden when PhoneUtil.isChinaMobile rejects the number, leaving only
		// the voice call.
		if(!PhoneUtil.isChinaMobile(callerNumber)){
			btSMS.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the leave-confirmation dialog with the explanation text; its right button finishes the
	 * activity.
	 */
	public void verifyDlg() {
		final ChooseDialog dialog = new ChooseDialog(this, message, title);
		dialog.setRightButton("",new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CheckingActivity.this.finish();
					}
				});
		dialog.show();
	}

	private void initListener() {
		btSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable()) {
					ObtainTask task = new ObtainTask(SendSMS);
					task.execute();
					// The countdown starts as soon as the request is sent, not when it succeeds,
					// so a failed request still disables the button for 30 seconds.
					startSmsTimer();
				} else {
					ToastUtil.show(CheckingActivity.this, R.string.net_not_available);
				}
			}
		});

		btVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable()) {
					ObtainTask task = new ObtainTask(VoiceCall);
					task.execute();
					startVoiceTimer();
				} else {
					ToastUtil.show(CheckingActivity.this,
							R.string.net_not_available);
				}
			}
		});
		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(etVerifyCode.getText().toString())) {
					ToastUtil.show(CheckingActivity.this, "验证码不能为空");
					return;
				} else {
					// 确定提交
					if (NetworkUtil.isNetworkAvailable()) {
						SubmitTask task = new SubmitTask();
						task.execute();
					} else {
						ToastUtil.show(CheckingActivity.this,
								R.string.net_not_available);
					}
				}
			}
		});
	}

	/**
	 * 尚未验证成功时返回前先弹出提示框，否则直接关闭
	 */
	@Override
	public void onBackEvent(View view) {
		if (iSucceed == false) {
			verifyDlg();
		} else {
			finish();
		}
	}

	private void registerObserver() {
		Uri uri = Uri.parse("content://sms");
		contentObserver = new SmsContentObserver(CheckingActivity.this,
				smsHandler);
		getContentResolver().registerContentObserver(uri, true, contentObserver);

	}
	
	private void unregisterObserver(){
		// Skipped when no observer was created.
		if (null != contentObserver) 
			getContentResolver().unregisterContentObserver(contentObserver);
	}

	// 获取验证码
	class ObtainTask extends AsyncTask<String, String, Bitmap> {
		/**
		 * Created along with the task, so each request uses a fresh remote object whose result
		 * onPostExecute reads.
		 */
		private RequestVerifyNumber remote = new RequestVerifyNumber(
				CheckingActivity.this);
		private Boolean bRet;
		private int iChannelType;

		public ObtainTask(int iChannelType) {
			this.iChannelType = iChannelType;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Records the chosen channel globally before the request is sent.
			GlobalVariable.ChannelType = iChannelType;
			bRet = remote.doSubmit(callerNumber, iChannelType);
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			Tools.closeProgress(waitDlg);
			// Success needs a true return and code 0. Otherwise the code chooses the message: 18
			// shows the daily-limit notice and returns, 23 means the number was already verified,
			// and any other code shows a generic failure.
			if (bRet && remote.getResult().iCode == 0) {
				ToastUtil.show(CheckingActivity.this,
						res.getString(R.string.obtain_verification_code_succeed));
			} else {
				/* 提示验证码获取失败 */
				if (remote.getResult().iCode == TODAY_OPERATION_LIMIT) {
					ToastUtil.show(CheckingActivity.this,
							res.getString(R.string.number_limitation));
					return;
				}
				if (remote.getResult().iCode == VERIFY_DUPLICATE) {
					// A duplicate reply is treated like a successful verification. The flag for
					// whichever number is being verified is set in memory and saved through
					// ConfigService, and back then closes the screen without the confirmation
					// dialog.
					iSucceed = true;
					if (StringUtil.isEmpty(GlobalVariable.RoamMobile)) {
						GlobalVariable.iCallerVerify = true;
						config.setBoolean("CallerVerify",
								GlobalVariable.iCallerVerify);
					} else {
						GlobalVariable.iRoamVerify = true;
						config.setBoolean("RoamVerify",
								GlobalVariable.iRoamVerify);
					}
					ToastUtil.show(CheckingActivity.this,
							R.string.already_verify);
				} else {
					ToastUtil.show(CheckingActivity.this,
							res.getString(R.string.obtain_verification_code_fail));
				}
				}
		}

		@Override
		protected void onPreExecute() {
			waitDlg = Tools.showProgress(CheckingActivity.this, null,
					res.getString(R.string.get_verification_code), false, true);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}

	// 提交验证码
	class SubmitTask extends AsyncTask<String, String, Bitmap> {
		private SubmitVerifyNumber remote = new SubmitVerifyNumber(
				CheckingActivity.this);
		private Boolean bRet;

		public SubmitTask() {
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Sends the code as typed, together with the same callerNumber the code was requested
			// for.
			bRet = remote.doSubmit(etVerifyCode.getText().toString(),
					callerNumber);
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			Tools.closeProgress(waitDlg);
			if (bRet && remote.getResult().iCode == 0) {
				// Mirrors the duplicate case in ObtainTask: it marks the number verified and sets
				// and persists the caller or roaming flag. It then shows a dialog whose dismissal
				// closes the screen.
				iSucceed = true;
				String number;
				if (StringUtil.isEmpty(GlobalVariable.RoamMobile)) {
					number = GlobalVariable.Mobile;
					GlobalVariable.iCallerVerify = true;
					config.setBoolean("CallerVerify",
							GlobalVariable.iCallerVerify);
				} else {
					number = GlobalVariable.RoamMobile;
					GlobalVariable.iRoamVerify = true;
					config.setBoolean("RoamVerify", GlobalVariable.iRoamVerify);
				}
				Tools.ToDBC(
						res.getString(R.string.roaming_number_set_succeed))
						.replace("#Number#", number);
				MessageDialog dialog = new MessageDialog(CheckingActivity.this,
						res.getString(R.string.tel_verify_succeed), "");
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				dialog.show();
			} else {
				ToastUtil.show(CheckingActivity.this,
						res.getString(R.string.verify_fail));
			}
		}

		@Override
		protected void onPreExecute() {
			waitDlg = Tools.showProgress(CheckingActivity.this, null,
					res.getString(R.string.submit_verification_code), false,
					true);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages with what 0 carry the code in obj as a String; other message codes and a
			// null code are ignored.
			if (msg.what == 0) {
				String code = (String) msg.obj;
				LogUtil.i("code" + code);
				if (code != null) {
					CheckingActivity.this.etVerifyCode.setText(code);
				}
			}
		};
	};
}

/*
 * Runs the outgoing SIP call screen: on create it claims the global SIP call slot and starts and
 * binds the SIP service, then either finishes at once (another call active or a recreated
 * instance) or builds the UI, dials on a worker thread and listens for call-state broadcasts. The
 * state receiver sets the ringing and offhook flags, starts the per-second call timer and closes
 * the screen when the call ends. Button handlers hang up, toggle speaker and keypad, send DTMF or
 * fall back to a phone call. A background task loads the contact photo and waits for layout before
 * inflating the keypad. onDestroy releases the slot, binding, receivers, task, timer and audio
 * mode, and may broadcast the call duration.
 */
package hk.com.misalin.sip;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.csipsimple.api.SipCallSession;
import com.galriria.common.utils.ContactUtil;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.ResourceUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.db.ContactsDB;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.GlobalVariable;
import com.ellefen.utils.sip.SipCallHelper;

import hk.com.misalin.BaseActivity;
import hk.com.misalin.MainActivity;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen outgoing SIP call screen. Only one SIP call at a time is allowed:
 * GlobalVariable.sipcallState is set to SIPCALL_OUT on create and reset to 0 in onDestroy, unless
 * another call was active.
 */
public class SipOutCallActivity extends BaseActivity {

	TextView tv_telnum_name;
	TextView tv_state_timer;
	ImageView iv_call_head;
	ImageButton ib_keypad;

	ImageButton ib_speaker;
	ImageButton ib_sim_contact;
	LinearLayout linear_keyboad;
	FrameLayout frame_middle_container;
	View view_call_head;
	TextView tv_call_tipinfo;

	/**
	 * Digits the user has keyed during the call, created on the first key press. It is shown in
	 * place of the name while the keypad is open.
	 */
	StringBuffer dtmfBuffer;
	String tariffInfo;
	boolean speakerOn;
	String showName;
	GetDataTask getDataTask;
	Bitmap bitmapHead;

	Resources res;

	/**
	 * Set in onCreate when this instance must close without setting up a call; initView and
	 * initData then skip all their work.
	 */
	boolean requireFinish;

	/**
	 * True only when the global state was already non-zero on create, so onDestroy leaves that
	 * other call's state alone.
	 */
	boolean otherCallActive;

	String callTypeInfo;

	AudioManager mAudioManager;

	/**
	 * Audio mode read in initData and put back in onDestroy, so call audio settings do not outlast
	 * the screen.
	 */
	int originalAudioMode;
	/**
	 * Becomes true on the call-state broadcast that starts the timer. Until then DTMF keys are
	 * refused and the contact button switches to a phone call.
	 */
	boolean offhook;
	boolean ringing;

	String sipCallNumber;
	String tariff;

	boolean validCallto;

	SipCallHelper sipCallHelper;

	CallStateBroadcastReceiver callStateBroadcastReceiver;
	Timer offhookTimer;

	int failedStateCode = -1;

	/**
	 * The busy check and the savedInstanceState check both run before the global state is
	 * overwritten with SIPCALL_OUT. A recreated instance is closed but keeps otherCallActive
	 * false, so its onDestroy still resets the state to 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.writeLog("onCreate--SipOutCallActivity");
		// Any non-zero state means another SIP call screen holds the slot. This one shows a toast
		// and finishes.
		if (GlobalVariable.sipcallState != 0) {
			requireFinish = true;
			otherCallActive = true;
			ToastUtil.show(SipOutCallActivity.this, R.string.sip_connect);
		}
		if (savedInstanceState != null) {
			requireFinish = true;
		}
		GlobalVariable.sipcallState = GlobalVariable.SIPCALL_OUT;
		SaveCallApplication.startSipService();

		sipCallHelper = SipCallHelper.getSipCallHelper();
		sipCallHelper.bindService();

		super.onCreate(savedInstanceState);

		// finish() comes after super.onCreate and the service binding, so onDestroy still finds
		// sipCallHelper set and can unbind it.
		if (requireFinish) {
			finish();
		}
	}

	@Override
	public void initView() {

		if (requireFinish) {

		} else {
			setContentView(R.layout.activity_outcall);

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("finish_direct_activity");
			receiver = new CannotSipCallReceiver();
			// The receiver is registered only on this branch, which is why onDestroy checks
			// receiver for null before unregistering.
			registerAppReceiver(receiver, intentFilter);

			tv_telnum_name = (TextView) findViewById(R.id.tv_telnum_name);
			tv_state_timer = (TextView) findViewById(R.id.tv_state_timer);

			iv_call_head = (ImageView) findViewById(R.id.iv_call_head);
			view_call_head = findViewById(R.id.view_call_head);

			ib_keypad = (ImageButton) findViewById(R.id.ib_keypad);

			ib_speaker = (ImageButton) findViewById(R.id.ib_speaker);
			ib_sim_contact = (ImageButton) findViewById(R.id.ib_sim_contact);

			frame_middle_container = (FrameLayout) findViewById(R.id.frame_middle_container);
			tv_call_tipinfo = (TextView) findViewById(R.id.tv_call_tipinfo);
		}

	}

	@Override
	public void initData() {
		if (requireFinish) {

		} else {
			res = getResources();

			Intent intent = getIntent();
			sipCallNumber = intent.getStringExtra("telnum");
			showName = intent.getStringExtra("name");

			// Without a name extra the number is shown instead. The same fallback is applied again
			// before a call-back.
			if (StringUtil.isEmpty(showName)) {
				showName = sipCallNumber;
			}

			tv_telnum_name.setText(showName);

			getDataTask = new GetDataTask();
			// The task runs off the main thread. The keypad view only exists after it finishes, so
			// linear_keyboad stays null until then.
			getDataTask.execute("");

			Animation circleAnimation = AnimationUtils.loadAnimation(SipOutCallActivity.this, R.anim.contact_head_bg_anim);
			view_call_head.startAnimation(circleAnimation);

			sipCall();

			int netType = NetworkUtil.getNetworkType(SaveCallApplication.appContext);
			// Picks the tip text from the network type code. Codes 1, 4 and 3 each have their own
			// string, and any other value gets the unknown-network text.
			if (netType == 1) {
				tv_call_tipinfo.setText(R.string.sipoutcall_wifi_tip);
			} else if (netType == 4) {
				tv_call_tipinfo.setText(R.string.sipoutcall_4g_tip);
			} else if (netType == 3) {
				tv_call_tipinfo.setText(R.string.sipoutcall_3g_tip);
			} else {
				tv_call_tipinfo.setText(R.string.sipcall_netunknow_tip);
			}

			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			originalAudioMode = mAudioManager.getMode();
			LogUtil.writeLog("originalAudioMode:" + originalAudioMode);
		}
	}

	@Override
	public void bindEvent() {

	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.btn_hangup:
			try {
				// hangup(0) can throw RemoteException across the service binding. It is only
				// printed, and the screen still cancels notification 2 and closes.
				sipCallHelper.hangup(0);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			NotificationManager cancleNm = (NotificationManager) SaveCallApplication.appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			cancleNm.cancel(2);
			finish();
			break;

		case R.id.ib_keypad:
			// The null check covers taps made before GetDataTask has inflated the keypad.
			if (linear_keyboad != null) {
				if (linear_keyboad.getVisibility() == View.VISIBLE) {
					linear_keyboad.setVisibility(View.GONE);
					ib_keypad.setImageResource(R.drawable.call_keypad_down);
					ib_keypad.setBackgroundResource(R.drawable.circle_call_btn_bg_selector);
					// Hiding the keypad puts the contact name back. Showing it displays the typed
					// digits only when at least one has been entered.
					tv_telnum_name.setText(showName);
				} else {
					linear_keyboad.setVisibility(View.VISIBLE);
					ib_keypad.setImageResource(R.drawable.call_keypad_up);
					ib_keypad.setBackgroundResource(R.drawable.circle_call_button_bg_green);
					if (dtmfBuffer != null && dtmfBuffer.length() > 0) {
						tv_telnum_name.setText(dtmfBuffer.toString());
					}
				}
			}
			break;

		case R.id.ib_speaker:
			if (speakerOn) {
				try {
					// The flag is flipped before the service call, so the icon follows the flag
					// even when setSpeakerphoneOn throws.
					speakerOn = false;
					sipCallHelper.setSpeakerphoneOn(false);
				} catch (Exception e) {
					LogUtil.writeLog("setSpeakerphoneOn false:" + e);
				}
				ib_speaker.setImageResource(R.drawable.call_speaker_off);
				ib_speaker.setBackgroundResource(R.drawable.circle_call_btn_bg_selector);
			} else {
				try {
					speakerOn = true;
					sipCallHelper.setSpeakerphoneOn(true);
				} catch (Exception e) {
					LogUtil.writeLog("setSpeakerphoneOn true:" + e);
				}
				ib_speaker.setImageResource(R.drawable.call_speaker_on);
				ib_speaker.setBackgroundResource(R.drawable.circle_call_button_bg_green);
			}
			break;
		case R.id.ib_sim_contact:
			if (offhook) {
				// When connected, the button opens MainActivity with index 2 and the call keeps
				// running behind it.
				Intent intent = new Intent(SipOutCallActivity.this, MainActivity.class);
				intent.putExtra("index", 2);
				SipOutCallActivity.this.startActivity(intent);
			} else {
				// not connected yet: drop the SIP call and dial through the phone instead
				try {
					sipCallHelper.hangup(0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				NotificationManager mNm = (NotificationManager) SaveCallApplication.appContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNm.cancel(2);
				finish();

				// The phone call is started after finish(), using the application context because
				// this activity is closing.
				PhoneUtil.callByPhone(SaveCallApplication.appContext, sipCallNumber);
			}

			break;
		default:
			break;
		}

	}

	private void sipCall() {
		// Registration and dialing run on a new thread so the service call does not block the UI.
		// The state receiver is registered before sipCall so no state change from this call is
		// missed.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					callStateBroadcastReceiver = new CallStateBroadcastReceiver();
					registerAppReceiver(callStateBroadcastReceiver, new IntentFilter("com.csipsimple.service.CALL_CHANGED"));
					sipCallHelper.sipCall(sipCallNumber);
				} catch (Exception e) {
					// The full stack trace is written to the log, because the thread has no other
					// way to report the failure.
					StringWriter writer = new StringWriter();
					PrintWriter pw = new PrintWriter(writer);
					e.printStackTrace(pw);
					pw.close();
					String error = writer.toString();
					LogUtil.writeLog("sipCall:" + error);
				}
			}
		};
		t.start();

	}

	private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, filter);
		}
	}

	public void onKeyBoardClick(View view) {
		try {
			// Keys pressed before the call connects only show a toast. Returning here also means
			// dtmfBuffer is non-null by the time the display line below runs.
			if (!offhook) {
				ToastUtil.show(SipOutCallActivity.this, R.string.sip_not_connect);
				return;
			}
			if (dtmfBuffer == null) {
				dtmfBuffer = new StringBuffer();
			}
			// Each key appends its character to the buffer and sends the matching KeyEvent code.
			// For example, pressing 5 then # shows "5#".
			switch (view.getId()) {
			case R.id.btn_key1:
				dtmfBuffer.append("1");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_1);
				break;
			case R.id.btn_key2:
				dtmfBuffer.append("2");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_2);
				break;
			case R.id.btn_key3:
				dtmfBuffer.append("3");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_3);
				break;
			case R.id.btn_key4:
				dtmfBuffer.append("4");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_4);
				break;
			case R.id.btn_key5:
				dtmfBuffer.append("5");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_5);
				break;
			case R.id.btn_key6:
				dtmfBuffer.append("6");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_6);
				break;
			case R.id.btn_key7:
				dtmfBuffer.append("7");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_7);
				break;
			case R.id.btn_key8:
				dtmfBuffer.append("8");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_8);
				break;
			case R.id.btn_key9:
				dtmfBuffer.append("9");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_9);
				break;
			case R.id.btn_keyxing:
				dtmfBuffer.append("*");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_STAR);
				break;
			case R.id.btn_key0:
				dtmfBuffer.append("0");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_0);
				break;
			case R.id.btn_keyjing:
				dtmfBuffer.append("#");
				sipCallHelper.sendDtmf(KeyEvent.KEYCODE_POUND);
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}

		// The display line runs even when sending throws, because the catch is empty. So the digit
		// can appear on screen even if the tone was never sent.
		tv_telnum_name.setText(dtmfBuffer.toString());

	}

	CannotSipCallReceiver receiver;

	@Override
	public void onBackPressed() {
		// While ringing or connected, back moves the task to the background instead of closing the
		// call screen.
		if (ringing || offhook) {
			moveTaskToBack(true);
		} else
			finish();
	}

	// On "finish_direct_activity", call the number back and close this screen
	private class CannotSipCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("finish_direct_activity".equals(action)) {
					if (StringUtil.isEmpty(showName)) {
						showName = sipCallNumber;
					}
					try {
						PhoneUtil.callBack(SipOutCallActivity.this, sipCallNumber, showName);
					} catch (Exception e) {
						LogUtil.e("直播切换回拨发生异常--sipOutActivity:" + e.getMessage());
					}
					finish();
				}
			}
		}
	}

	/**
	 * Synchronized, with a null check, so a repeated connect broadcast never starts a second
	 * timer. The first tick comes after one second and then every second, each adding 1 to
	 * offhookTime. The UI is updated through the handler, because TimerTask runs on the Timer's
	 * own thread.
	 */
	private synchronized void startOffhookTimer() {
		if (offhookTimer == null) {
			offhookTimer = new Timer();
			offhookTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					offhookTime++;
					handler.sendEmptyMessage(MSG_OFFHOOK_TIMER);
				}
			}, 1000, 1000);
		}
	}

	private class CallStateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The session is stored in the helper singleton before the action is checked, so the
			// helper always holds the latest call_info received.
			SipCallSession sipCallSession = intent.getParcelableExtra("call_info");
			SipCallHelper.getSipCallHelper().setSipCallSession(sipCallSession);

			if (action.equals("com.csipsimple.service.CALL_CHANGED")) {
				int state = sipCallSession.getCallState();
				LogUtil.writeLog("state:" + state);

				switch (state) {
				// States 1 and 3 only mark ringing. Ringing is set without offhook, so back keeps
				// the call while the keypad stays locked.
				case 1:
					ringing = true;
					break;
				case 3:
					ringing = true;
					break;
				case 5:
					// 建立连接
					ringing = true;
					offhook = true;
					ib_sim_contact.setImageResource(R.drawable.call_contact_src_selector);
					view_call_head.clearAnimation();
					startOffhookTimer();
					break;
				case 6:
					// 通话结束。
					if (offhookTimer != null) {
						offhookTimer.cancel();
						offhookTimer = null;
					}
					if (!SipOutCallActivity.this.isFinishing()) {
						finish();
					}

					break;
				default:
					break;
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The global state is cleared first so a new call screen can open even if later cleanup
		// throws. A screen that closed because another call was active leaves it to that call.
		if (!otherCallActive) {
			GlobalVariable.sipcallState = 0;
		}
		sipCallHelper.resetSipProfile();
		sipCallHelper.unbindService();

		// In release builds the duration is broadcast only for calls longer than 10 timer ticks.
		// For example, a 12-second call sends duration 12 and a 10-second one sends nothing.
		if (!GlobalVariable.RELEASE || offhookTime > 10) {
			Intent broadcastIntent = new Intent("com.galriria.ui.show.savedialog").putExtra("duration", (long) offhookTime);
			sendBroadcast(broadcastIntent);
		}

		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		if (callStateBroadcastReceiver != null) {
			unregisterReceiver(callStateBroadcastReceiver);
			callStateBroadcastReceiver = null;
		}

		// getDataTask is set to null in onPostExecute, so only a task that is still running gets
		// cancelled here.
		if (getDataTask != null)
			getDataTask.cancel(true);

		if (offhookTimer != null) {
			offhookTimer.cancel();
			offhookTimer = null;
		}

		if (view_call_head != null) {
			view_call_head.clearAnimation();
		}

		if (mAudioManager != null) {
			// mAudioManager is set only in initData, so an instance that closed early skips the
			// restore.
			mAudioManager.setMode(originalAudioMode);
		}

		SaveCallApplication.reStartSipService();

	}

	private class GetDataTask extends AsyncTask<String, String, Integer> {

		/**
		 * Height of the middle container once laid out. It is read by onPostExecute to size the
		 * keypad.
		 */
		int containerHeight = 0;

		@Override
		protected Integer doInBackground(String... params) {
			try {

				ZLTContact contact = ContactsDB.getZLTContactByPhoneNumberForSipCall(sipCallNumber);
				if (contact != null) {

					int headSize = ResourceUtil.getDimenPixelSize(SaveCallApplication.appContext, R.dimen.call_head_size);
					LogUtil.writeLog("headSize:" + headSize);
					// The photo is requested at the call_head_size dimension, with a 5 dp value
					// converted to pixels as the last argument. A photo is posted to the UI only
					// when one is returned.
					contact.photo = ContactUtil.getContactPhoto(contact.contactsId, headSize, getContentResolver(),
							Tools.convertDIP2PX(SaveCallApplication.appContext, 5.0));
					if (contact.photo != null) {
						bitmapHead = contact.photo;
						handler.sendEmptyMessage(MSG_UPDATE_HEADPHOTO);
					}
				}

			} catch (Exception e) {

			} catch (Error e) {

			}

			// wait until the container has been laid out
			while ((containerHeight = frame_middle_container.getHeight()) <= 0 && !isCancelled()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			ViewStub vs_keyboard = (ViewStub) findViewById(R.id.vs_keyboard);
			linear_keyboad = (LinearLayout) vs_keyboard.inflate();

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linear_keyboad.getLayoutParams();
			LogUtil.writeLog("containerHeight:" + containerHeight + "containerWidth" + frame_middle_container.getWidth());

			// The square side comes from the smaller of height and width. With a height of 540 and
			// a width of 720, valueA is 540, and since 540 is over 525 the side is 500. With a
			// height of 520 it becomes 495. With valueA at 480 it is 480 less twice the horizontal
			// margin.
			int valueA = Math.min(containerHeight, frame_middle_container.getWidth());

			// square keyboard sized to fit the container
			if (valueA > 500) {
				if (containerHeight > 525) {
					params.height = 500;
					params.width = 500;
				} else {
					params.height = params.width = containerHeight - 25;
				}
			} else {
				params.width = params.height = valueA
						- ResourceUtil.getDimenPixelSize(SaveCallApplication.appContext, R.dimen.activity_horizontal_margin) * 2;
			}

			linear_keyboad.setLayoutParams(params);

			// Clearing the reference tells onDestroy there is no running task left to cancel.
			getDataTask = null;
		}
	}

	private final int MSG_OFFHOOK_TIMER = 1;
	private final int MSG_UPDATE_HEADPHOTO = 2;

	/**
	 * Seconds of connected call time, raised by the timer thread and read by the handler and by
	 * onDestroy.
	 */
	int offhookTime = 0;

	/**
	 * The handler is built with no Looper argument, so it runs messages on the thread that
	 * constructs the activity. Timer ticks and the photo task reach the views through it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case MSG_OFFHOOK_TIMER:
				String timeText = Tools.getCallTimeText(offhookTime);
				tv_state_timer.setText(timeText);
				break;

			case MSG_UPDATE_HEADPHOTO:
				// bitmapHead is written by GetDataTask just before this message is sent, so it is
				// set when the message is handled.
				iv_call_head.setBackgroundDrawable(new BitmapDrawable(bitmapHead));
				break;
			default:
				break;
			}
		}
	};

}

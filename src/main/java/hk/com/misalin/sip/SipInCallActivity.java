/*
 * Runs the incoming SIP call screen from ringing to hang-up. onCreate marks the global call state
 * as incoming, binds the shared SipCallHelper and starts the ring tone, and initData wakes the
 * screen, reads the call session from the launching intent and starts GetDataTask. GetDataTask
 * looks up the caller's contact off the main thread, waits for the middle container to be laid
 * out, then inflates and sizes the keypad and shows the caller's name. doClick handles answer,
 * hang-up, speaker, keypad and contact buttons, while CallStateBroadcastReceiver starts a
 * one-second talk timer on CONFIRMED and closes the screen on DISCONNECTED; work off the main
 * thread reaches views only through the handler. onDestroy undoes the setup and restores the saved
 * audio mode.
 */
package hk.com.misalin.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.csipsimple.api.SipCallSession;
import com.csipsimple.api.SipUri;
import com.csipsimple.utils.keyguard.KeyguardWrapper;
import com.galriria.common.utils.ContactUtil;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.ResourceUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.GlobalVariable;
import com.ellefen.utils.sip.SipCallHelper;

import hk.com.misalin.BaseActivity;
import hk.com.misalin.MainActivity;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sip来电界面
 *
 */
public class SipInCallActivity extends BaseActivity {
	TextView tv_telnum_name;
	TextView tv_offhooktime;
	ImageView iv_call_head;
	ImageButton ib_speaker,ib_keypad,ib_contact;//扬声器,拨号键盘，联系人
	FrameLayout frame_middle_container;
	TextView tv_call_tipinfo;//网络状态提示框
	View view_call_head;
	LinearLayout ll_call_button;
	LinearLayout linear_keyboad;
	GetDataTask getDataTask;
	String telnum;
	String showName;
	/**
	 * Seconds since the call was confirmed; the timer thread increments it and the handler formats
	 * it for display.
	 */
	int offhookTime;
	
	/**
	 * Message codes for the handler: one timer tick, and a caller photo ready to show.
	 */
	private final int MSG_OFFHOOK_TIMER = 1;
	private final int MSG_UPDATE_HEADPHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.writeLog("onCreate:SipInCallActivity");
		// Reset to 0 in onDestroy, so the incoming state lasts exactly as long as this screen.
		GlobalVariable.sipcallState = GlobalVariable.SIPCALL_IN;
		sipCallHelper = SipCallHelper.getSipCallHelper();
		sipCallHelper.bindService();
		super.onCreate(savedInstanceState);
		sipCallHelper.playInCallVoice();
	}


	@Override
	public void initView() {
		setContentView(R.layout.activity_incall);
		
		tv_telnum_name = (TextView)findViewById(R.id.tv_telnum_name);
		tv_offhooktime = (TextView)findViewById(R.id.tv_offhooktime);
		
		iv_call_head = (ImageView)findViewById(R.id.iv_call_head);
		ib_keypad = (ImageButton)findViewById(R.id.ib_keypad);
		ib_speaker = (ImageButton)findViewById(R.id.ib_speaker);
		ib_contact = (ImageButton)findViewById(R.id.ib_contact);
		frame_middle_container = (FrameLayout)findViewById(R.id.frame_middle_container);
		tv_call_tipinfo = (TextView)findViewById(R.id.tv_call_tipinfo);
		view_call_head = findViewById(R.id.view_call_head);
		ll_call_button = (LinearLayout)findViewById(R.id.ll_call_button);
	}

	private KeyguardWrapper keyguardManager;

	@Override
	public void initData() {
		
		keyguardManager = KeyguardWrapper.getKeyguardManager(this);
		
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Turns the screen on bright for the ringing call and leaves it lit briefly after release;
		// since the lock is not reference counted, the single release in onDestroy frees it.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "im.wecall.phone.sipcall");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		Intent intent = this.getIntent();
		
		SipCallSession callSession = intent.getParcelableExtra("call_info");
		// The session goes to the shared helper, which is what answer, hangup and sendDtmf are
		// later called on.
		SipCallHelper.getSipCallHelper().setSipCallSession(callSession);
		SipUri.ParsedSipContactInfos callerInfos = SipUri.parseSipContact(callSession.getRemoteContact());
		telnum = SipUri.getPhoneNumber(callerInfos);
		
		// With no number the screen closes at once; the audio mode is never saved, so
		// mAudioManager stays null and onDestroy skips restoring it.
		if(StringUtil.isEmpty(telnum)){
			finish();
		}else{
			// 1: wifi, 4: 4G, 3: 3G
			int networkType = NetworkUtil.getNetworkType(SaveCallApplication.appContext);
			if(networkType == 1){
				tv_call_tipinfo.setText(R.string.sipincall_wifi_tip);
			}else if(networkType == 4){
				tv_call_tipinfo.setText(R.string.sipincall_4g_tip);
			}else if(networkType == 3){
				tv_call_tipinfo.setText(R.string.sipincall_3g_tip);
			}else{
				tv_call_tipinfo.setText(R.string.sipcall_netunknow_tip);
			}
			getDataTask = new GetDataTask();
			getDataTask.execute("");
			
			//保存模式
			mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// Saved so onDestroy can put the mode back after it is forced to MODE_NORMAL below.
			originalAudioMode = mAudioManager.getMode();
			LogUtil.writeLog("incallOriginalAudioMode:"+originalAudioMode);
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}
	
	/**
	 * Each key appends its character to dtmfBuffer and sends the helper's code for that key; the
	 * name line then shows every digit typed in this call, and an exception from the send is
	 * swallowed so the display still updates.
	 */
	public void onKeyBoardClick(View view){
		try{
			if(dtmfBuffer == null){
				dtmfBuffer = new StringBuffer();
			}
			switch (view.getId())
			{
				case R.id.btn_key1:
					dtmfBuffer.append("1");
					sipCallHelper.sendDtmf(8);
					break;
				case R.id.btn_key2:
					dtmfBuffer.append("2");
					sipCallHelper.sendDtmf(9);
					break;
				case R.id.btn_key3:
					dtmfBuffer.append("3");
					sipCallHelper.sendDtmf(10);
					break;
				case R.id.btn_key4:
					dtmfBuffer.append("4");
					sipCallHelper.sendDtmf(11);
					break;
				case R.id.btn_key5:
					dtmfBuffer.append("5");
					sipCallHelper.sendDtmf(12);
					break;
				case R.id.btn_key6:
					dtmfBuffer.append("6");
					sipCallHelper.sendDtmf(13);
					break;
				case R.id.btn_key7:
					dtmfBuffer.append("7");
					sipCallHelper.sendDtmf(14);
					break;
				case R.id.btn_key8:
					dtmfBuffer.append("8");
					sipCallHelper.sendDtmf(15);
					break;
				case R.id.btn_key9:
					dtmfBuffer.append("9");
					sipCallHelper.sendDtmf(16);
					break;
				case R.id.btn_keyxing:
					dtmfBuffer.append("*");
					sipCallHelper.sendDtmf(17);
					break;
				case R.id.btn_key0:
					dtmfBuffer.append("0");
					sipCallHelper.sendDtmf(7);
					break;
				case R.id.btn_keyjing:
					dtmfBuffer.append("#");
					sipCallHelper.sendDtmf(18);
					break;
				default:
					break;
			}
		}catch(Exception e){
			//do Nothing
		}
		tv_telnum_name.setText(dtmfBuffer.toString());
	}
	
	boolean speakerOn;
	
	boolean ringing;
	
	int originalAudioMode;
	
	boolean offhook;
	
	StringBuffer dtmfBuffer;
	
	AudioManager mAudioManager;
	
	public void doClick(View view){
		switch (view.getId())
		{
			case R.id.btn_hangup:
				try
				{
					sipCallHelper.stopInCallVoice();
					// offhook turns true only on a CONFIRMED broadcast, so a call still ringing is
					// hung up with 486 and an answered one with 0.
					if (offhook)
					{
						sipCallHelper.hangup(0);
					}
					else
					{
						sipCallHelper.hangup(486);
					}
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
				view_call_head.clearAnimation();
				finish();
				break;
			case R.id.ib_keypad:
				// linear_keyboad stays null until GetDataTask.onPostExecute inflates the stub, so
				// keypad taps before then do nothing.
				if(linear_keyboad!=null){
					if(linear_keyboad.getVisibility() == View.VISIBLE){
						linear_keyboad.setVisibility(View.GONE);
						ib_keypad.setImageResource(R.drawable.call_keypad_down);
						ib_keypad.setBackgroundResource(R.drawable.circle_call_btn_bg_selector);
						// Hiding the keypad puts the caller name back in place of the typed
						// digits.
						tv_telnum_name.setText(showName);
					}else{
						linear_keyboad.setVisibility(View.VISIBLE);
						tv_call_tipinfo.setVisibility(View.GONE);
						ib_keypad.setImageResource(R.drawable.call_keypad_up);
						ib_keypad.setBackgroundResource(R.drawable.circle_call_button_bg_green);
						if(dtmfBuffer!=null && dtmfBuffer.length()>0){
							tv_telnum_name.setText(dtmfBuffer.toString());
						}
					}
				}
				break;
			case R.id.ib_speaker:
				if (speakerOn)
				{
					try
					{
						// The flag flips before the remote call, so the icon follows the flag even
						// when setSpeakerphoneOn throws.
						speakerOn = false;
						sipCallHelper.setSpeakerphoneOn(speakerOn);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					ib_speaker.setImageResource(R.drawable.call_speaker_off);
					ib_speaker.setBackgroundResource(R.drawable.circle_call_btn_bg_selector);
				}
				else
				{
					try
					{
						speakerOn = true;
						sipCallHelper.setSpeakerphoneOn(speakerOn);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					ib_speaker.setImageResource(R.drawable.call_speaker_on);
					ib_speaker.setBackgroundResource(R.drawable.circle_call_button_bg_green);
				}
				break;
			case R.id.ib_contact:
				//跳转到联系人界面
				Intent intent = new Intent(this,MainActivity.class);
				// Index 2 is passed to MainActivity as the tab to open.
				intent.putExtra("index", 2);
				startActivity(intent);
				break;
			case R.id.btn_answer:
				ViewGroup ll_bottom_control = (ViewGroup)findViewById(R.id.ll_bottom_control);
				// Removes the second child of the bottom control row and reveals the in-call
				// buttons in its place.
				ll_bottom_control.removeViewAt(1);
				findViewById(R.id.ll_call_button).setVisibility(View.VISIBLE);
				view_call_head.clearAnimation();
				sipCallHelper.stopInCallVoice();
				// The answer runs on a background thread after a one-second pause so the UI thread
				// never waits; any failure is ignored.
				new Thread(){
					public void run() {
						try {
							Thread.sleep(1000);
							sipCallHelper.answer();
						} catch (Exception e) {
							//do Nothing
						}
					};
				}.start();
				break;
			default:
				break;
		}
	}
	
	private PowerManager.WakeLock wakeLock = null;
	private SipCallHelper sipCallHelper = null;

	@Override
	public void bindEvent() {
		// Registered here and unregistered in onDestroy, where the field is then nulled so it is
		// never unregistered twice.
		callStateBroadcastReceiver = new CallStateBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.csipsimple.service.CALL_CHANGED");
		registerReceiver(callStateBroadcastReceiver, intentFilter);
	}

	CallStateBroadcastReceiver callStateBroadcastReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.writeLog("onDestroy-SipInCallActivity");
		if (wakeLock != null){
			wakeLock.release();
		}
		sipCallHelper.stopInCallVoice();
		sipCallHelper.unbindService();
		// Clears the incoming-call state set in onCreate.
		GlobalVariable.sipcallState = 0;
		sipCallHelper.resetSipProfile();
		if (callStateBroadcastReceiver != null){
			unregisterReceiver(callStateBroadcastReceiver);
			callStateBroadcastReceiver = null;
		}
		if(offhookTimer!=null){
			offhookTimer.cancel();
			offhookTimer = null;
		}
		if(getDataTask!=null){
			// Cancelling ends the layout-polling loop in doInBackground; getDataTask is null here
			// if onPostExecute already ran.
			getDataTask.cancel(true);
		}
		if(mAudioManager!=null){
			mAudioManager.setMode(originalAudioMode);
		}
		SaveCallApplication.reStartSipService();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The keyguard is lifted while this screen is visible and put back in onStop.
		keyguardManager.unlock();
		LogUtil.writeLog("onStart:SipInCallActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.writeLog("onResume:SipInCallActivity");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		keyguardManager.lock();
		LogUtil.writeLog("onStop:SipInCallActivity");
	}

	private class CallStateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SipCallSession stateInfos = intent.getParcelableExtra("call_info");
			// stateInfos is read before the action is checked; only CALL_CHANGED is registered for
			// this receiver.
			if (action.equals("com.csipsimple.service.CALL_CHANGED")) {
				int state = stateInfos.getCallState();
				LogUtil.writeLog("state:"+state);
				switch (state) {
				case SipCallSession.InvState.CONFIRMED:
					// Marks the call answered, which changes the hang-up code and makes Back send
					// the task to the background.
					offhook = true;
					startOffhookTimer();
					break;
				case SipCallSession.InvState.DISCONNECTED:
					// The timer is stopped before closing; isFinishing keeps finish from running
					// twice when hang-up already called it.
					if(offhookTimer!=null){
						offhookTimer.cancel();
						offhookTimer = null;
					}
					if(!isFinishing()){
						finish();
					}
					break;
				default:
					break;
				}
			}
		}
	}


	Timer offhookTimer;

	/**
	 * synchronized plus the null check mean repeated CONFIRMED broadcasts start only one timer. It
	 * fires first after 1000 ms and then every 1000 ms on the timer thread, so it posts
	 * MSG_OFFHOOK_TIMER instead of touching views; after 65 ticks offhookTime is 65.
	 */
	private synchronized void startOffhookTimer(){
		if(offhookTimer == null){
			tv_offhooktime.setVisibility(View.VISIBLE);
			offhookTimer = new Timer();
			offhookTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					offhookTime++;
					handler.sendEmptyMessage(MSG_OFFHOOK_TIMER);
					int curMode = mAudioManager.getMode();
					LogUtil.writeLog("curMode:"+curMode);
				}
			}, 1000, 1000);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Before the call is answered Back does nothing, so a ringing call cannot be dismissed
		// that way; afterwards the app goes to the background and the call continues.
		if(offhook){
			moveTaskToBack(true);
		}
	}

	Bitmap bitmapHead;
	
	private class GetDataTask extends AsyncTask<String, String, Integer>{
		int containerHeight = 0;
		ZLTContact contact = null;
		@Override
		protected Integer doInBackground(String... params) {
			contact = ContactUtil.getZLTContactByPhoneNumber(SipInCallActivity.this, telnum);
			if(contact!=null){
				int headSize = ResourceUtil.getDimenPixelSize(SaveCallApplication.appContext, R.dimen.call_head_size);
				LogUtil.writeLog("headSize:"+headSize);
				// The photo is loaded at the call_head_size dimension; since this runs off the
				// main thread it is handed over through bitmapHead and a handler message.
				contact.photo = ContactUtil.getContactPhoto(contact.contactsId,headSize , getContentResolver(),Tools.convertDIP2PX(SaveCallApplication.appContext, 5.0));
				if(contact.photo!=null){
					bitmapHead = contact.photo;
					handler.sendEmptyMessage(MSG_UPDATE_HEADPHOTO);
				}
			}
			// wait until the container has been laid out
			while(true){
				containerHeight = frame_middle_container.getHeight();
				if(containerHeight>0 || isCancelled()){
					return null;
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			linear_keyboad=(LinearLayout)((ViewStub)findViewById(R.id.vs_keyboard)).inflate();
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linear_keyboad.getLayoutParams();
			int width = frame_middle_container.getWidth();
			// The keypad is kept square. For a 600 px high, 720 px wide container, min is 600 and
			// height exceeds 525, so it is 500 by 500; for height 520 it is 495 by 495; for min
			// 400 it is 400 minus twice the horizontal margin.
			int minWidth = Math.min(containerHeight, width);
			if(minWidth>500){
				if(containerHeight>525){
					params.width = 500;
					params.height = 500;
				}else{
					params.width = params.height = containerHeight-25;
				}
			}else{
				params.width = params.height = minWidth - 2*ResourceUtil.getDimenPixelSize(SaveCallApplication.appContext, R.dimen.activity_horizontal_margin);
			}
			linear_keyboad.setLayoutParams(params);
			// Starts the ringing animation on the caller head; answering or hanging up clears it.
			view_call_head.startAnimation(AnimationUtils.loadAnimation(SipInCallActivity.this, R.anim.contact_head_bg_anim));
			// The contact's display name is shown when there is one, otherwise the raw number.
			if(contact!=null && StringUtil.isNotEmpty(contact.displayName)){
				showName = contact.displayName;
			}else{
				showName = telnum;
			}
			tv_telnum_name.setText(showName);
			// Cleared so onDestroy does not cancel a task that has already finished.
			getDataTask = null;
		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so its messages are handled
	 * there and may update views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_OFFHOOK_TIMER:
				String offhookTimeText = Tools.getCallTimeText(offhookTime);
				tv_offhooktime.setText(offhookTimeText);
				break;
			case MSG_UPDATE_HEADPHOTO:
				// Uses the bitmap stored by GetDataTask just before it sent this message.
				iv_call_head.setBackgroundDrawable(new BitmapDrawable(bitmapHead));
				break;
			default:
				break;
			}
		};
	};
	
}

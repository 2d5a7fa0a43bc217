package com.galriria.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.galriria.common.utils.CallLogUtil;
import com.galriria.common.utils.LogUtil;

import hk.com.misalin.SaveCallApplication;

import java.lang.reflect.Method;

/**
 * Tracks one call per open/close cycle. Call states arrive from both a broadcast receiver and a
 * PhoneStateListener, so the hasProcessed flags make each state run once per cycle.
 */
public class SaveCallTelephony {
	private static SaveCallTelephony saveCallTelephony = null;
	TelephonyManager tm = null;
	AudioManager audioManager = null;
	PhoneStateBroadCastReceiver phoneStateBroadCastReceiver = null;
	private Handler handler = null;
	private TimeoutRunnable timeoutRunnable = null;
	Context context;
	private String number;
	private boolean isOffHook;
	private boolean hasProcessedRinging = false;
	private boolean hasProcessedOffhook = false;
	private boolean hasProcessedIdle = false;
	String name = null;
	long startMili;
	long endMili;

	private SaveCallTelephony() {
		context = SaveCallApplication.appContext;
		tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		handler = new Handler();
	}

	public static SaveCallTelephony getCallTelephony() {
		if (saveCallTelephony == null) {
			saveCallTelephony = new SaveCallTelephony();
		}
		return saveCallTelephony;
	}

	public void setCallTel(String telnum,String name) {
		number = telnum;
		this.name = name;
	}

	/**
	 * 自动接听电话
	 */
	private void autoAnswer() {
		// Any Throwable from the hidden getITelephony path, reflection failures included, falls
		// back to the simulated headset press.
		try {
			answerPhoneAidl(context);
		} catch (Throwable e) {
			answerPhoneHeadsethook(context);
		}
	}

	/**
	 * 模拟耳机按键接听电话
	 * 
	 * @param context
	 */
	private void answerPhoneHeadsethook(Context context) {
		if (!isOffHook) {
			// Simulate a press of the headset button to pick up the call
			try {
				if (audioManager.isWiredHeadsetOn()) {
					pressMediaButton();
				} else {
					// With no wired headset, a plug event is broadcast, then the press, then an
					// unplug event restores the headset state.
					Intent headSetUnPluggedintent = new Intent(
							Intent.ACTION_HEADSET_PLUG);
					headSetUnPluggedintent
							.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					headSetUnPluggedintent.putExtra("state", 1);
					headSetUnPluggedintent.putExtra("microphone", 1);
					headSetUnPluggedintent.putExtra("name", "Headset");
					context.sendOrderedBroadcast(headSetUnPluggedintent,
							"android.permission.CALL_PRIVILEGED");

					pressMediaButton();

					Intent headSetUnPluggedintent2 = new Intent(
							Intent.ACTION_HEADSET_PLUG);
					headSetUnPluggedintent2
							.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					headSetUnPluggedintent2.putExtra("state", 0);
					headSetUnPluggedintent2.putExtra("microphone", 1);
					headSetUnPluggedintent2.putExtra("name", "Headset");
					context.sendOrderedBroadcast(headSetUnPluggedintent2,
							"android.permission.CALL_PRIVILEGED");
				}
			} catch (Exception e) {
				try {
					pressMediaButton();
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * 模拟用户点击耳机按钮，达到自动接听的目的
	 */
	private void pressMediaButton() {
		if (!isOffHook) {
			// A full press needs both down and up events. Skipped once the call is off hook.
			Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
			context.sendOrderedBroadcast(buttonDown,
					"android.permission.CALL_PRIVILEGED");

			Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
					KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			context.sendOrderedBroadcast(buttonUp,
					"android.permission.CALL_PRIVILEGED");
		}
	}

	/**
	 * 采用aidl的方式，实现自动接听电话
	 * 
	 * @param context
	 * @throws Exception
	 */
	private void answerPhoneAidl(Context context) throws Exception {
		// Set up communication with the telephony service
		Class<?> c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		ITelephony telephonyService = (ITelephony) m.invoke(tm);

		// Silence the ringer and answer the call!
		TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		telecomManager.silenceRinger();
		telecomManager.acceptRingingCall();
	}

	/**
	 * 通过广播的方式，打开电话状态的监听
	 */
	public void openPhoneStateBroadCastListener() {
		// Flags are reset on every open so a new call is handled, even when the receiver is still
		// registered.
		hasProcessedIdle = false;
		hasProcessedOffhook = false;
		hasProcessedRinging = false;
		isOffHook = false;
		if (phoneStateBroadCastReceiver == null) {
			phoneStateBroadCastReceiver = new PhoneStateBroadCastReceiver();
			IntentFilter intentfilter = new IntentFilter(
					"android.intent.action.PHONE_STATE");
			// Integer.MAX_VALUE, the highest priority.
			intentfilter.setPriority(2147483647);
			context.registerReceiver(phoneStateBroadCastReceiver, intentfilter);
			if (timeoutRunnable != null) {
				handler.removeCallbacks(timeoutRunnable);
			}
			timeoutRunnable = new TimeoutRunnable();
			// If no off-hook arrives within 60 s, TimeoutRunnable stops listening. The timer is
			// started only when the receiver is newly registered.
			handler.postDelayed(timeoutRunnable, 60000);
		}
		TelephonyManager tm = GlobalVariable.getTelephonyManager();
		tm.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * 关闭电话状态监听
	 */
	public void closePhoneStateBroadCastListener() {
		if (phoneStateBroadCastReceiver != null) {
			context.unregisterReceiver(phoneStateBroadCastReceiver);
			phoneStateBroadCastReceiver = null;
		}
		TelephonyManager tm = GlobalVariable.getTelephonyManager();
		tm.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
		if (timeoutRunnable != null) {
			LogUtil.writeLog("closePhoneStateBroadCastListener 移出超时定时器");
			handler.removeCallbacks(timeoutRunnable);
			timeoutRunnable = null;
		}
		// A call that never went off hook is logged with duration 0 at the current time.
		if (!isOffHook) {
			CallLogUtil.insertCallLog(context, number, name,
					System.currentTimeMillis(), 0);
		}
	}

	/**
	 * 来电响铃时
	 */
	private synchronized void processRingingState() {
		LogUtil.writeLog("hasProcessedRinging:" + hasProcessedRinging);
		if (!hasProcessedRinging) {
			isOffHook = false;
			// Read again on every ring, so config changes apply to the next call.
			GlobalVariable.iAllowAutoAnswer = ConfigService.getConfigService()
					.getBoolean("AllowAutoAnswer", false);
			if (GlobalVariable.iAllowAutoAnswer) {
				autoAnswer();
			}
			context.sendBroadcast(new Intent("im.wecall.phone.Dialing"));
			hasProcessedRinging = true;
		}
	}

	/**
	 * 
	 * 拨打，接通电话
	 */
	private synchronized void processOffhookState() {
		LogUtil.writeLog("hasProcessedOffhook:" + hasProcessedOffhook);
		if (!hasProcessedOffhook) {
			isOffHook = true;
			// Start time for the duration that processIdleState computes.
			startMili = System.currentTimeMillis();
			if (timeoutRunnable != null) {
				LogUtil.writeLog("移出超时定时器");
				handler.removeCallbacks(timeoutRunnable);
				timeoutRunnable = null;
			}
			hasProcessedOffhook = true;
		}
	}

	private synchronized void processIdleState() {
		LogUtil.writeLog("hasProcessedIdle:" + hasProcessedIdle);
		// An idle state before off-hook, including the initial state a listener may report, does
		// nothing.
		if ((!hasProcessedIdle) && (isOffHook)) {
			endMili = System.currentTimeMillis();
			// In whole seconds, e.g. 95,400 ms gives 95.
			long duration = (endMili - startMili) / 1000;
			CallLogUtil.insertCallLog(context, number, name, startMili,
					duration);
			LogUtil.i("修改通话时长：" + duration);

			if (!GlobalVariable.RELEASE
					|| (duration > 30 && GlobalVariable.needShowSaveMoneyDialog)) {
				// 发送显示省钱对话框的广播
				context.sendBroadcast(new Intent()
						.setAction("com.galriria.ui.show.savedialog").putExtra(
								"duration", duration));
			}
			// isOffHook is still true here, so closing does not add a second, zero-length call log
			// entry.
			closePhoneStateBroadCastListener();
			hasProcessedIdle = true;
			isOffHook = false;
		}
	}

	PhoneStateListener mCallStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			LogUtil.writeLog("onCallStateChanged state:" + state);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				processIdleState();
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				processRingingState();
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				processOffhookState();
				break;
			}
		}
	};

	class PhoneStateBroadCastReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			LogUtil.writeLog("onReceive state:" + state);
			if (TelephonyManager.EXTRA_STATE_RINGING
					.equalsIgnoreCase(state)) { // *收到电话
				processRingingState();
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK
					.equalsIgnoreCase(state)) { // *拨打电话
				processOffhookState();
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equalsIgnoreCase(state)) {// *不通时(拨打电话,接通不悬挂,未接电话）
				processIdleState();
			}
		}
	}

	private final class TimeoutRunnable implements Runnable {

		public void run() {
			// Cleared first so closePhoneStateBroadCastListener does not try to remove the
			// runnable that is already running.
			timeoutRunnable = null;
			closePhoneStateBroadCastListener();
		}
	}
}

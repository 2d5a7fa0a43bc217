/*
 * Runs the startup screen and decides which screen comes next. An already authorised user starts
 * the resubmit service and heartbeat, watches the logo fade in, waits one more second, then goes
 * to MainActivity. Everyone else goes through a chain of Handler messages: a local network check,
 * a second check, then CheckNetTask pings the server with device details. A good ping leads to
 * AutoAuthorize when a mobile number is known and isCorrectCaller is false; otherwise it leads to
 * StartMode after one second. A failed network check or ping opens ErrorActivity with code 3 or 4
 * and finishes this screen.
 */
package hk.com.misalin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.galriria.common.utils.HttpUtils;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetMoblieNumberByAccessToken;
import com.galriria.service.SaveCallService;
import com.tencent.stat.StatConfig;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Launcher extends UnloginActivity {

	/** 检测本地网络状态 */
	private static final int CHECK_NET_STATUS = 1;
	/** 检测后台服务连接 */
	private static final int CHECK_SERV_CONET = 2;
	/** 应用启动初始化成功 */
	private static final int APP_INIT_SUCCED = 3;

	private Context context;
	private TextView tv_status;
	private Resources res = null;
	/**
	 * Read from the launching intent; when true, a successful ping never jumps to AutoAuthorize,
	 * even if a mobile number is stored.
	 */
	private boolean isCorrectCaller = false;
	/**
	 * Held so onDestroy can cancel a ping still in flight.
	 */
	CheckNetTask checkNetTask;

	/**
	 * 线程中处理一些业务之后，通过发送消息，在消息中进行一些更新状态的操作
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.writeLog("msg.what:" + msg.what);
			switch (msg.what) {
			case CHECK_NET_STATUS: {
				tv_status.setText(res
						.getString(R.string.service_state_netstatuscheck));
				// Being offline ends the chain here: ErrorActivity gets code 3 and this screen
				// finishes.
				if (NetworkUtil.isNetworkAvailable()) {
					handler.sendEmptyMessage(CHECK_SERV_CONET);

				} else {
					tv_status.setText(res
							.getString(R.string.service_state_netunavailable));
					Intent intent = new Intent(Launcher.this,
							ErrorActivity.class);
					intent.putExtra("ErrorCode", 3);
					intent.putExtra("ErrorTitle",
							res.getString(R.string.net_not_available));
					intent.putExtra("ErrorDesc",
							res.getString(R.string.net_not_available_reason));
					startActivity(intent);
					finish();
				}
			}
				break;
			case CHECK_SERV_CONET:// 检测后台服务连接
			{
				tv_status.setText(res
						.getString(R.string.service_state_netconnectcheck));
				// Being offline at this second check only shows a toast; no message is sent, so
				// the screen stays on its status text.
				if (NetworkUtil.isNetworkAvailable()) {
					checkNetTask = new CheckNetTask();
					checkNetTask.execute();
				} else {
					ToastUtil.show(Launcher.this, R.string.net_not_available);
				}
			}
				break;
			// Reached only through the one-second delayed message from CheckNetTask.onPostExecute.
			case APP_INIT_SUCCED: {
				tv_status.setText(res
						.getString(R.string.service_state_initsucceed));
				Intent intent = new Intent(Launcher.this, StartMode.class);
				startActivity(intent);
				finish();
			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ToastUtil.debugApp(context, "AgentID:" + GlobalVariable.AgentID);
		isCorrectCaller = getIntent().getBooleanExtra("isCorrectCaller", false);
		setContentView(R.layout.activity_lanucher);
		ToastUtil.debugApp(context, "AgentID==" + GlobalVariable.AgentID);
		setTitle(R.string.app_full_name);
		res = getResources();
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_status.setText(res
				.getString(R.string.service_state_initstarting));

		// 启动重新提交赚钱积分的后台进程
		if (GlobalVariable.isAuthed()) {
			// Runs only for an authorised user, before the heartbeat and fade-in below.
			startService(new Intent(context, SaveCallService.class)
					.setAction("com.galriria.ui.resubmit_earn_money"));
		}

        //隐藏调试模式
        StatConfig.setDebugEnable(false);

		// 如果已经登陆成功过，自动成功登陆，延时一秒
		if (GlobalVariable.isAuthed()) {
			GlobalVariable.StartHeatbeat();
			tv_status.setText("");
			// Fades from 20% to full opacity over 1500 ms; setFillAfter keeps the final opacity
			// once the animation ends.
			AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
			aa.setDuration(1500);
			View iv_auto_login_logo = findViewById(R.id.iv_savecall_logo);
			iv_auto_login_logo.setVisibility(View.VISIBLE);
			iv_auto_login_logo.setAnimation(aa);
			aa.setFillAfter(true);

			aa.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						// Sleeps on the UI thread after the fade, so MainActivity opens about 2.5
						// seconds after the animation starts.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					startActivity(new Intent(Launcher.this, MainActivity.class));
					finish();
				}
			});
		} else {// 登陆失败或者未进行登陆
			// All three branches end by sending CHECK_NET_STATUS; what differs comes later in
			// CheckNetTask, where Mobile and isCorrectCaller choose the next screen.
			if (PhoneUtil.isValidNumber(GlobalVariable.Mobile)) {// 如果变量中的手机号码是有效的,检测网络后自动登录
				manulLogin();
			} else if (isCorrectCaller) {// 由呼叫管理平台调起
				findViewById(R.id.iv_savecall_logo).setVisibility(View.VISIBLE);
				tv_status.setText(res
						.getString(R.string.service_state_initsucceed));
				handler.sendEmptyMessage(CHECK_NET_STATUS);
			} else {// 手功登陆
				manulLogin();
			}
		}
	}

	/**
	 * Shows the logo and status text, then starts the network-check chain through the handler.
	 */
	private void manulLogin() {

		findViewById(R.id.iv_savecall_logo).setVisibility(View.VISIBLE);
		tv_status.setText(res
				.getString(R.string.service_state_initsucceed));
		handler.sendEmptyMessage(CHECK_NET_STATUS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity from the app-wide list SaveCallApplication.activitys and stops any
		// pending ping.
		SaveCallApplication.activitys.remove(this);
		if (checkNetTask != null) {
			checkNetTask.cancel(true);
		}
	}

	private class CheckNetTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {

			// Builds the server base URL followed by "/MobileInterface/Ping".
			StringBuffer url = new StringBuffer();

			url.append(GlobalVariable.getServerUrl(context));

			url.append("/MobileInterface/Ping");

			Boolean result = false;
			SharedPreferences sp = context.getSharedPreferences("systemLevelConfig",
					Context.MODE_PRIVATE);
			// Defaults to 1 when the key is absent. The flag is set to 0 before the request is
			// sent, so only the first ping reports InstallFlag "1", even if that ping fails.
			int isFirstTimeRunSaveCall = sp.getInt(
					"isFirstTimeRunSaveCall", 1);

			try {
				JSONObject jsonObject = new JSONObject();
                //先检查IMEI不为空时，上传IMEI，如果IMEI为空，则上传Mac地址
                if(StringUtil.isNotEmpty(GlobalVariable.IMEI)){
                    // The IMEI is used as DeviceID when it is non-empty; otherwise the Wi-Fi MAC
                    // is used, and a null MAC becomes an empty string.
                    jsonObject.put("DeviceID",GlobalVariable.IMEI);
                }else{
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifiManager.getConnectionInfo();
                    String macAddress = info.getMacAddress();
                    if(macAddress == null){
                        macAddress = "";
                    }
                    jsonObject.put("DeviceID", macAddress);
                }
				jsonObject.put("AgentID", String.valueOf(GlobalVariable.AgentID));
				jsonObject.put("ClientType", GlobalVariable.ClientType);
				jsonObject.put("IMEI", String.valueOf(GlobalVariable.IMEI));
				jsonObject.put("IMSI", String.valueOf(GlobalVariable.IMSI));
				jsonObject.put("InstallFlag", String.valueOf(isFirstTimeRunSaveCall));

				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("isFirstTimeRunSaveCall", 0);
				editor.commit();

				HttpEntity httpEntity = HttpUtils.getHttpEntityFormJson(context,
						jsonObject, url.toString());
				// Any exception while building, sending or reading the request skips this line,
				// leaves result false and leads to ErrorActivity code 4.
				LogUtil.i("Ping结果：" + EntityUtils.toString(httpEntity));
				result = true;
			} catch (Exception e) {
				LogUtil.e(e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the status text is reset, then the stored mobile number and the caller
			// flag choose between AutoAuthorize and the delayed StartMode step.
			if (result) {
				tv_status.setText(res
						.getString(R.string.service_state_initstarting));
				// 如果手机号不为空并且不是由呼叫管理平台调起,自动登录
				if (StringUtil.isNotEmpty(GlobalVariable.Mobile)
						&& !isCorrectCaller) {
					startActivity(new Intent(Launcher.this,
							AutoAuthorize.class));
					finish();
				} else {
					handler.sendEmptyMessageDelayed(APP_INIT_SUCCED, 1000);
				}
			} else {
				tv_status.setText(res
						.getString(R.string.service_state_netconnectfailed));
				Intent intent = new Intent(Launcher.this, ErrorActivity.class);
				intent.putExtra("ErrorCode", 4);
				intent.putExtra("ErrorTitle",
						res.getString(R.string.serv_not_response));
				intent.putExtra("ErrorDesc",
						res.getString(R.string.serv_not_response_reason));
				startActivity(intent);
				finish();
			}
		}
	}
	/**
	 * Exchanges an access token and unique id for a mobile number and password. On code 0 it
	 * stores both in GlobalVariable and opens AutoAuthorize; otherwise it shows an error toast.
	 */
	private class GetMobileNumberByAccessTokenTask extends
			AsyncTask<Boolean, Boolean, Boolean> {
		GetMoblieNumberByAccessToken getMoblieNumberByAccessToken;
		String accessToken;
		String uniqueId;

		public GetMobileNumberByAccessTokenTask(String accessToken,
												String uniqueId) {
			this.accessToken = accessToken;
			this.uniqueId = uniqueId;
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			getMoblieNumberByAccessToken = new GetMoblieNumberByAccessToken(
					context);
			return getMoblieNumberByAccessToken.doSubmit(accessToken, uniqueId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The call can succeed with no parsed response, which is reported as a server
				// error before the code is read.
				if (getMoblieNumberByAccessToken.getMobileResp() == null) {
					ToastUtil.showBottom(context, "服务器响应错误");
				} else {
					if (getMoblieNumberByAccessToken.getMobileResp().code == 0) {

						GlobalVariable.Mobile = getMoblieNumberByAccessToken
								.getMobileResp().mobileNumber;

						GlobalVariable.Password = getMoblieNumberByAccessToken
								.getMobileResp().password;

						startActivity(new Intent(Launcher.this,
								AutoAuthorize.class));
						finish();
					} else {
						ToastUtil.showBottom(context, "服务器响应错误#"
								+ getMoblieNumberByAccessToken.getMobileResp().code);
					}
				}
			} else {
				ToastUtil.showBottom(context, "网络连接失败,请检查网络");
			}
		}
	}
}

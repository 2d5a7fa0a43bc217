/*
 * Launch screen that gets the user authenticated and then opens either the main screen or
 * registration. Every step is a numbered message posted to handler: 1 waits for the phone number,
 * 3 authenticates, 5 enters the app, and 2 and 4 fall back to UserRegistActivity. The network call
 * in step 3 runs on a worker thread, which reports back by posting 4 or 5. This keeps all view
 * changes and activity starts on the main thread.
 */
package hk.com.misalin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.MobileAnalyser;
import com.galriria.helper.UserAuthorize;
import com.galriria.rmi.Authentication;
import com.galriria.rmi.bean.AuthenticationResp;

public class AutoAuthorize
	extends UnloginActivity
{
	private TextView tvStatus;

	private Resources res = null;
	private Activity context = this;
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case 1:
					tvStatus.setText(res.getString(R.string.service_state_getnumstarting));
					break;
				case 2:
					tvStatus.setText(res.getString(R.string.service_state_getnumfailed));
					startActivity(new Intent(AutoAuthorize.this, UserRegistActivity.class));
					break;
				case 3:
					tvStatus.setText(res.getString(R.string.service_state_authstarting));
					LogUtil.i("正在鉴权身份" + PhoneUtil.isValidNumber(GlobalVariable.Mobile)
							+ "\t" + GlobalVariable.Mobile);
					// With no valid number and no third-party uid there is nothing to authenticate
					// with, so this goes straight to step 4.
					if (!PhoneUtil.isValidNumber(GlobalVariable.Mobile)
							&& GlobalVariable.thirdPartyUid == null) {
						handler.sendEmptyMessage(4);
					}
					else {
						new Thread(new Runnable()
						{

							@Override
							public void run()
							{
								Authentication iAuthentication = new Authentication(AutoAuthorize.this);
								if (!iAuthentication.doSubmit()) {
									LogUtil.i("身份鉴权失败iAuthentication");
									handler.sendEmptyMessage(4);
								}
								else {
									AuthenticationResp resp = iAuthentication.getResult();
									// Success needs both a response and an iResult of 0. Any other
									// outcome, including a failed submit, leads to step 4.
									if (resp != null && resp.iResult == 0) {
										UserAuthorize userAuthorize = new UserAuthorize();
										userAuthorize.onAuthorizeSucced(resp, context);
										handler.sendEmptyMessage(5);
									}
									else {
										handler.sendEmptyMessage(4);
									}
								}
							}
						}).start();
					}
					break;
				case 4:
					tvStatus.setText(res.getString(R.string.service_state_authfailed));
					startActivity(new Intent(AutoAuthorize.this, UserRegistActivity.class));
					break;
				case 5:
					GlobalVariable.StartHeatbeat();
					startActivity(new Intent(AutoAuthorize.this, MainActivity.class));
					finish();
					break;
				default:
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lanucher);

		// Publishes this handler through MobileAnalyser's static field, so code holding that field
		// can post these step messages to this screen.
		MobileAnalyser.handler = handler;
		res = getResources();
		tvStatus = (TextView) findViewById(R.id.tv_status);
		findViewById(R.id.iv_savecall_logo).setVisibility(View.VISIBLE);

		// Already-authorised users skip straight to step 5. Step 1 is chosen only while the number
		// lookup is unfinished and neither a valid number nor a third-party uid is known; every
		// other case goes directly to authentication.
		if (GlobalVariable.isAuthed()) {
			handler.sendEmptyMessage(5);
		}
		else if (!GlobalVariable.iGetMobilefinished
				&& !PhoneUtil.isValidNumber(GlobalVariable.Mobile)
				&& GlobalVariable.thirdPartyUid == null) {
			handler.sendEmptyMessage(1);
		}
		else {
			handler.sendEmptyMessage(3);
		}
	}

}

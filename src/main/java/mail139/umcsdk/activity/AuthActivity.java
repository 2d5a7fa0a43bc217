/*
 * Shows a one-account login screen and runs login automatically: onCreate reads the launch extras,
 * binds the views, and 100 ms later calls login. If an access token came with the intent, login
 * waits three seconds and reports it as a success through the helper's shared token listener.
 * Otherwise it asks the helper for a token by the login type detected from the network, and a
 * non-zero result falls back to a type "5" request. Back, the back button, switching account and
 * each handled token result end in quitActivity, whose isCancel flag makes late listener calls
 * return without acting.
 */
package mail139.umcsdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mail139.umcsdk.util.CommonUtils;
import mail139.umcsdk.util.ResourceUtils;
import mail139.umcsdk.auth.AuthnHelper;
import mail139.umcsdk.auth.TokenListener;
import mail139.umcsdk.auth.WaitingBar;
import mail139.umcsdk.auth.AuthnResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends Activity implements OnClickListener {

	private LinearLayout umcHeadLayout;
	private Animation animation;
	private ImageView backButton;
	private TextView appNameView;// 应用名称
	private TextView authAccountBt;// 切换账号

	private LinearLayout loginButton;// 登录按钮
	private TextView loginText;
	private TextView accountInfo;// 账号信息
	private WaitingBar loginWaitBar;// 等待动画

	private String loginType;
	private String appId, appKey, accessToken, uniqueid, account;
	private Handler myHandle = new Handler();
	private AuthnHelper helper;
	/**
	 * Set by quitActivity and cleared by login; both listeners check it first, so a result that
	 * arrives after the screen has closed is dropped.
	 */
	private boolean isCancel = false;
	/**
	 * Holds the most recent token response; it is written and read only inside the listeners.
	 */
	private JSONObject resultJson = null;

	/**
	 * Used for every login type except "3". A result of 0 is forwarded as is to the helper's
	 * listener; any other value posts a fallback request with type "5". Either way the activity is
	 * then closed. If the JSON has no "result" key, getInt throws JSONException: nothing is
	 * forwarded and the close is never posted, so the screen stays open.
	 */
	TokenListener smsListener = new TokenListener() {

		@Override
		public void onGetTokenComplete(JSONObject object) {
			if (isCancel)
				return;
			resultJson = object;
			try {
				if (resultJson.getInt("result") == 0) {
					helper.getmTokenListener().onGetTokenComplete(resultJson);
				} else {
					// Posted to myHandle, which was created with the activity, so the fallback
					// request and the close run on the main thread in the order they were posted.
					myHandle.post(new Runnable() {
						@Override
						public void run() {
							helper.getAccessTokenByType(appId, appKey,
									"5", helper.getmTokenListener());
						}
					});
				}
				myHandle.post(new Runnable() {

					@Override
					public void run() {
						quitActivity();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Handles results exactly as smsListener does; login picks it only when the login type is "3"
	 * (WAP).
	 */
	TokenListener wapListener = new TokenListener() {

		@Override
		public void onGetTokenComplete(JSONObject object) {
			if (isCancel)
				return;
			resultJson = object;
			try {
				if (resultJson.getInt("result") == 0) {
					helper.getmTokenListener().onGetTokenComplete(resultJson);
				} else {
					myHandle.post(new Runnable() {
						@Override
						public void run() {
							helper.getAccessTokenByType(appId, appKey,
									"5", helper.getmTokenListener());
						}
					});
				}
				myHandle.post(new Runnable() {

					@Override
					public void run() {
						quitActivity();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Scheduled by login only when the intent carried a non-empty access token. After three
	 * seconds it reports that token and uniqueid as result "000", then closes. quitActivity
	 * removes it, so leaving earlier means nothing is reported.
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			helper.getmTokenListener().onGetTokenComplete(
					AuthnResult.successResult("000", accessToken, uniqueid, "", ""));
			quitActivity();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutResource(AuthActivity.this, "umc_login"));
		loginType = getIntent().getStringExtra("loginType");
		appId = getIntent().getStringExtra("appId");
		appKey = getIntent().getStringExtra("appKey");
		accessToken = getIntent().getStringExtra("accessToken");
		uniqueid = getIntent().getStringExtra("uniqueid");
		account = getIntent().getStringExtra("account");
		initView();
		helper = AuthnHelper.getInstance(this);
		// Starts login on its own 100 ms after creation. helper is assigned just above, and login
		// needs it.
		myHandle.postDelayed(new Runnable() {
			@Override
			public void run() {
				login();
			}
		}, 100);
	}

	private void initView() {
		animation = new TranslateAnimation(0, 10, 0, 0);
		animation.setDuration(600);
		CycleInterpolator cycleInterpolator = new CycleInterpolator(1000);// 数字是控制动画的重复次数
		animation.setInterpolator(cycleInterpolator);
		umcHeadLayout = (LinearLayout) findViewById(ResourceUtils.getIdResource(AuthActivity.this,
				"umc_login_head"));

		backButton = (ImageView) findViewById(ResourceUtils.getIdResource(AuthActivity.this,
				"umc_back_bt"));
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The back button reports code 102121 with "auth_code" to the caller, the same
				// result as onBackPressed.
				helper.getmTokenListener().onGetTokenComplete(
						AuthnResult.codeResult(102121,
								"auth_code"));
				quitActivity();
			}
		});
		appNameView = (TextView) findViewById(ResourceUtils.getIdResource(AuthActivity.this,
				"umc_app_name"));
		appNameView.setText(ResourceUtils.getInstance(this).getAppName());
		authAccountBt = (TextView) findViewById(ResourceUtils.getIdResource(AuthActivity.this,
				"umc_auth_account"));
		authAccountBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching account starts a type "5" request and closes at once; its result goes
				// straight to the helper's listener, not through this screen.
				helper.getAccessTokenByType(appId, appKey, "5",
						helper.getmTokenListener());
				quitActivity();
			}
		});
		loginButton = (LinearLayout) findViewById(ResourceUtils.getIdResource(AuthActivity.this,
				"umc_login_bt"));
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		accountInfo = (TextView) findViewById(ResourceUtils.getIdResource(AuthActivity.this,
				"umc_account_info"));

		accountInfo.setText(account);
		loginText = (TextView)findViewById(ResourceUtils.getIdResource(AuthActivity.this,
				"umc_login_text"));
		loginWaitBar = (WaitingBar)findViewById(ResourceUtils.getIdResource(AuthActivity.this,
				"umc_waitbar"));

		LinearLayout ll = new LinearLayout(this);
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setBackgroundColor(Color.parseColor("#b0000000"));
		LinearLayout llmLayout = new LinearLayout(this);
		llmLayout.setOrientation(LinearLayout.HORIZONTAL);
		llmLayout.setGravity(Gravity.CENTER_VERTICAL);
		TextView tv = new TextView(this);
		tv.setLayoutParams(param);
		tv.setText("正在获取权限登录...");
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setTextSize(22,(float)2.0);
		ProgressBar pb = new ProgressBar(this, null,android.R.attr.progressBarStyle);
		pb.setLayoutParams(param);
		pb.setIndeterminate(false);
		llmLayout.addView(pb);
		llmLayout.addView(tv);
		ll.addView(llmLayout, param);
	}

	private void login() {
		// Each attempt recomputes the login type from the current network and overwrites the
		// intent extra: "-1" with no network, "3" for WAP, "4" for mobile data, "5" otherwise.
		loginType = CommonUtils.getLoginType(this);
		loginText.setText("正在自动登录");
		loginWaitBar.setVisibility(View.VISIBLE);
		loginWaitBar.startAnimation();
		// Blocks a second tap while this attempt is running.
		loginButton.setClickable(false);
		// Reset so the listeners accept results from this new attempt, including after an earlier
		// quitActivity.
		isCancel = false;
		if (accessToken != null && !"".equals(accessToken)) {
			myHandle.postDelayed(timerRunnable, 3000);
		} else {
			// Only "3" gets wapListener. Every other type, "-1" included, is sent with
			// smsListener.
			if (loginType.equals("3")) {
				helper.getAccessTokenByType(appId, appKey, loginType, wapListener);
			} else {
				helper.getAccessTokenByType(appId, appKey, loginType, smsListener);
			}
		}
	}

	@Override
	public void onClick(View v) {
}
	
	@Override
	public void onBackPressed() {
		// Back reports cancellation code 102121 before closing, so the caller always gets an
		// answer.
		helper.getmTokenListener().onGetTokenComplete(
				AuthnResult.codeResult(102121, "auth_code"));
		quitActivity();
	}
	
	/**
	 * The shared exit. It sets isCancel before finish so pending listener results are ignored, and
	 * it removes timerRunnable so a success cannot be reported after the screen is gone.
	 */
	private void quitActivity() {
		isCancel = true;
		myHandle.removeCallbacks(timerRunnable);
		this.finish();
	}

}

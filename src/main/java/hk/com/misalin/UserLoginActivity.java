package hk.com.misalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.UserAuthorize;
import com.galriria.rmi.UserLogin;
import com.galriria.rmi.bean.AuthenticationResp;
import com.galriria.service.Heartbeat;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class UserLoginActivity extends UnloginActivity {

	private Resources res;

	private Button spCountry;
	private TextView forgetPswd;

	private String strPassword;
	private String strMobileNumber;
	private ProgressDialog waitDlg;

	private IWXAPI weChatApi;
	private String wX_APPID = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.user_login);
		super.onCreate(savedInstanceState);
		// Defaults to false, so back shows the exit prompt unless the caller allowed going back.
		boolean canback = getIntent().getBooleanExtra("canback", false);
		setCanBackable(canback);

		res = this.getResources();

		forgetPswd = (TextView) findViewById(R.id.forget_password);
		forgetPswd.setText(Html.fromHtml("<u>" + "忘记密码" + "</u>"));

		spCountry = (Button) findViewById(R.id.input_country_code);
		spCountry.setText(StringUtil.isEmpty(GlobalVariable.iNationCode) ? "0086" : GlobalVariable.iNationCode);

		spCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserLoginActivity.this, CountryCodeActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		final EditText tvInputNumber = (EditText) findViewById(R.id.input_mobile_number);
		// Keeps only the last 11 characters. For example "+8613812345678" (14 characters) becomes
		// "13812345678".
		if (GlobalVariable.user_sim_type != 1048729 && StringUtil.isNotEmpty(GlobalVariable.MobileFromTM) && GlobalVariable.MobileFromTM.length() >= 11) {
			GlobalVariable.MobileFromTM = GlobalVariable.MobileFromTM.substring(GlobalVariable.MobileFromTM.length() - 11);
			tvInputNumber.setText(GlobalVariable.MobileFromTM);
		}

		Button btnSubmit = (Button) findViewById(R.id.login_immediately);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GlobalVariable.loginMode = 100;

				strMobileNumber = Tools.nullToString(tvInputNumber.getText().toString());

				if (!PhoneUtil.isValidNumber(strMobileNumber)) {
					ToastUtil.show(UserLoginActivity.this, R.string.auth_number_invalid);
					return;
				}
				EditText tvInputPassword = (EditText) findViewById(R.id.input_password);
				strPassword = tvInputPassword.getText().toString();
				if (StringUtil.isEmpty(strPassword)) {
					ToastUtil.show(UserLoginActivity.this, R.string.user_login_password_isnull);
					return;
				}
				String nationCode = spCountry.getText().toString().trim();

				// Same normalization as in SwitchingAccount: with "0086", a leading 0 is replaced
				// by the code, and numbers already starting with "00" are left as they are.
				if (!strMobileNumber.startsWith("00") && nationCode.equals("0086")) {
					if (strMobileNumber.startsWith("0")) {
						strMobileNumber = nationCode + strMobileNumber.substring(1);
					} else {
						strMobileNumber = nationCode + strMobileNumber;
					}
				}
				if (!strMobileNumber.startsWith("00") && !strMobileNumber.startsWith(nationCode)) {
					strMobileNumber = nationCode + strMobileNumber;
				}

				if (PhoneUtil.isPeculiarNumber(strMobileNumber)) {
					String msg = tvInputNumber.getText() + res.getString(R.string.auth_number_disable);
					ToastUtil.show(UserLoginActivity.this, msg);
				} else {
					// Stored before the request is sent. Mobile is then put into local form, while
					// strMobileNumber keeps its prefix and is what doSubmit receives.
					GlobalVariable.Mobile = strMobileNumber;
					GlobalVariable.Password = strPassword;

					if (GlobalVariable.Mobile.startsWith("0086")) {
						GlobalVariable.Mobile = GlobalVariable.Mobile.substring(4);
						if (!GlobalVariable.Mobile.startsWith("1")) {
							GlobalVariable.Mobile = "0" + GlobalVariable.Mobile;
						}
					}
					// 用来验证是不是用当前登录号，登陆成功
					final String tmpMobile = GlobalVariable.Mobile;

					waitDlg = ProgressDialog.show(UserLoginActivity.this, null, res.getString(R.string.service_state_authstarting), true);
					waitDlg.show();

					// The request and all result handling below, including the toasts and starting
					// MainActivity, run on this new thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							UserLogin iUserLogin = new UserLogin(UserLoginActivity.this);
							if (!iUserLogin.doSubmit(strMobileNumber, strPassword)) {
								waitDlg.dismiss();

								ToastUtil.show(UserLoginActivity.this, R.string.user_login_submit_failed);
								return;
							}
							waitDlg.dismiss();
							AuthenticationResp resp;
							resp = iUserLogin.getResult();

							LogUtil.writeLog("AuthenticationResp:" + resp);

							if (resp == null) {
								ToastUtil.show(UserLoginActivity.this, R.string.user_login_submit_retnull);

							} else if (resp.iResult != 0) {
								LogUtil.i("result是：" + resp.iResult);
								switch (resp.iResult) {
								case 4:
									ToastUtil.show(UserLoginActivity.this, R.string.error_numerr);
									break;

								case 6:
								case 536870913:
									ToastUtil.show(UserLoginActivity.this, R.string.user_regist_error);
									break;
								case 536870914:
									ToastUtil.show(UserLoginActivity.this, R.string.error_user_stopservice);
									break;

								case 7:
									ToastUtil.show(UserLoginActivity.this, R.string.error_pwderr);
									break;

								case 536870929:
									ToastUtil.show(UserLoginActivity.this, R.string.error_clientlaw);
									break;
								default:
									ToastUtil.show(UserLoginActivity.this, R.string.error_auth_default);
									break;
								}
							} else {

								// 如果可以返回，说明是切换登陆，取消短信验证
								if (getCanBackable()) {
									GlobalVariable.cleanUserData();
									GlobalVariable.Mobile = tmpMobile;
									GlobalVariable.Password = strPassword;

									stopService(new Intent(UserLoginActivity.this, Heartbeat.class));

									ConfigService config = ConfigService.getConfigService();
									config.clear();

									config.setBoolean("iFirstRun", false);
									config.setBoolean("activateInstallFlag", false);
									GlobalVariable.activateInstallFlag = false;
									GlobalVariable.iGetMobilefinished = false;
									// This also finishes this activity, since onCreate added it to
									// unloginActivities. MainActivity is then started as a fresh
									// screen.
									for (Activity act : SaveCallApplication.unloginActivities) {
										act.finish();
									}
									for (Activity act : SaveCallApplication.activitys) {
										act.finish();
									}
								}
								UserAuthorize userAuthorize = new UserAuthorize();
								userAuthorize.onAuthorizeSucced(resp, UserLoginActivity.this);

								startActivity(new Intent(UserLoginActivity.this, MainActivity.class));

							}
						}
					}).start();

				}
			}

		});
		TextView btnGetPwd = (TextView) findViewById(R.id.forget_password);
		btnGetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLoginActivity.this, ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});

		Button btnRegist = (Button) findViewById(R.id.Auth_regist_Button);

		btnRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLoginActivity.this, UserRegistActivity.class);
				// Registration inherits this screen's back permission.
				intent.putExtra("canback", getCanBackable());
				startActivity(intent);

			}
		});
	}

	private void initWeChatApi() {
		weChatApi = WXAPIFactory.createWXAPI(UserLoginActivity.this, wX_APPID, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			spCountry.setText(GlobalVariable.iNationCode);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private Activity context = this;
}

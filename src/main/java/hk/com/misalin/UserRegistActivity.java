/*
 * Collects a mobile number and password, turns the number into a full international form using the
 * chosen country code, and submits both for authentication on a background task. The submit button
 * checks the input and then shows a confirmation dialog. Only that dialog's right button starts
 * RegistTask, which copies the number and password into GlobalVariable before calling
 * Authentication.doSubmit. onPostExecute then turns the response code into a toast or, on code
 * zero, hands the response to UserAuthorize and opens MainActivity. nationCode is shared by
 * initData, onActivityResult and the dialog handler, so prefixing uses the most recently picked
 * code.
 */
package hk.com.misalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galriria.common.ui.ChooseDialog;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.UserAuthorize;
import com.galriria.rmi.Authentication;
import com.galriria.rmi.bean.AuthenticationResp;
import com.galriria.service.Heartbeat;

public class UserRegistActivity extends UnloginActivity {
	private Activity context = this;
	private Button btnSubmit, countryCode, btnLogin;
	private TextView tv_forget_password;
	private EditText tvInputPassword;
	private TextView tvInputNumber;
	private String strMobileNumber;
	private String nationCode, password;
	Resources res;
	ProgressDialog waitDlg;
	RegistTask registTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_regist);
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
	}

	public void initView() {
		tvInputPassword = (EditText) findViewById(R.id.input_password);
		btnLogin = (Button) findViewById(R.id.Auth_register_Button);
		btnSubmit = (Button) findViewById(R.id.register_immediately);
		countryCode = (Button) findViewById(R.id.input_country_code);
		tvInputNumber = (TextView) findViewById(R.id.input_mobile_number);
		// Keeps only the last 11 characters of the number read from the phone, so a 13-character
		// value keeps characters 2 to 12. The length check keeps the substring index from going
		// negative. The shortened value is written back into GlobalVariable, so other readers also
		// see it trimmed.
		if (GlobalVariable.user_sim_type != 1048729
				&& StringUtil.isNotEmpty(GlobalVariable.MobileFromTM)
				&& GlobalVariable.MobileFromTM.length() >= 11) {
			GlobalVariable.MobileFromTM = GlobalVariable.MobileFromTM
					.substring(GlobalVariable.MobileFromTM.length() - 11);
			tvInputNumber.setText(GlobalVariable.MobileFromTM);
		}
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_forget_password.setText(Html.fromHtml("<u>忘记密码</u>"));
	}

	public void initData() {
		// The flag is reset after the toast so the message shows once per failed lookup.
		if (GlobalVariable.isFailToGetNumber) {
			ToastUtil
					.showBottom(context, "木有成功的验证您的手机号码，请手动注册~~~");
			GlobalVariable.isFailToGetNumber = false;
		}
		res = getResources();
		// initExtra runs after initView, so when an intent is present its "mobile" extra replaces
		// any number filled in from the phone, even when that extra is absent.
		initExtra();
		nationCode = ConfigService.getConfigService().getString("NationCode");
		countryCode.setText((nationCode == null) ? "0086" : nationCode);
		// Reading the value back from the button gives the default "0086" when nothing is stored,
		// and trimming lets the later equals("0086") checks match.
		nationCode = countryCode.getText().toString().trim();
		// canback is forwarded to the login screen and decides in onPostExecute whether the
		// previous session is wiped.
		boolean canback = getIntent().getBooleanExtra("canback", false);
		setCanBackable(canback);
	}

	private void initExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			String mobile = intent.getStringExtra("mobile");
			tvInputNumber.setText(mobile);
		}
	}

	public void initListener() {
		tv_forget_password.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(context, ForgetPasswordActivity.class));
			}
		});
		countryCode.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(UserRegistActivity.this,
						CountryCodeActivity.class);
				// onActivityResult ignores request code 1 and on RESULT_OK takes the picked code
				// from GlobalVariable.iNationCode.
				startActivityForResult(intent, 1);
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// loginMode is set before validation, so even rejected attempts change it.
				GlobalVariable.loginMode = 100;
				strMobileNumber = Tools.nullToString(tvInputNumber.getText()
						.toString());
				password = Tools.nullToString(tvInputPassword.getText()
						.toString());
				if (!PhoneUtil.isValidNumber(strMobileNumber)) {
					ToastUtil.show(UserRegistActivity.this,
							R.string.auth_number_invalid);
				} else if (StringUtil.isEmpty(password)) {
					ToastUtil.show(UserRegistActivity.this,
							R.string.user_login_password_isnull);
				} else {
					ChooseDialog dialog = new ChooseDialog(
							UserRegistActivity.this, Tools.ToDBC("您输入的号码是"
									+ strMobileNumber + ",请确认"), "确认手机号码");

					dialog.setRightButton("", new OnClickListener() {

						public void onClick(View v) {
							// For "0086" a leading 0 is dropped: "013800000000" becomes
							// "008613800000000", and "13800000000" becomes "008613800000000" as
							// well.
							if (!strMobileNumber.startsWith("00")
									&& nationCode.equals("0086")) {
								if (strMobileNumber.startsWith("0")) {
									strMobileNumber = nationCode
											+ strMobileNumber.substring(1);
								} else {
									strMobileNumber = nationCode
											+ strMobileNumber;
								}
							}
							// This also covers other nation codes. A number already starting with
							// 00 keeps its own prefix; any other number is prefixed with
							// nationCode here.
							if (!strMobileNumber.startsWith("00")
									&& !strMobileNumber.startsWith(nationCode)) {
								strMobileNumber = nationCode + strMobileNumber;
							}
							// The toast shows the number as typed, not the prefixed form.
							if (PhoneUtil.isPeculiarNumber(strMobileNumber)) {
								String msg = tvInputNumber.getText()
										.toString()
										+ res.getString(R.string.auth_number_disable);
								ToastUtil.show(UserRegistActivity.this, msg);
							} else {
								if (NetworkUtil.isNetworkAvailable()) {
									// Each confirmation creates a new task, and only the latest
									// one is kept for cancellation in onDestroy.
									registTask = new RegistTask();
									registTask.execute("");
								} else {
									ToastUtil
											.show(UserRegistActivity.this,
													R.string.net_not_available);
								}
							}
						}
					});
					dialog.show();

				}
			}
		});
		btnLogin.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(UserRegistActivity.this,
						UserLoginActivity.class);
				intent.putExtra("canback", getCanBackable());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			nationCode = GlobalVariable.iNationCode;
			countryCode.setText(GlobalVariable.iNationCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (registTask != null) {
			// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the wait dialog
			// is dismissed without the result handling running on a destroyed screen.
			registTask.cancel(true);
		}
	}

	/**
	 * onPreExecute shows a non-cancelable wait dialog held in the activity's waitDlg field, and
	 * either onPostExecute or onCancelled dismisses it.
	 */
	private class RegistTask extends AsyncTask<String, String, Boolean> {
		private Authentication iAuthentication;
		private String tmpMobile;

		@Override
		protected Boolean doInBackground(String... params) {
			GlobalVariable.Mobile = strMobileNumber;
			GlobalVariable.Password = password;
			// Undoes the China prefix before storing: "008613800000000" becomes "13800000000",
			// while "0086755..." becomes "0755..." because it does not start with 1.
			if (GlobalVariable.Mobile.startsWith("0086")) {
				GlobalVariable.Mobile = GlobalVariable.Mobile.substring(4);
				if (!GlobalVariable.Mobile.startsWith("1")) {
					GlobalVariable.Mobile = "0" + GlobalVariable.Mobile;
				}
			}
			// Saved so the number can be restored after cleanUserData clears GlobalVariable on the
			// success path.
			tmpMobile = GlobalVariable.Mobile;
			iAuthentication = new Authentication(UserRegistActivity.this);
			// doSubmit's Boolean only reports whether the submission went through; the detailed
			// response is read later through getResult.
			return iAuthentication.doSubmit();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDlg = ProgressDialog.show(UserRegistActivity.this, null,
					res.getString(R.string.service_state_authstarting), true);
			waitDlg.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			waitDlg.dismiss();
			// This failure toast does not stop processing, and the response is still examined
			// below.
			if (result == null || !result) {
				ToastUtil.show(UserRegistActivity.this,
						R.string.user_login_submit_failed);
			}
			com.galriria.rmi.bean.AuthenticationResp resp = iAuthentication
					.getResult();
			if (resp == null) {
				ToastUtil.show(UserRegistActivity.this,
						R.string.user_login_submit_retnull);
			} else {
				// Zero means success; each listed non-zero code has its own message, and any other
				// code falls to the default message.
				if (resp.iResult != 0) {
					switch (resp.iResult) {
					case 4: {
						ToastUtil.show(UserRegistActivity.this,
								R.string.error_numerr);
						break;
					}
					case 6:
					case 536870913: {
						ToastUtil.show(UserRegistActivity.this,
								R.string.error_autherr);
						break;
					}
					case 7:
						ToastUtil.show(UserRegistActivity.this,
								R.string.error_pwderr);
						break;
					case 536870914:
						ToastUtil.show(UserRegistActivity.this,
								R.string.error_user_stopservice);
						break;
					case 536870929: {
						ToastUtil.show(UserRegistActivity.this,
								R.string.error_clientlaw);
						break;
					}
					default:
						ToastUtil.show(UserRegistActivity.this,
								R.string.error_auth_default);
					}
				} else {
					// With canback set, the existing session is replaced. User data and config are
					// cleared and the new number and password restored, then the heartbeat service
					// is stopped and every tracked activity finished before authorization
					// proceeds.
					if (getCanBackable()) {
						GlobalVariable.cleanUserData();
						GlobalVariable.Mobile = tmpMobile;
						GlobalVariable.Password = password;

						stopService(new Intent(UserRegistActivity.this,
								Heartbeat.class));// 关闭后台服务
						ConfigService config = ConfigService.getConfigService();
						config.clear(); // 清除配置
						// After clear these two flags are written back explicitly as false rather
						// than left absent.
						config.setBoolean("iFirstRun", false);
						config.setBoolean("activateInstallFlag", false);
						GlobalVariable.activateInstallFlag = false;
						GlobalVariable.iGetMobilefinished = false;

						for (Activity act : SaveCallApplication.unloginActivities) {
							act.finish();
						}
						for (Activity act : SaveCallApplication.activitys) {
							act.finish();
						}
					}
					UserAuthorize userAuthorize = new UserAuthorize();
					// The response is handed to UserAuthorize before MainActivity starts.
					userAuthorize.onAuthorizeSucced(resp,
							UserRegistActivity.this);
					startActivity(new Intent(UserRegistActivity.this,
							MainActivity.class));
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dismissing the dialog here keeps it from outliving a cancelled task.
			waitDlg.dismiss();
		}
	}

	

}

package hk.com.misalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.UserAuthorize;
import com.galriria.rmi.UserLogin;
import com.galriria.rmi.bean.AuthenticationResp;

public class SwitchingAccount extends CommonActivity {

	private Resources res;
	private Button spCountry;
	private Button btnRegist;
	private Button btnSubmit;

	private String strPassword;
	private String strMobileNumber;
	private ProgressDialog waitDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.switching_account);
		super.onCreate(savedInstanceState);
		
		initView();
		initData();
		initListener();

	}

	public void initView() {
		
		res = this.getResources();
		spCountry = (Button) findViewById(R.id.input_country_code);

		btnSubmit = (Button) findViewById(R.id.login_immediately);

		btnRegist = (Button) findViewById(R.id.btn_regist);
		
	}

	public void initData() {
		// Falls back to "0086" when no nation code has been stored yet.
		spCountry.setText(StringUtil.isEmpty(GlobalVariable.iNationCode) ? "0086" : GlobalVariable.iNationCode);
	}

	public void initListener() {


		spCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SwitchingAccount.this, CountryCodeActivity.class);
				// Request code 1 is not checked on return. The chosen code is read from
				// GlobalVariable.iNationCode, not from the result intent.
				startActivityForResult(intent, 1);
			}
		});

		btnRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SwitchingAccount.this, UserRegistActivity.class);
				// Lets the user leave registration with back and return here.
				intent.putExtra("canback", true);
				startActivity(intent);

			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set before validation, so a rejected attempt still leaves loginMode at 100.
				GlobalVariable.loginMode = 100;

				EditText tvInputNumber = (EditText) findViewById(R.id.input_mobile_number);
				strMobileNumber = Tools.nullToString(tvInputNumber.getText().toString());

				if (!PhoneUtil.isValidNumber(strMobileNumber)) {
					ToastUtil.show(SwitchingAccount.this, R.string.auth_number_invalid);
					return;
				}
				EditText tvInputPassword = (EditText) findViewById(R.id.input_password);
				strPassword = tvInputPassword.getText().toString();
				if (StringUtil.isEmpty(strPassword)) {
					ToastUtil.show(SwitchingAccount.this, R.string.user_login_password_isnull);
					return;
				}
				String nationCode = spCountry.getText().toString().trim();

				// With nation code "0086", a leading 0 is replaced by the code. For example
				// "013812345678" becomes "008613812345678", and "13812345678" gets the same
				// result. A number already starting with "00" is left unchanged.
				if (!strMobileNumber.startsWith("00") && nationCode.equals("0086")) {
					if (strMobileNumber.startsWith("0")) {
						strMobileNumber = nationCode + strMobileNumber.substring(1);
					} else {
						strMobileNumber = nationCode + strMobileNumber;
					}
				}
				// For other codes, a number without an "00" prefix gets the code prepended. For
				// example "00852" and "91234567" give "0085291234567".
				if (!strMobileNumber.startsWith("00") && !strMobileNumber.startsWith(nationCode)) {
					strMobileNumber = nationCode + strMobileNumber;
				}

				if (PhoneUtil.isPeculiarNumber(strMobileNumber)) {
					String msg = tvInputNumber.getText() + res.getString(R.string.auth_number_disable);
					ToastUtil.show(SwitchingAccount.this, msg);
				} else {

					// "0086" numbers go back to local form: "008613812345678" becomes
					// "13812345678". One not starting with 1 gets a 0 back, so "00862012345678"
					// becomes "02012345678". This local form is what is submitted and stored.
					if (strMobileNumber.startsWith("0086")) {
						strMobileNumber = strMobileNumber.substring(4);
						if (!strMobileNumber.startsWith("1")) {
							strMobileNumber = "0" + strMobileNumber;
						}
					}

					if (NetworkUtil.isNetworkAvailable()) {
						// Each submit replaces the field, so onDestroy can only cancel the latest
						// task.
						userLoginTask = new UserLoginTask();
						userLoginTask.execute("");
					} else {

						ToastUtil.show(SwitchingAccount.this, R.string.net_not_available);
					}
				}
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			spCountry.setText(GlobalVariable.iNationCode);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	UserLoginTask userLoginTask;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (userLoginTask != null) {
			// After cancel, onPostExecute is not called, so no dialog dismissal, toast or finish
			// runs for a destroyed activity.
			userLoginTask.cancel(true);
		}
	}

	/**
	 * The execute argument is ignored. The task reads strMobileNumber and strPassword when
	 * doInBackground runs.
	 */
	private class UserLoginTask extends AsyncTask<String, String, Boolean> {

		UserLogin iUserLogin = null;

		@Override
		protected Boolean doInBackground(String... param) {


			iUserLogin = new UserLogin(SwitchingAccount.this);
			return iUserLogin.doSubmit(strMobileNumber, strPassword);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			waitDlg = ProgressDialog.show(SwitchingAccount.this, null, res.getString(R.string.service_state_authstarting), true);
			waitDlg.show();

		}

		@Override
		protected void onPostExecute(Boolean bSuccess) {
			super.onPostExecute(bSuccess);

			waitDlg.dismiss();

			// false means the request itself failed; the response is not inspected.
			if (!bSuccess) {
				ToastUtil.show(SwitchingAccount.this, R.string.user_login_submit_failed);
				return;
			}

			AuthenticationResp resp;
			resp = iUserLogin.getResult();

			if (resp == null) {
				ToastUtil.show(SwitchingAccount.this, R.string.user_login_submit_retnull);

			} else if (resp.iResult != 0) {
				switch (resp.iResult) {
				case 4:
					ToastUtil.show(SwitchingAccount.this, R.string.error_numerr);
					break;

				case 536870913:
				case 6:
					ToastUtil.show(SwitchingAccount.this, R.string.user_regist_error);
					break;
				case 536870914:
					ToastUtil.show(SwitchingAccount.this, R.string.error_user_stopservice);
					break;

				case 7:
					ToastUtil.show(SwitchingAccount.this, R.string.error_pwderr);
					break;

				case 536870929:
					ToastUtil.show(SwitchingAccount.this, R.string.error_clientlaw);
					break;
				default:
					ToastUtil.show(SwitchingAccount.this, R.string.error_auth_default);
					break;
				}
			} else {

				// This runs before Mobile and Password are assigned, so whatever it resets cannot
				// overwrite the new credentials.
				GlobalVariable.cleanUserData();

				GlobalVariable.Mobile = strMobileNumber;
				GlobalVariable.Password = strPassword;

				UserAuthorize userAuthorize = new UserAuthorize();
				ConfigService config = ConfigService.getConfigService();
				// The config is cleared before onAuthorizeSucced, so values written during
				// authorization are kept.
				config.clear();
				userAuthorize.onAuthorizeSucced(resp, SwitchingAccount.this);
				// Stop, then start, so the heartbeat runs for the newly logged-in account.
				GlobalVariable.StopHeatbeat();
				GlobalVariable.StartHeatbeat();
				
				// 发送最近消息变化广播
				SaveCallApplication.appContext.sendBroadcast(new Intent("im.wecall.phone.msgrecentchange"));

				finish();

			}
		}
	}
}

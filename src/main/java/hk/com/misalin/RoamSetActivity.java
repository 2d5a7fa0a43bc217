/*
 * Lets the user set a roaming number: the country code comes from GlobalVariable (defaulting to
 * "0086") or from CountryCodeActivity, and the typed number is normalized and checked by
 * addCallerNumber when the confirm button is tapped. A result of 0 starts ChangeRoamingNumberTask,
 * which submits the number through SetRoamingNumber off the main thread; the other results become
 * toasts. On success the task posts to the handler, which stores the returned numbers in
 * GlobalVariable, saves the config, and then opens CheckingActivity or shows a confirmation
 * dialog. The fields phoneNumber and remote are shared by the listener, the task and the handler,
 * and each is written before the next step reads it.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galriria.common.ui.MessageDialog;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.SetRoamingNumber;

public class RoamSetActivity extends CommonActivity {
	/**
	 * Sent as-is to doSubmit; nothing in this class changes it.
	 */
	private int OperateType = 1;
	private Button btCountryCode;
	private EditText etMobileNumber;
	private Button btSlaveCaller;
	private TextView tvPromptContent;
	private Resources res;
	private SetRoamingNumber remote;
	private ProgressDialog waitDlg;
	private InputMethodManager imm;
	private String countryCode;
	private String phoneNumber;
	ChangeRoamingNumberTask changeRoamingNumberTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roam_set);
		initView();
		initData();
		initLinsener();
	}

	public void initView() {
		res = getResources();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		etMobileNumber = (EditText) findViewById(R.id.input_mobile_number);
		btCountryCode = (Button) findViewById(R.id.input_country_code);
		btSlaveCaller = (Button) findViewById(R.id.confirm_button);
		tvPromptContent = (TextView) findViewById(R.id.warm_prompt_content);
	}

	public void initData() {
		btCountryCode.setText(StringUtil.isEmpty(GlobalVariable.iNationCode) ? "0086"
				: GlobalVariable.iNationCode);
		String promptContent = res.getString(R.string.roam_bottom_info);
		promptContent = promptContent.replace("#RoamMobile#",
				GlobalVariable.Mobile);
		tvPromptContent.setText(promptContent);
	}

	public void initLinsener() {
		btCountryCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoamSetActivity.this,
						CountryCodeActivity.class);
				// The chosen code is read back in onActivityResult from
				// GlobalVariable.iNationCode, not from the result Intent, and the request code is
				// not checked.
				startActivityForResult(intent, 1);

			}
		});

		btSlaveCaller.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = null;

				countryCode = btCountryCode.getText().toString();
				phoneNumber = Tools.nullToString(etMobileNumber.getText()
						.toString().trim());

				// Codes: 0 valid, 1 invalid, 2 same as the user's own Mobile, 3 peculiar number, 4
				// empty input.
				switch (addCallerNumber()) {
				case 0:
					changeRoamingNumber();
					break;
				case 1:
					msg = getResources().getString(
							R.string.slavecaller_input_invalid);
					break;
				case 2:
					msg = getResources().getString(
							R.string.slavecaller_exists_error);
					break;
				case 3:
					// addCallerNumber has already rewritten phoneNumber, so the toast shows the
					// prefixed or domestic form rather than the raw input.
					msg = phoneNumber + res.getString(R.string.auth_number_disable);
					break;
				case 4:
					msg = res.getString(R.string.roam_number_notnull);
					break;
				}

				// Case 0 leaves msg null, so no toast follows a submission.
				if (!StringUtil.isEmpty(msg)) {
					ToastUtil.show(RoamSetActivity.this, msg);
				}
			}
		});
	}

	/**
	 * Rewrites the phoneNumber field as a side effect, so the task later submits the normalized
	 * form rather than the raw input.
	 */
	private int addCallerNumber() {
		int value = 4;
		
		if (!StringUtil.isEmpty(phoneNumber)) {
			// With "0086", a leading trunk zero is dropped: "01055512345" becomes "00861055512345"
			// and "13800000000" becomes "008613800000000".
			if (!phoneNumber.startsWith("00") && countryCode.equals("0086")) {
				if (phoneNumber.startsWith("0")) {
					phoneNumber = countryCode + phoneNumber.substring(1);
				} else {
					phoneNumber = countryCode + phoneNumber;
				}
			}
			
			// For other codes: "5551234" with "001" becomes "0015551234"; numbers already starting
			// with "00" or with the code are left alone.
			if (!phoneNumber.startsWith("00") && !phoneNumber.startsWith(countryCode)) {
				phoneNumber = countryCode + phoneNumber;
			}

			if (PhoneUtil.isPeculiarNumber(phoneNumber)) {
				value = 3;
			} else {
				// Mainland numbers are turned back into domestic form before validation:
				// "008613800000000" becomes "13800000000". Numbers that are not mobile numbers get
				// "0" back in front, so "0086105551234" becomes "0105551234".
				if (phoneNumber.startsWith("0086")) {
					phoneNumber = phoneNumber.substring(4);

					if (!PhoneUtil.isChinaMobile(phoneNumber)) {
						phoneNumber = "0" + phoneNumber;
					}
				}
				
				// The check against Mobile runs after "0086" is stripped, so it compares the
				// domestic form.
				if (!PhoneUtil.isValidNumber(phoneNumber)) {
					value = 1;
				} else if (phoneNumber.equals(GlobalVariable.Mobile)) {
					value = 2;
				} else {
					value = 0;
				}
			}
		}
		
		return value;
	}

	private void changeRoamingNumber() {
		if (NetworkUtil.isNetworkAvailable()) {
			changeRoamingNumberTask = new ChangeRoamingNumberTask();
			// The "" argument is ignored by doInBackground, which reads the phoneNumber field
			// instead.
			changeRoamingNumberTask.execute("");
		} else {
			ToastUtil.show(this, R.string.net_not_available);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (changeRoamingNumberTask != null) {
			// A cancelled AsyncTask does not get onPostExecute, so the dialog and handler steps
			// are skipped after the screen is destroyed.
			changeRoamingNumberTask.cancel(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			btCountryCode.setText(GlobalVariable.iNationCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ChangeRoamingNumberTask extends AsyncTask<String, String, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			// remote is kept as a field because onPostExecute and the handler read its result
			// afterwards.
			remote = new SetRoamingNumber(RoamSetActivity.this);
			return remote.doSubmit(OperateType, phoneNumber);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDlg = ProgressDialog.show(RoamSetActivity.this, null, res
					.getString(R.string.call_roam_setting), true);
			// Cancelling the dialog only closes it; the request keeps running.
			waitDlg.setCancelable(true);
			waitDlg.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			waitDlg.dismiss();
			// false from doSubmit is reported as a network failure, while a nonzero iCode is
			// reported as a plain operation failure.
			if (!result) {
				StringBuffer msg = new StringBuffer();
				msg.append(res
						.getString(R.string.app_common_operation_failed));
				msg.append("\n");
				msg.append(res
						.getString(R.string.app_common_netexception_desc));
				ToastUtil.show(RoamSetActivity.this, msg.toString());
			} else if (remote.getResult().iCode != 0) {// 返回错误
				StringBuffer msg = new StringBuffer();
				msg.append(res
						.getString(R.string.app_common_operation_failed));
				ToastUtil.show(RoamSetActivity.this, msg.toString());
			} else { // 修改漫游号码成功
				Message msg = Message.obtain();
				// The message is empty; handleMessage reads the new values from remote instead.
				handler.sendMessage(msg);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// The button stays disabled until the input field regains focus, through the listener
			// set at the end.
			btSlaveCaller.setEnabled(false);
			imm.hideSoftInputFromWindow(etMobileNumber.getWindowToken(), 0);
			etMobileNumber.clearFocus();
			etMobileNumber.setText("");

			GlobalVariable.RoamMobile = remote.getResult().iDefaultNumber;
			GlobalVariable.RoamMobileMap = remote.getResult().iMobile;
			// Verification state is looked up in the returned map under the default number.
			GlobalVariable.iRoamVerify = Tools
					.nullToBoolean(GlobalVariable.RoamMobileMap
							.get(GlobalVariable.RoamMobile));
			GlobalVariable.SaveConfig();

			if (!GlobalVariable.iRoamVerify) {// 如果设置的漫游号码未验证
				Intent intent = new Intent(RoamSetActivity.this,
						CheckingActivity.class);
				startActivity(intent);
				// finish() takes this screen off the back stack, so returning from verification
				// does not come back here.
				finish();
			} else {
				// 修改完成后信息提示框
				String text = res
						.getString(R.string.roaming_number_set_succeed);
				text = text.replace("#Number#", GlobalVariable.RoamMobile);
				MessageDialog messageDlg = new MessageDialog(
						RoamSetActivity.this, text, res
								.getString(R.string.roam_set_succeed));
				messageDlg.show();
			}
			
			// Set again on each success, replacing the previous listener.
			etMobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						btSlaveCaller.setEnabled(true);
					}
				}
			});
		}
	};

}

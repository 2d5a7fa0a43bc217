/*
 * Lets a user recover a password by mobile number. The submit button normalizes the typed number
 * against the chosen nation code, then a worker thread calls ForgetPassword and, by response type,
 * either reports that an SMS went out, sends an SMS itself and then queries GetUserPassword, or
 * shows the returned account details directly. The worker never touches views: it posts numbered
 * messages to handler, a 1 to dismiss the progress dialog ahead of each outcome message, and the
 * main thread turns 2–4 into a message dialog and 5 into a prompt that replaces the form. Each
 * submit also starts a 60-second Timer countdown that keeps the button disabled.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galriria.common.ui.MessageDialog;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NumberUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.ForgetPassword;
import com.galriria.rmi.GetUserPassword;
import com.galriria.rmi.bean.ForgetPasswordResp;
import com.galriria.rmi.bean.GetUserPasswordResp;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends UnloginActivity {
	private Button btCountry;
	private EditText etInput;
	private Button btnSubmit;
	private TextView country_name;
	private ProgressDialog waitDlg;
	String strFindPwd;
	/**
	 * Only one countdown Timer is held here; startTimer cancels the old one and onDestroy stops
	 * it.
	 */
	Timer timer;	
	/**
	 * Kept apart from the worker codes 1–5 so a countdown tick never falls into a result branch.
	 */
	private final int MSG_TIMER=100;
	/**
	 * Seconds left in the countdown; the timer thread decrements it and the main thread reads it
	 * when a tick arrives.
	 */
	int time=60;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages can arrive after the user leaves, for example a result posted by the worker
			// after its 10-second wait, so nothing is drawn on a finishing activity.
			if (!ForgetPasswordActivity.this.isFinishing()) {
				LogUtil.writeLog("handleMessage:msg-" + msg.what);
				Resources res = getResources();
				String message = "";
				// Stays false for codes 2–4, which then get a dialog built from message; codes 1
				// and 5 set it true so no dialog appears.
				Boolean isSucceed = false;
				switch (msg.what) {
					case 1:
						// Code 1 only closes the progress dialog; the worker posts it just before
						// the outcome code, and both land on the same handler in order.
						if (waitDlg != null)
							waitDlg.dismiss();
						isSucceed = true;
						break;
					case 2:
						message = res.getString(R.string.error_network);
						break;
					case 3:
						message = res.getString(R.string.forgetpassword_failed);
						break;
					case 4:
						message = res.getString(R.string.forgetpassword_sentsms);
						break;
					case 5: {
						int iCode=msg.getData().getInt("Code");
						String iInternalNumber=msg.getData().getString("InternalNumber");
						String iMobileNumber=msg.getData().getString("MobileNumber");
						String iPassword=msg.getData().getString("Password");
						
						// The whole form layout is cleared and replaced by one centered prompt, so
						// the input widgets are gone from the screen afterwards.
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.forget_password_layout);
						layout.removeAllViews();
						TextView tvPrompt =getTextView();
						layout.addView(tvPrompt);
						isSucceed = true;
						// Only code 0 fills the success template; each other known code picks its
						// own resource string, and any unlisted code falls back to
						// forgetpassword_failed.
						switch(iCode) {
							case 0: {
								btCountry.setVisibility(View.INVISIBLE);
								etInput.setVisibility(View.INVISIBLE);
								btnSubmit.setVisibility(View.INVISIBLE);
								// The three placeholders are swapped in order, e.g. a template
								// "#MobileNumber# / #Password#" with values "138…" and "abc"
								// becomes "138… / abc".
								String text=res.getString(R.string.forgetpassword_succeed).replace("#InternalNumber#", iInternalNumber)
										.replace("#MobileNumber#", iMobileNumber).replace("#Password#", iPassword);
								tvPrompt.setText(text);
								break;
							}
							case 0x20000002: {
								tvPrompt.setText(res.getString(R.string.error_user_stopservice));
								break;
							}
							case 8: {
								tvPrompt.setText(res.getString(R.string.app_common_opfrequently));
								break;
							}
							case 0x20000008: {
								tvPrompt.setText(res.getString(R.string.error_user_notfound));
								break;
							}
							case 0x60000016: {
								tvPrompt.setText(res.getString(R.string.forgetpassword_sentsms));
								break;
							}
							case 0x20000011: {
								tvPrompt.setText(res.getString(R.string.error_clientlaw));
								break;
							}
							default: {
								tvPrompt.setText(res.getString(R.string.forgetpassword_failed));
								break;
							}
						}						
						break;
					}
					case MSG_TIMER:{
						// With time starting at 60, the first tick after one second shows "(59s)";
						// once time reaches 0 the label and the enabled state are restored.
						if(time>0){
							btnSubmit.setText(strFindPwd+"("+time+"s"+")");
						}else{
							if(timer!=null){
								timer.cancel();
								timer=null;
							}
							btnSubmit.setText(strFindPwd);
							btnSubmit.setEnabled(true);
						}
						// countdown ticks show no dialog
						return;
					}
				}
				super.handleMessage(msg);
				
				if (!isSucceed) {
					MessageDialog messageDlg = new MessageDialog(
							ForgetPasswordActivity.this, message, "");
					messageDlg.show();
				}
			}
		}

	};	
	
	/**
	 * Runs on the main thread from doSubmit; disabling the button first blocks a second submit
	 * while a request and its countdown are under way.
	 */
	private void startTimer(){
		if(timer!=null){
			timer.cancel();
		}
		btnSubmit.setEnabled(false);
		time=60;
		timer=new Timer();
		// The first tick fires after 1000 ms and then every 1000 ms on the Timer's own thread,
		// which is why it only posts a message rather than changing the button.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				time--;
				handler.sendEmptyMessage(MSG_TIMER);
			}
		},1000,1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so no more ticks are posted to a destroyed activity.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		
		initView();
		initData();
		initListener();
	}
	/**
	 * 布局绑定
	 */
	public void initView()
	{
		btCountry = (Button) findViewById(R.id.input_country_code);
		etInput = (EditText) findViewById(R.id.input_mobile_number);
		btnSubmit=(Button)findViewById(R.id.forgot_password_button);
	}
	/**
	 * 数据绑定
	 */
	public void initData()
	{
		// init country code
		btCountry.setText(StringUtil.isEmpty(GlobalVariable.iNationCode) ? "0086"
				: GlobalVariable.iNationCode);
		// Base button label that the countdown decorates with the remaining seconds.
		strFindPwd=getString(R.string.find_pwd);
	}
	/**
	 * 事件监听绑定
	 */
	public void initListener()
	{
		btCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						ForgetPasswordActivity.this,
						CountryCodeActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Resources res = getResources();
				String strMobileNumber = Tools.nullToString(etInput.getText()
						.toString());
				if (!PhoneUtil.isValidNumber(strMobileNumber)) {
					Toast toast = Toast.makeText(ForgetPasswordActivity.this,
							res.getString(R.string.auth_number_invalid),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Worked through with nation code "0086": input "013800000000" loses its
					// leading 0 and becomes "0086138…"; input "21234567" becomes "008621234567".
					String nationCode = btCountry.getText().toString().trim();
					if (!strMobileNumber.startsWith("00")
							&& nationCode.equals("0086")) {
						if (strMobileNumber.startsWith("0"))
							strMobileNumber = nationCode
									+ strMobileNumber.substring(1);
						else
							strMobileNumber = nationCode + strMobileNumber;
					}

					// For any other nation code, e.g. "0852" with "91234567", the code is prefixed
					// to give "085291234567"; numbers already starting with "00" are left alone.
					if (!strMobileNumber.startsWith("00") && !strMobileNumber.startsWith(nationCode))
						strMobileNumber = nationCode + strMobileNumber;

					if (PhoneUtil.isPeculiarNumber(strMobileNumber)) {
						String text = etInput.getText().toString()
								+ res.getString(R.string.auth_number_disable);
						Toast toast = Toast.makeText(ForgetPasswordActivity.this, text, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// The "0086" prefix is stripped again before sending: "0086138…" goes out
						// as "138…", while "008621234567" becomes "21234567" and then "021234567"
						// because it does not start with "1".
						if (strMobileNumber.startsWith("0086")) {
							strMobileNumber = strMobileNumber.substring(4);
							if (!strMobileNumber.startsWith("1"))
								strMobileNumber = "0" + strMobileNumber;
						}

						doSubmit(strMobileNumber, NumberUtil
								.getRandomSerialNumber());
					}

				}
			}
		});		
	}
	/**
	 * The same serialNumber is passed to both ForgetPassword and, on the SMS path,
	 * GetUserPassword, so the two requests share one serial.
	 */
	private void doSubmit(final String mobile,final String serialNumber) 
	{
		waitDlg = ProgressDialog.show(this, null, this.getResources()
				.getString(R.string.forgetpassword_submit), true);
		
		waitDlg.show();
		startTimer();

		new Thread(new Runnable() {
			public void run() {
				ForgetPassword forgetPassword = new ForgetPassword(
						ForgetPasswordActivity.this);
				// A false return is reported as a network error; a reply whose iCode is not 0, or
				// a null result, is reported as a failure.
				if (!forgetPassword.doSubmit(mobile, serialNumber)) 
				{
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(2);
				}
				else {
					ForgetPasswordResp result = forgetPassword.getResult();
					if (result != null && result.iCode==0) 
					{
						switch (result.iType) {
							case 0: 
							{
								handler.sendEmptyMessage(1);
								handler.sendEmptyMessage(4);
								break;
							}
							// Type 1 sends the SMS given in the reply from this device, waits 10
							// seconds on the worker thread, then asks GetUserPassword for the
							// account; a failed send reports failure and skips the query.
							case 1: 
							{
								try {
									SmsManager sm = SmsManager.getDefault();

									sm.sendTextMessage(result.iSMS.iMOPort,
											null, result.iSMS.iMOContent,
											null, null);
								} catch (Exception e) {
									handler.sendEmptyMessage(1);
									handler.sendEmptyMessage(3);
									// This break leaves the switch on iType, so no query is made
									// after a failed send.
									break;
								}

								try {
									Thread.sleep(10000);
								} catch (Exception e) {
								}
								
								GetUserPassword getUserPassword=new GetUserPassword(ForgetPasswordActivity.this);
								if(!getUserPassword.doSubmit(mobile, serialNumber))
								{
									handler.sendEmptyMessage(1);
									handler.sendEmptyMessage(2);
									break;
								}
								
								GetUserPasswordResp getUserPasswordResp=getUserPassword.getResult();
								if(getUserPasswordResp.iCode!=0){
									handler.sendEmptyMessage(1);
									handler.sendEmptyMessage(3);
									break;
								}
								
								handler.sendEmptyMessage(1);
								
								Message msg=new Message();
								msg.what=5;
								Bundle bundle=new Bundle();
								bundle.putInt("Code", getUserPasswordResp.iCode);
								bundle.putString("InternalNumber", getUserPasswordResp.iInternalNumber);
								bundle.putString("MobileNumber", getUserPasswordResp.iMobileNumber);
								bundle.putString("Password", getUserPasswordResp.iPassword);
								msg.setData(bundle);
								handler.sendMessage(msg);
								break;
							}
							// Type 2 carries the account details in the first reply, so they are
							// forwarded at once with the reply's code of 0.
							case 2: 
							{
								handler.sendEmptyMessage(1);
								Message msg=new Message();
								msg.what=5;
								Bundle bundle=new Bundle();
								bundle.putInt("Code", result.iCode);
								bundle.putString("InternalNumber", result.iUserInfo.iInternalNumber);
								bundle.putString("MobileNumber", result.iUserInfo.iMobileNumber);
								bundle.putString("Password", result.iUserInfo.iPassword);
								msg.setData(bundle);
								handler.sendMessage(msg);
								break;
							}
						}
					}
					else
					{
						handler.sendEmptyMessage(1);
						handler.sendEmptyMessage(3);
					}
				}
			}						
		}).start();
	}
	/**
	 * Builds the single prompt used for result code 5: black 16-size text centered in the
	 * RelativeLayout with line spacing 1.2 times the normal height.
	 */
	public TextView getTextView() 
	{
		TextView textView = new TextView(this);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setTextColor(Color.parseColor("#000000"));
		textView.setTextSize(16);
		textView.setLineSpacing(0, 1.2f);
		textView.setLayoutParams(textLayoutParams);
		return textView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean rlt = false;
		// Back is consumed here by finishing the activity; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
			rlt = true;
		} 
		else 
		{
			rlt = super.onKeyDown(keyCode, event);
		}
		return rlt;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only the result code is checked; on RESULT_OK the button shows the nation code held in
		// GlobalVariable.iNationCode, and any other result leaves it unchanged.
		switch (resultCode) 
		{
			case RESULT_OK: 
			{
				btCountry.setText(GlobalVariable.iNationCode);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

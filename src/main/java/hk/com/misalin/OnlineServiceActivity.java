/*
 * Shows a feedback and customer-service screen. onCreate binds views, fills the service-time label
 * and wires listeners, in that order, since the later steps use fields set in initView. Contact
 * rows open CallbackActivity with a service number, open a mail chooser, or copy a string to the
 * clipboard. Submitting checks the text and the network, then runs FeedbackTask, which sends the
 * feedback through AddUserFeedback off the main thread. It reports through feedbackHandler:
 * message 1 dismisses the wait dialog, 2 shows success and clears the inputs, 3 shows failure.
 * onDestroy cancels the latest task.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galriria.common.ui.MessageDialog;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.AddUserFeedback;

/**
 * 反馈界面
 */

public class OnlineServiceActivity extends CommonActivity {
	/**
	 * Container for the online-service section, visible only while rb_onlineservice is the checked
	 * radio button.
	 */
	View view_online_service;

	private ClipboardManager cm;
	private LinearLayout foreignDial;
	private LinearLayout inlandDial;
	private Button btSubmit;
	private LinearLayout copyQQ;
	private EditText inputText;
	private EditText contactWay;
	private TextView tvServiceTime;
	private TextView email;
	private RadioGroup rg_service;
	/**
	 * Cached in initView; initData and the click listeners read strings from it, so initView must
	 * run first.
	 */
	private Resources res;
	private ProgressDialog waitDlg;
	/**
	 * The online_time string followed by GlobalVariable.ServiceTime, or by the service_time string
	 * when that global is empty.
	 */
	private String serviceTime;
	private String content; // 反馈内容
	private String contact; // 联系方式
	private AddUserFeedback userFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_service);
		initView();
		initData();
		initListener();
	}

	private void initView() {

		res = getResources();
		tvServiceTime = (TextView) findViewById(R.id.service_time);
		inlandDial = (LinearLayout) findViewById(R.id.inland_dial);
		foreignDial = (LinearLayout) findViewById(R.id.foreign_dial);
		email = (TextView) findViewById(R.id.email_address);
		copyQQ = (LinearLayout) findViewById(R.id.copy_qq);
		view_online_service = findViewById(R.id.view_online_service);
		inputText = (EditText) findViewById(R.id.et_feedback);
		contactWay = (EditText) findViewById(R.id.et_contact_way);
		btSubmit = (Button) findViewById(R.id.submit_button);
		rg_service = (RadioGroup) findViewById(R.id.rg_service);
	}

	private void initData() {
		if (StringUtil.isEmpty(GlobalVariable.ServiceTime)) {
			serviceTime = new StringBuilder(res.getString(R.string.online_time)).append(
					res.getString(R.string.service_time)).toString();
		} else {
			serviceTime = new StringBuilder(res.getString(R.string.online_time)).append(GlobalVariable.ServiceTime).toString();
		}
		tvServiceTime.setText(serviceTime);
	}

	private void initListener() {
		rg_service.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_onlineservice) {
					view_online_service.setVisibility(View.VISIBLE);
				} else {
					view_online_service.setVisibility(View.GONE);
				}
			}
		});
		// 国内客服拨号
		inlandDial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The action string is set, but setClass makes the intent explicit, so
				// CallbackActivity receives it with the number in the "telnum" extra.
				Intent intent = new Intent("im.wecall.phone.SoftDial");

				intent.putExtra("telnum", GlobalVariable.iInlandServicePhone);
				intent.setClass(OnlineServiceActivity.this, CallbackActivity.class);
				startActivity(intent);
			}
		});
		// 海外客服拨号
		foreignDial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same as the inland row, but with the overseas service number.
				Intent intent = new Intent("im.wecall.phone.SoftDial");

				intent.putExtra("telnum", GlobalVariable.iForeignServicePhone);
				intent.setClass(OnlineServiceActivity.this, CallbackActivity.class);
				startActivity(intent);
			}
		});

		email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle mail.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "service@support.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.feedback));
				startActivity(Intent.createChooser(i, res.getString(R.string.select_mail_application)));
			}
		});

		copyQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clipboard service is fetched again on each click; the text copied is the
				// customer_service string resource.
				cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				Toast.makeText(OnlineServiceActivity.this, res.getString(R.string.copy_QQ), 100 * 1000).show();
				cm.setText(res.getString(R.string.customer_service_QQ));
			}
		});

		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkServices();
			}
		});
		inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Either input gaining focus enables the submit button.
				if (hasFocus) {
					btSubmit.setEnabled(true);
				}
			}
		});
		contactWay.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btSubmit.setEnabled(true);
				}
			}
		});
	}

	public void checkServices() {
		// Both values are trimmed, so whitespace-only feedback counts as empty; the contact may be
		// empty and is still sent.
		content = inputText.getText().toString().trim();
		contact = contactWay.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			MessageDialog messageDlg = new MessageDialog(OnlineServiceActivity.this, "问题反馈的内容不能为空", "温馨提示");
			messageDlg.show();
		} else {
			// Without a network only a toast is shown and no task starts.
			if (NetworkUtil.isNetworkAvailable()) {
				// The field is replaced on each submit, so onDestroy can cancel only the most
				// recent task.
				feedbackTask = new FeedbackTask();
				feedbackTask.execute("");
			} else {
				ToastUtil.show(this, R.string.net_not_available);
			}
		}
	}

	private Handler feedbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The codes come from FeedbackTask.onPostExecute: 1 closes the wait dialog, 2 is
			// success, 3 is failure.
			switch (msg.what) {
			case 1:
				if (waitDlg != null) {
					waitDlg.dismiss();
				}
				break;
			case 2:
				MessageDialog messageDlg = new MessageDialog(OnlineServiceActivity.this, "问题提交成功，我们会尽快解决", "反馈成功");
				messageDlg.show();
				messageDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				// Inputs are cleared only on success, so text that failed to send stays for
				// another try.
				inputText.setText("");
				contactWay.setText("");
				break;
			case 3:
				MessageDialog messageDlg1 = new MessageDialog(OnlineServiceActivity.this, "反馈失败", "网络异常");
				messageDlg1.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	FeedbackTask feedbackTask = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (feedbackTask != null) {
			// cancel(true) may interrupt the background thread, and AsyncTask then calls
			// onCancelled instead of onPostExecute, so no result dialog appears.
			feedbackTask.cancel(true);
		}
	}

	private class FeedbackTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result;
			// Kept in a field so onPostExecute can read getResult() from the same request.
			userFeedback = new AddUserFeedback(OnlineServiceActivity.this);
			result = userFeedback.doSubmit(content, contact);
			return result;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// ProgressDialog.show already displays the dialog; the reference is kept so message 1
			// can dismiss it.
			waitDlg = ProgressDialog.show(OnlineServiceActivity.this, null, "提交问题反馈中，请稍等", true);
			waitDlg.show();
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Message 1 is queued before the result message, and the main looper handles them in
			// order, so the wait dialog closes before the result dialog opens.
			feedbackHandler.sendEmptyMessage(1);
			// Success needs both doSubmit true and a result code of 0; for example, doSubmit true
			// with iCode 5 sends message 3.
			if (result && userFeedback.getResult().iCode == 0) {
				feedbackHandler.sendEmptyMessage(2);
			} else {
				feedbackHandler.sendEmptyMessage(3);
			}
		}
	}
}

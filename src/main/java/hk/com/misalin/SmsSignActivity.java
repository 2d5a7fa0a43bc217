/*
 * Lets the user edit the SMS signature: the current value from ChatDataCenter fills the text
 * field, and submitting a changed value runs SMSSignTask, which sends it in the background, stores
 * it in ChatDataCenter on a zero result and closes the screen.
 */
package hk.com.misalin;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.helper.ChatDataCenter;
import com.galriria.rmi.SetSMSSignature;

/**
 * 短信签名
 */
public class SmsSignActivity extends BaseActivity {
	SMSSignTask smsSignTask;
	ProgressDialog dialog;
	EditText et_sms_sign;
	@Override
	public void initView() {
		setContentView(R.layout.activity_sms_sign);
		et_sms_sign = (EditText) findViewById(R.id.et_sms_sign);
	}

	@Override
	public void initData() {
		String smsSignName = ChatDataCenter.getChatDataCenter().getSmsSignName();
		if(StringUtil.isNotEmpty(smsSignName))
			et_sms_sign.setText(smsSignName);
	}

	@Override
	public void bindEvent() {

	}
	
	public void doClick(View v){
		if(v.getId() == R.id.btn_submit) {
			// The entry is compared with the stored name first; an equal value only shows a toast,
			// while a null stored name never matches, so any entry, even an empty one, is
			// submitted.
			final String smsSignName = et_sms_sign.getText().toString();
			if(smsSignName.equals(ChatDataCenter.getChatDataCenter().getSmsSignName())) {
				ToastUtil.show(this,R.string.sms_same);
			} else {
				smsSignTask = new SMSSignTask();
				smsSignTask.execute(smsSignName);
			}
		}
	}
	
	class SMSSignTask extends AsyncTask<String,Integer,Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			SetSMSSignature sign = new SetSMSSignature();
			try {
				// Waits three seconds before submitting; an interrupt during the wait is only
				// logged and the submit still runs.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int ret = sign.doSubmit(params[0]);
			// A return of 0 counts as success; the new name is saved here on the background
			// thread, before onPostExecute runs.
			if(ret == 0){
				ChatDataCenter.getChatDataCenter().setSmsSignName(params[0]);
			}
			return ret;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(SmsSignActivity.this);
			dialog.setMessage(getString(R.string.sms_submiting));
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(result == 0) {
				ToastUtil.show(SmsSignActivity.this,R.string.sms_set_success);
				SmsSignActivity.this.finish();
			} else {
				ToastUtil.show(SmsSignActivity.this,R.string.sms_set_failed);
			}
		}
		
		/**
		 * A task cancelled from onDestroy skips onPostExecute, so the progress dialog is dismissed
		 * here instead.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(smsSignTask != null)
			smsSignTask.cancel(true);
	}
}

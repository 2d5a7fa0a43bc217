/*
 * A settings screen that shows the current call, roaming, chat, lock-screen and version state and
 * lets the user change it. initView binds the widgets, initData opens the "SystemConfig"
 * preferences and their editor and then calls updateView, and bindEvent attaches one shared
 * listener to four radio groups. updateView reads sp, so it only works once initData has run.
 * Turning caller display on or off and clearing the roaming number each run as an AsyncTask that
 * shows a progress dialog, submits a remote request and then redraws through updateView. Other
 * clicks open other screens, and onDestroy cancels any running task.
 */
package hk.com.misalin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galriria.common.ui.ChooseDialog;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ChatDataCenter;
import com.galriria.helper.ChatUtils;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.UpgradeHelper;
import com.galriria.rmi.SetCallDisplay;
import com.galriria.rmi.SetRoamingNumber;
import com.galriria.rmi.bean.Combo;

import java.util.List;

public class MoreActivity extends BaseActivity {

	/**
	 * Ids passed to showDialog/removeDialog and matched in onCreateDialog; each must be distinct.
	 */
	private final int DIALOG_SHOWCALLER_SET = 1;
	private final int DIALOG_CLEANROAMINGNUMBER = 2;
	private final int DIALG_CLEARIMCONTENT = 3;

	RadioGroup rg_answer_incoming, rg_msgVibrator, rg_msgSound, rg_auto_exec;
	/**
	 * Set in initData; updateView and the tasks read it, so they must not run before initData.
	 */
	SharedPreferences sp;

	/**
	 * Shared by the listener and both tasks; every write here is committed at once rather than
	 * batched.
	 */
	private SharedPreferences.Editor editor;

	private TextView tvLockSate;

	private TextView tvRoamNumber;

	private TextView tv_signName;
	
	private TextView tv_version;

	private Context context;

	Resources res = null;

	RadioButton rb_open_showcaller, rb_close_showcaller, rb_auto_answer,
			rb_manual_answer, rb_change_roamnumber, rb_clean_roamnumber,
			rb_close_auto_exec, rb_open_auto_exec, rb_open_msgSound,
			rb_open_msgVibrator, rb_close_msgSound, rb_close_msgVibrator;

	/**
	 * Finds every widget updateView and bindEvent touch; context is kept for the buy button's
	 * click handler inside ShowCallerSetTask.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.activity_more);
		context = this;
		tvLockSate = (TextView) findViewById(R.id.lock_state);
		rg_answer_incoming = (RadioGroup) findViewById(R.id.rg_answer_incoming);
		rg_auto_exec = (RadioGroup) findViewById(R.id.rg_auto_exec);
		rb_open_showcaller = (RadioButton) findViewById(R.id.rb_open_showcaller);
		rb_close_showcaller = (RadioButton) findViewById(R.id.rb_close_showcaller);
		rb_auto_answer = (RadioButton) findViewById(R.id.rb_auto_answer);
		rb_manual_answer = (RadioButton) findViewById(R.id.rb_manual_answer);
		rb_change_roamnumber = (RadioButton) findViewById(R.id.rb_change_roamnumber);
		rb_clean_roamnumber = (RadioButton) findViewById(R.id.rb_clean_roamnumber);
		rb_close_auto_exec = (RadioButton) findViewById(R.id.rb_close_auto_exec);
		rb_open_auto_exec = (RadioButton) findViewById(R.id.rb_open_auto_exec);
		rb_open_msgSound = (RadioButton) findViewById(R.id.rb_open_msgSound);
		rb_open_msgVibrator = (RadioButton) findViewById(R.id.rb_open_msgVibrator);
		rb_close_msgSound = (RadioButton) findViewById(R.id.rb_close_msgSound);
		rb_close_msgVibrator = (RadioButton) findViewById(R.id.rb_close_msgVibrator);
		rg_msgSound = (RadioGroup) findViewById(R.id.rg_msgSound);
		rg_msgVibrator = (RadioGroup) findViewById(R.id.rg_msgVibrator);
		tvRoamNumber = (TextView) findViewById(R.id.roam_number_show);
		tv_signName = (TextView) findViewById(R.id.tv_signName);
		tv_version= (TextView) findViewById(R.id.tv_version);
		
	}

	/**
	 * Preferences and resources are loaded before updateView because it reads sp and later code
	 * reads res.
	 */
	@Override
	public void initData() {
		sp = getSharedPreferences("SystemConfig", Context.MODE_PRIVATE);
		editor = sp.edit();
		res = getResources();
		updateView();
	}

	/**
	 * A single listener serves all four groups because it switches on the checked button id alone,
	 * so button ids must be unique across groups.
	 */
	@Override
	public void bindEvent() {
		SettingGroupButtonListener settingGroupButtonListener = new SettingGroupButtonListener();
		rg_answer_incoming.setOnCheckedChangeListener(settingGroupButtonListener);
		rg_auto_exec.setOnCheckedChangeListener(settingGroupButtonListener);
		rg_msgSound.setOnCheckedChangeListener(settingGroupButtonListener);
		rg_msgVibrator.setOnCheckedChangeListener(settingGroupButtonListener);
	}

	/**
	 * 设置自动接听来电、是否开机自启的RadioGroup监听器
	 * 
	 */
	private class SettingGroupButtonListener implements
			RadioGroup.OnCheckedChangeListener {

		/**
		 * Answer and autorun choices update GlobalVariable and the stored preference together;
		 * sound and vibration go only to ChatDataCenter. Checks made by updateView's setChecked
		 * calls also arrive here and store back the value just read, leaving the setting as it
		 * was.
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_auto_answer:
				GlobalVariable.iAllowAutoAnswer = true;
				editor.putBoolean("AllowAutoAnswer", true).commit();
				break;
			case R.id.rb_manual_answer:
				GlobalVariable.iAllowAutoAnswer = false;
				editor.putBoolean("AllowAutoAnswer", false).commit();
				break;
			case R.id.rb_open_msgSound:
				// 打开聊天消息声音
				ChatDataCenter.getChatDataCenter().setMsgSound(true);
				break;
			case R.id.rb_close_msgSound:
				ChatDataCenter.getChatDataCenter().setMsgSound(false);
				break;
			case R.id.rb_open_msgVibrator:
				ChatDataCenter.getChatDataCenter().setMsgVibrator(true);
				break;
			case R.id.rb_close_msgVibrator:
				ChatDataCenter.getChatDataCenter().setMsgVibrator(false);
				break;
			case R.id.rb_close_auto_exec:
				GlobalVariable.iStartupAutorun = false;
				editor.putBoolean("StartupAutorun", false).commit();
				break;
			case R.id.rb_open_auto_exec:
				GlobalVariable.iStartupAutorun = true;
				editor.putBoolean("StartupAutorun", true).commit();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Navigation cases only pick an Intent, which is started once at the end; cases that act
	 * directly leave it null so nothing is launched.
	 */
	public void doClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_account_switching:// 账户切换
			intent = new Intent(this, SwitchingAccount.class);
			break;
		case R.id.btn_change_password:// 修改密码
			intent = new Intent(this, ChangePasswordActivity.class);
			break;
		case R.id.btn_correct_calling_number:// 来电号码校正
			intent = new Intent(this, CorrectCaller.class);
			break;

		// The task sends the opposite of GlobalVariable.iShowCaller. Without a network the click
		// has already moved the radio check, so updateView moves it back to the real state.
		case R.id.rb_open_showcaller:
		case R.id.rb_close_showcaller:
			if(NetworkUtil.isNetworkAvailable()){
				showCallerSetTask = new ShowCallerSetTask();
				showCallerSetTask.execute("");
			}else{
				ToastUtil.show(this, R.string.net_not_available);
				updateView();
			}
			break;
		case R.id.rb_change_roamnumber:// 更换漫游号
			intent = new Intent(this, RoamSetActivity.class);
			break;
		// Same pattern as caller display: the task does the work, and updateView undoes the visual
		// change when offline.
		case R.id.rb_clean_roamnumber:// 清除漫游话
			if(NetworkUtil.isNetworkAvailable()){
				cleanRoamingNumberTask = new CleanRoamingNumberTask();
				cleanRoamingNumberTask.execute("");
			}else{
				ToastUtil.show(this, R.string.net_not_available);
				updateView();
			}
			break;
		case R.id.btn_call_type_set:// 回拨方式设置
			intent = new Intent(this, CallTypeSetActivity.class);
			break;
		case R.id.btn_create_shortcut:// 创建桌面快捷方式
			Tools.addShortcut(this,
					res.getString(R.string.app_name), R.drawable.ic_launcher);
			break;

		case R.id.rl_sms_sign:// 短信签名
			intent = new Intent(this, SmsSignActivity.class);
			break;
		// Only asks for confirmation; the clearing happens in the dialog built by onCreateDialog.
		case R.id.btn_clear_msgcontent:// 清除聊天记录
			showDialog(DIALG_CLEARIMCONTENT);
			break;
		case R.id.rl_password_lock:// 密码锁屏
			intent = new Intent(this, LockSetActivity.class);
			break;
		case R.id.linear_check_version:// 版本检测与更新
			if(NetworkUtil.isNetworkAvailable()){
				UpgradeHelper.checkUpgrade(this);
			}else{
				ToastUtil.show(this, R.string.net_not_available);
			}
			break;
		case R.id.btn_help_center:// 帮助
			intent = new Intent(this, HelpActivity.class);
			break;
		case R.id.btn_about_savecall:// 关于我们
			intent = new Intent(this, AboutActivity.class);
			break;
		// The activity is finished before the application-wide exit is requested.
		case R.id.exit_savecall:// 退出
			finish();
			SaveCallApplication.exitAPP();
			break;
		default:
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}

	}

	/**
	 * For caller display and roaming, the checked option is disabled and the other enabled, so the
	 * only possible click is a request to change. Example: iShowCaller true checks and disables
	 * "open", so tapping "close" makes the task submit false.
	 */
	public void updateView() {
		if (GlobalVariable.iShowCaller) {
			rb_open_showcaller.setChecked(true);
			rb_open_showcaller.setEnabled(false);
			rb_close_showcaller.setEnabled(true);
		} else {
			rb_close_showcaller.setChecked(true);
			rb_open_showcaller.setEnabled(true);
			rb_close_showcaller.setEnabled(false);
		}

		// A missing key means no roaming number: the clean option is checked and the number is
		// hidden. Any stored string, even an empty one, counts as set and is shown.
		String roamMobile = sp.getString("RoamMobile", null);
		LogUtil.writeLog("roamMobile:" + roamMobile);
		if (roamMobile == null) {
			rb_clean_roamnumber.setChecked(true);
			rb_clean_roamnumber.setEnabled(false);
			rb_change_roamnumber.setEnabled(true);
			tvRoamNumber.setVisibility(View.GONE);
			tvRoamNumber.setText("");
		} else {
			rb_change_roamnumber.setChecked(true);
			rb_clean_roamnumber.setEnabled(true);
			rb_change_roamnumber.setEnabled(false);
			tvRoamNumber.setVisibility(View.VISIBLE);
			tvRoamNumber.setText(roamMobile);
		}

		// Auto answer defaults to off when the key is missing.
		if (sp.getBoolean("AllowAutoAnswer", false)) {
			rb_auto_answer.setChecked(true);
		} else {
			rb_manual_answer.setChecked(true);
		}

		// Startup autorun defaults to on when the key is missing, unlike auto answer.
		if (sp.getBoolean("StartupAutorun", true)) {
			rb_open_auto_exec.setChecked(true);
		} else {
			rb_close_auto_exec.setChecked(true);
		}

		if (ChatDataCenter.getChatDataCenter().isMsgSound()) {
			rb_open_msgSound.setChecked(true);
		} else {
			rb_close_msgSound.setChecked(true);
		}

		if (ChatDataCenter.getChatDataCenter().isMsgVibrator()) {
			rb_open_msgVibrator.setChecked(true);
		} else {
			rb_close_msgVibrator.setChecked(true);
		}

		// With no gesture password the lock shows "未设置" whatever LockScreenOn holds; only with a
		// password does it choose "开启" or "关闭".
		if (StringUtil.isEmpty(GlobalVariable.GesturePassword)) {
			tvLockSate.setText("未设置");
		} else {
			if (GlobalVariable.LockScreenOn) {
				tvLockSate.setText("开启");
			} else {
				tvLockSate.setText("关闭");
			}
		}
		String smsSign = ChatDataCenter.getChatDataCenter().getSmsSignName();
		LogUtil.i("签名" + smsSign);
		if(StringUtil.isEmpty(smsSign)){
			tv_signName.setText("未设置");
		}else{
			tv_signName.setText(smsSign);
		}
		
		// Turns the label into a red "NEW" badge with 5dp padding; nothing here restores the plain
		// style once set.
		if(StringUtil.isNotEmpty(GlobalVariable.newVerionUrl)){
			tv_version.setText("NEW");
			tv_version.setTextColor(Color.WHITE);
			tv_version.setBackgroundResource(R.drawable.shape_round_rect_red);
			int padding = Tools.convertDIP2PX(this,5);
			tv_version.setPadding(padding, padding, padding, padding);
		}
	}

	/**
	 * Redraws on every return, so changes made in screens such as RoamSetActivity or
	 * LockSetActivity show up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}

	/**
	 * cancel(true) lets a task end early; its onCancelled then removes the progress dialog instead
	 * of onPostExecute.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (showCallerSetTask != null) {
			showCallerSetTask.cancel(true);
		}

		if (cleanRoamingNumberTask != null) {
			cleanRoamingNumberTask.cancel(true);
		}
	}

	/**
	 * showDialog caches dialogs by id; the tasks use removeDialog so the progress dialogs are
	 * rebuilt each time.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SHOWCALLER_SET:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(res.getString(R.string.call_display_setting));
			break;
		case DIALOG_CLEANROAMINGNUMBER:
			ProgressDialog cleanRoamingNumberCialog = new ProgressDialog(this);
			cleanRoamingNumberCialog
					.setMessage(res.getString(R.string.call_roam_setting));
			dialog = cleanRoamingNumberCialog;
			break;
		case DIALG_CLEARIMCONTENT:
			// The right button, given an empty label, wipes the chat content when tapped.
			ChooseDialog chooseDialog = new ChooseDialog(this, getString(R.string.clear_all_msginfo), "");
		    chooseDialog.setRightButton("", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChatUtils.clearIMContent();
				}
			});
		    dialog = chooseDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 来电显示
	 * 
	 */
	boolean showToast = true;

	ShowCallerSetTask showCallerSetTask;
	/**
	 * doInBackground keeps setCallDisplay in a field so onPostExecute can read its result code and
	 * combo list on the UI thread.
	 */
	private class ShowCallerSetTask extends AsyncTask<String, String, Boolean> {
		SetCallDisplay setCallDisplay;
		@Override
		protected Boolean doInBackground(String... params) {
			setCallDisplay = new SetCallDisplay(MoreActivity.this);
			return setCallDisplay.doSubmit(!GlobalVariable.iShowCaller);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_SHOWCALLER_SET);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			removeDialog(DIALOG_SHOWCALLER_SET);
			updateView();
			// A result code of 33 shows a dialog with a dismiss button, a buy button and a
			// "remind" checkbox instead of a toast.
			if(setCallDisplay.getResult() != null && setCallDisplay.getResult().iCode == 33){
				View view = LayoutInflater.from(MoreActivity.this).inflate(R.layout.remote_number_dialog, null);
				final Dialog dialog = new Dialog(MoreActivity.this, R.style.diyDialog);
				dialog.setContentView(view);
				
				Button ok = (Button)view.findViewById(R.id.ok);
				Button to_buy = (Button)view.findViewById(R.id.to_buy);
				final CheckBox cb_remind = (CheckBox)view.findViewById(R.id.cb_remind);
				ok.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Ticking the checkbox stores isRemind as false before the dialog closes.
						if(cb_remind.isChecked()){
							editor.putBoolean("isRemind", false);
							editor.commit();
						}
						dialog.dismiss();
					}
				});

				to_buy.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MoreActivity.this, OrderComboActivity.class);
						// With no combos the generic ComboActivity opens and this screen stays;
						// otherwise the first combo's fields go in as extras, its pay channels are
						// put in a static field on OrderComboActivity before it starts, and this
						// screen finishes.
						List<Combo> combos = setCallDisplay.getResult().combos;
						if(combos.size()==0){
							startActivity(new Intent(context,ComboActivity.class));
						} else {
							Combo iPackage  = combos.get(0);
							LogUtil.i(iPackage.toString());
							intent.putExtra("item", iPackage.iItem);
							intent.putExtra("amount", iPackage.iAmount);
							intent.putExtra("title", iPackage.iTitle);
							intent.putExtra("desc", iPackage.iDesc);
							OrderComboActivity.payChannels = iPackage.payChannels;
							startActivity(intent);
							finish();
						}
					}
				});
				dialog.show();
				updateView();
			}else{
				// A failure toast appears when result is null or false, or when it is true but the
				// response is missing or its code is not 0. Example: true with code 0 shows
				// nothing, and the radios already show the state updateView read.
				if (result != null && (result || !showToast)) {
					if (setCallDisplay.getResult() == null
							|| setCallDisplay.getResult().iCode != 0) {
						ToastUtil.show(MoreActivity.this,
								R.string.app_common_operation_failed);
					}
				} else {
					ToastUtil.show(MoreActivity.this,
							R.string.app_common_operation_failed);
				}
			}
		}

		/**
		 * Called instead of onPostExecute after cancel, so the progress dialog is removed here.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			removeDialog(DIALOG_SHOWCALLER_SET);
		}

	}

	/**
	 * 去掉漫游号码
	 * 
	 */
	CleanRoamingNumberTask cleanRoamingNumberTask;
	/**
	 * Submits 0 together with the current GlobalVariable.RoamMobile, using the application context
	 * so the request does not depend on this activity.
	 */
	private class CleanRoamingNumberTask extends
			AsyncTask<String, String, Boolean> {

		private SetRoamingNumber remote = null;

		@Override
		protected Boolean doInBackground(String... params) {
			remote = new SetRoamingNumber(SaveCallApplication.appContext);
			return remote.doSubmit(0, GlobalVariable.RoamMobile);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.writeLog("onPreExecute--CleanRoamingNumberTask");
			showDialog(DIALOG_CLEANROAMINGNUMBER);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			removeDialog(DIALOG_CLEANROAMINGNUMBER);

			// A null or false result counts as a transport failure, and the toast adds the
			// network-exception description on a second line.
			if (result == null || !result) {
				StringBuffer msg = new StringBuffer();
				msg.append(res
						.getString(R.string.app_common_operation_failed));
				msg.append("\n");
				msg.append(res
						.getString(R.string.app_common_netexception_desc));
				ToastUtil.show(MoreActivity.this, msg.toString());

				updateView();
			} else {
				// A nonzero response code fails without touching stored state; only code 0 clears
				// the number.
				if (remote.getResult().iCode != 0) {
					ToastUtil.show(MoreActivity.this,
							R.string.app_common_operation_failed);
					updateView();
				} else {
					// Both the in-memory value and the stored key are cleared, so updateView finds
					// null and hides the number.
					GlobalVariable.RoamMobile = null;
					editor.remove("RoamMobile").commit();
					updateView();
				}
			}
		}

		/**
		 * Called instead of onPostExecute after onDestroy cancels the task, so the progress dialog
		 * is removed here.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			removeDialog(DIALOG_CLEANROAMINGNUMBER);
		}

	}

}

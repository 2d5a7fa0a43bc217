/*
 * Runs the daily sign-in screen: a three-page ViewPager with a calendar record page, the sign-in
 * page and a rules page, kept in step with a radio-group tab bar. On start it asks the server for
 * sign-in totals through ViewSignTask, and the sign-in button submits through SignTask. Each task
 * reports back by posting numbered messages to its own Handler, which closes the shared progress
 * dialog, updates the counters and button, and stores the results in ConfigService. A reminder
 * toggle and a time picker save their settings in ConfigService and set or cancel a repeating
 * daily alarm that broadcasts to SignReceiver.
 */
package hk.com.misalin;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galriria.common.ui.MessageDialog;
import com.galriria.common.ui.MyPagerAdapter;
import com.galriria.common.ui.calender.DateWidgetScrollView;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.rmi.Sign;
import com.galriria.rmi.ViewSign;
import com.galriria.service.SignReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class SignInActivity extends CommonActivity {
	/**
	 * Config keys: signInTime holds the day string of the last successful sign-in, written by
	 * signInHandler and read when the record page opens; queryTime holds the day of the last
	 * successful query.
	 */
	private String signInTime ="signInTime";
	private String queryTime ="QueryTime";
	private View signView;
	private View signRuleView;
	private List<View> views;
	private DateWidgetScrollView dataWidget;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private RadioButton rb_sign_in_record;
	private RadioButton rb_sign_in;
	private RadioButton rb_sign_in_rules;
	RadioGroup rg_sign;
	private ImageButton ibtSignIn;
	private MyPagerAdapter pagerAdapter;
	/**
	 * Day string built in initData from year, month and day joined with the Chinese year, month
	 * and day characters; it is compared with the stored signInTime value, so both must use the
	 * same format.
	 */
	private String today;
	private Map<String,String> signInInfos;
	private ViewSign viewSign ;
	private ConfigService configService;
	
	private TextView tvSignInDays;   //签到统计
	private TextView tvValidDays;    //有效积分
	/**
	 * Shared by both tasks: each onPreExecute replaces it, and message 1 in either handler
	 * dismisses whichever dialog it points to at that moment.
	 */
	private ProgressDialog waitDlg ;
	ViewSignTask viewSignTask;
	SignTask signTask;
	private ImageButton signInRemind;   //签到提醒
	private TextView tvSignInText;   //签到提醒
	private RelativeLayout remindTime;
	/**
	 * Loaded from the isRemind config key in initData; the reminder click listener flips it and
	 * rewrites that key together.
	 */
	private Boolean isRemind;    //是否定时提醒
	/**
	 * Reminder time, defaulting to 12:00; initData overwrites both from the hour and minute config
	 * keys, and the time picker starts from them and updates them.
	 */
	private int remindHour = 12;
	private int remindMinute =0;
	private TimePickerDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_main);
		// Order matters: initView creates the views and the adapter that initData and initListener
		// then use.
		initView();
		initData();
		initListener();
	}
	public void initView() {
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels any notification posted under the sign_notify_title resource ID as soon as the
		// screen opens.
		mNM.cancel(R.string.sign_notify_title);
		dataWidget = new DateWidgetScrollView(this);
		configService = ConfigService.getConfigService();
		views = new ArrayList<View>();
		inflater = getLayoutInflater();
		viewPager = (ViewPager) findViewById(R.id.viewpager_layout);
		signView = inflater.inflate(R.layout.sign_in,null);
		signRuleView = inflater.inflate(R.layout.sign_rule, null);
		rg_sign = (RadioGroup) findViewById(R.id.rg_sign);
		rb_sign_in_record= (RadioButton) findViewById(R.id.rb_sign_in_record);
		rb_sign_in = (RadioButton) findViewById(R.id.rb_sign_in);
		rb_sign_in_rules = (RadioButton) findViewById(R.id.rb_sign_in_rules);
		// The order pages are added here fixes the indexes both listeners use: 0 calendar record,
		// 1 sign-in, 2 rules.
		views.add(dataWidget);
		views.add(signView);
		views.add(signRuleView);
		// These controls belong to the inflated sign_in page, not the activity layout, so they are
		// looked up on signView.
		ibtSignIn=(ImageButton) signView.findViewById(R.id.ibt_sign_in);
		tvSignInDays = (TextView) signView.findViewById(R.id.sign_in_days);
		tvValidDays = (TextView) signView.findViewById(R.id.valid_days);
		pagerAdapter = new MyPagerAdapter(views);
		signInRemind = (ImageButton) signView.findViewById(R.id.sign_in_remind);
		tvSignInText = (TextView) signView.findViewById(R.id.sign_in_text);
		remindTime = (RelativeLayout) signView.findViewById(R.id.remind_time);
	}
	public void initListener() {
		// Tab clicks move the pager without animation; the page listener below checks the matching
		// tab, so the tab bar and pager stay in sync whichever one the user touches.
		rg_sign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_sign_in_record:
					viewPager.setCurrentItem(0,false);
					break;
				case R.id.rb_sign_in:
					viewPager.setCurrentItem(1,false);
					break;
				case R.id.rb_sign_in_rules:
					viewPager.setCurrentItem(2,false);
					break;
				}
			}

			
		});
		ibtSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
		signInRemind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the reminder: the flag, its config key, the tick image and the alarm
				// change together; switching on schedules the alarm with the current remindHour
				// and remindMinute.
				if(isRemind){
					configService.setBoolean("isRemind", false);// 写入缓存
					isRemind = false;
					signInRemind.setImageResource(R.drawable.btn_tick_no);
					setReminder(false);//取消定时
				}else{
					configService.setBoolean("isRemind", true);//写入缓存
					isRemind = true;
					signInRemind.setImageResource(R.drawable.btn_tick_yes);
					setReminder(true,remindHour,remindMinute);//设置定时
				}
			}
		});
		remindTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the current reminder time in 24-hour mode; the chosen time
				// arrives in callback.
				dialog = new TimePickerDialog(SignInActivity.this, callback,
						remindHour, remindMinute, true);
				dialog.show();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				switch (index) {
				case 0:
					// Record page: after clearing the calendar it calls blanceSignRecord when
					// there is no stored entry under the widget's date key, or when the last
					// sign-in day equals today; otherwise it loads the stored string map for that
					// date from shared preferences into the widget.
					dataWidget.cleanCalender();
					String time=configService.getString(signInTime);
					String str=configService.getString(dataWidget.getDate(), null);
					if(str==null||(today.equalsIgnoreCase(time))){
						dataWidget.blanceSignRecord();
					}else{
						signInInfos = Tools.getStringMap(
								configService.getSharedPreferences(),
								dataWidget.getDate());
						dataWidget.setSignInInfos(signInInfos);
						dataWidget.updateDate();
					}
					rb_sign_in_record.setChecked(true);
					break;
				case 1:
					rb_sign_in.setChecked(true);
					break;
				case 2:
					rb_sign_in_rules.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	public void initData() {
		viewPager.setAdapter(pagerAdapter);
		isRemind = configService.getBoolean("isRemind");        //是否提醒
		// Opens on the sign-in page rather than the record page.
		viewPager.setCurrentItem(1);
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		// Time.month is zero-based, so it is shifted by one; for example month 0 becomes 1 in the
		// day string.
		int lastmonth = t.month + 1;
		today = t.year+"年"+lastmonth+"月"+t.monthDay+"日";
		// today is set before the query starts because the query handler saves it as queryTime.
		checkServices();
		remindHour = configService.getInteger("hour",12);
		remindMinute = configService.getInteger("minute",0);
		// Minutes below 10 get a leading zero and hours do not, so hour 9 and minute 5 show as
		// 9:05; the picker callback uses the same format.
		tvSignInText.setText("签到提醒"+"\n"+remindHour+":"+
					(remindMinute>=10?remindMinute:"0"+remindMinute)+" "+"智能提醒签到");
		//设置签到是否提醒以及签到时间
		if(isRemind){
			signInRemind.setImageResource(R.drawable.btn_tick_yes);
		}else{
			signInRemind.setImageResource(R.drawable.btn_tick_no);
		}
	}

	/**
	 * 查询签到信息
	 */
	public void checkServices() {
		// Without a network only a toast is shown and no query runs.
		if (NetworkUtil.isNetworkAvailable()) {
			viewSignTask = new ViewSignTask();
			viewSignTask.execute("");
		}else{
			ToastUtil.show(this,R.string.net_not_available);
		}
	}
	
	/**
	 * 签到服务
	 */
	public void signIn() {
			// Same network check as checkServices; each tap creates a new SignTask because an
			// AsyncTask instance can run only once.
			if (NetworkUtil.isNetworkAvailable()) {
				 signTask = new SignTask();
				signTask.execute("");
			}else{
				ToastUtil.show(this,R.string.net_not_available);
			}
	}
	
	/**
	 * 设置或取消每日签到提醒
	 */
	private void setReminder(boolean isOpen,int ... time) {
		// time holds the hour, then the minute, and is read only when isOpen is true, so
		// cancelling can pass no values. Both branches build the broadcast PendingIntent with
		// request code 0 and the same SignReceiver intent, so cancel matches the alarm set
		// earlier.
		AlarmManager am;
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent i = new Intent(this, SignReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
		if(isOpen){
			Calendar c = Calendar.getInstance();
			// First fire is at the given hour and minute of the current day at second 59, then it
			// repeats every 1000*60*60*24 = 86,400,000 ms; RTC alarms do not wake the device.
			c.set(Calendar.HOUR_OF_DAY,time[0]);
			c.set(Calendar.MINUTE,time[1]);
			c.set(Calendar.SECOND, 59);
			am.setRepeating(AlarmManager.RTC,c.getTimeInMillis(), 1000*60*60*24, pi);//设置每隔24小时发送一次广播
		}else{
			am.cancel(pi);
		}
	}

	/**
	 * Submits the sign-in off the main thread; sign is kept as a field so onPostExecute can read
	 * its result.
	 */
	private class SignTask extends AsyncTask<String, String, Boolean> {
		Sign sign = null;
		@Override
		protected Boolean doInBackground(String... params) {
			sign = new Sign(SignInActivity.this);
			return sign.doSubmit();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDlg = ProgressDialog.show(SignInActivity.this, null,"正在签到，请稍候...", false);
			waitDlg.setCancelable(true);
			waitDlg.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Message 1 is sent first so the progress dialog closes before any result shows. A
			// false return goes to the failure dialog; otherwise iCode picks the branch: 0 posts
			// the day counts as message 2, the code in the next branch is handled in place, and
			// any other code also ends in the failure dialog.
			signInHandler.sendEmptyMessage(1);
			if (!result)
				signInHandler.sendEmptyMessage(3);
			else if (sign.getResult().iCode == 0) {
					Message msg = new Message();
					msg.what = 2;
					Bundle data = new Bundle();
					data.putInt("ieffectDay", sign.getResult().ieffectDay);
					data.putInt("iDay", sign.getResult().iDay);
					msg.setData(data);
					signInHandler.sendMessage(msg);
				}else if(sign.getResult().iCode==0x60000018){    //当天已经签到过了
					ToastUtil.show(SignInActivity.this, "您今天已经签到过了");        
					ibtSignIn.setEnabled(false);
					ibtSignIn.setBackgroundResource(R.drawable.btn_oldmark);
					configService.setBoolean("iStatus", false);
					}else{
						signInHandler.sendEmptyMessage(3);
					}
		}
	}

	
	/**
	 * Fetches sign-in totals and today's status; viewSign is an activity field filled in the
	 * background and read in onPostExecute.
	 */
	private class ViewSignTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			viewSign = new ViewSign(SignInActivity.this);
			return viewSign.doSubmit();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDlg = ProgressDialog.show(SignInActivity.this, null,"正在获取签到信息，请稍候...", true);
			waitDlg.setCancelable(true);
			waitDlg.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			QueryHandler.sendEmptyMessage(1);
			// Success needs both a true return and iCode 0; iStatus goes through
			// Tools.nullToBoolean before it is bundled.
			if (result && viewSign.getResult().iCode == 0) {
				Message succeedMsg = new Message();
				succeedMsg.what = 2;
				Bundle succeedData = new Bundle();
				succeedData.putInt("ieffectDay", viewSign.getResult().ieffectDay);
				succeedData.putInt("iDay", viewSign.getResult().iDay);
				succeedData.putBoolean("iStatus", Tools.nullToBoolean(viewSign.getResult().iStatus));
				succeedMsg.setData(succeedData);
				QueryHandler.sendMessage(succeedMsg);
			} else {
				QueryHandler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Handles query results: 1 dismisses the progress dialog, 2 applies counts and status, 3 shows
	 * a failure dialog.
	 */
	private Handler QueryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (waitDlg != null)
					waitDlg.dismiss();
				break;
			case 2:
				int iDays = msg.getData().getInt("iDay");
				int iEffectDays = msg.getData().getInt("ieffectDay");
				Boolean iStatus = msg.getData().getBoolean("iStatus");
				// A true iStatus disables the button with the old-mark background; false enables
				// it with the normal mark.
				if(iStatus){
					ibtSignIn.setEnabled(false);
					ibtSignIn.setBackgroundResource(R.drawable.btn_oldmark);
				}else{
					ibtSignIn.setEnabled(true);
					ibtSignIn.setBackgroundResource(R.drawable.btn_mark);
				}
				tvSignInDays.setText(String.valueOf(iDays));        //首页签到统计
				tvValidDays.setText(String.valueOf(iEffectDays));   //首页有效积分
				// Counts and status are cached in config under the same keys that signInHandler
				// writes.
				configService.setInteger("iDays", iDays);
				configService.setInteger("iEffectDays", iEffectDays);      
				configService.setBoolean("iStatus", iStatus);
				configService.setString(queryTime,today);           //保存获取成功后的时间
				break;
			case 3:
				MessageDialog messageDlg = new MessageDialog(SignInActivity.this,"签到信息获取失败","网络异常");
				messageDlg.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Uses the same message numbers as QueryHandler, but message 2 here carries no status and
	 * always leaves the button disabled after a successful sign-in.
	 */
	private Handler signInHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (waitDlg != null)
					waitDlg.dismiss();
				break;

			case 2:
				int iDays = msg.getData().getInt("iDay");
				int iEffectDays = msg.getData().getInt("ieffectDay");
				tvSignInDays.setText(String.valueOf(iDays));
				tvValidDays.setText(String.valueOf(iEffectDays));
				configService.setInteger("iDays", iDays);
				configService.setInteger("iEffectDays", iEffectDays);    //保存签到成功后的结果
				configService.setString(signInTime,today);               //保存签到成功后的时间
				ibtSignIn.setEnabled(false);
				ibtSignIn.setBackgroundResource(R.drawable.btn_oldmark);
				Toast.makeText(SignInActivity.this, "签到成功！",Toast.LENGTH_SHORT).show();
				break;
			case 3:
				MessageDialog messageDlg = new MessageDialog(SignInActivity.this,"签到失败","网络异常");
				messageDlg.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Saves the picked time to the hour and minute keys and to the fields; the alarm is
	 * rescheduled only while the reminder is on, otherwise the time is just kept for when it is
	 * next switched on.
	 */
	TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener(){
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
        	tvSignInText.setText("签到提醒"+"\n"+hourOfDay+":"+(minuteOfHour>=10?minuteOfHour:"0"+ minuteOfHour) + " "+ "智能提醒签到");
        	configService.setInteger("hour", hourOfDay);
        	configService.setInteger("minute", minuteOfHour);
        	remindHour = hourOfDay;
        	remindMinute = minuteOfHour;
        	if(isRemind){
        		setReminder(true, remindHour, remindMinute);
        	}
        }
    };
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any task still running, with interruption, when the screen is destroyed; a task
        // never started is null and skipped.
        if(viewSignTask != null)
        	viewSignTask.cancel(true);
        if(signTask != null)
        	signTask.cancel(true);
    }
}

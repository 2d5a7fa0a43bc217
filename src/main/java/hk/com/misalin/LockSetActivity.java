/*
 * A settings screen that turns a gesture-pattern screen lock on or off and leads to the screen
 * where the pattern is drawn. initView reads GlobalVariable.LockScreenOn and
 * GlobalVariable.GesturePassword to choose which radio button starts checked and green.
 * initListener then handles each change: it restyles both buttons, calls
 * Tools.DisableSystemKeyguard, updates the shared LockScreenOn flag and saves it through
 * ConfigService. onCreate must run initView before initListener, because the listeners use the
 * fields initView fills.
 */
package hk.com.misalin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;

public class LockSetActivity extends CommonActivity {
	/** 单选按钮组 */
	private RadioGroup rgLockSet;
	/** 开启锁 */
	private RadioButton rbOpenLock;
	/** 关闭锁 */
	private RadioButton rbCloseLock;
	/** 修改密码 */
	private TextView tvChangPassword;
	/** 修改密码所在布局 */
	private LinearLayout lyChangPassword;
	private ConfigService config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_set);
		initView();
		initListener();
	}

	/**
	 * 初始化所有控件
	 */
	@SuppressWarnings("deprecation")
	public void initView() {
		rgLockSet = (RadioGroup) findViewById(R.id.lock_set);
		tvChangPassword = (TextView) findViewById(R.id.change_password);
		lyChangPassword = (LinearLayout) findViewById(R.id.change_password_layout);
		rbOpenLock = (RadioButton) findViewById(R.id.open_lock);
		rbCloseLock = (RadioButton) findViewById(R.id.close_lock);

		// config is fetched here, before initListener attaches the listener that writes through
		// it.
		config = ConfigService.getConfigService();
		// 初始化让两个按钮的颜色不同
		/** 锁屏已开启且手势密码已设置过 */
		if (GlobalVariable.LockScreenOn && GlobalVariable.GesturePassword != null) {
			rbCloseLock.setBackgroundResource(R.drawable.btn_bg_setting_grey_l);
			rbOpenLock.setBackgroundResource(R.drawable.btn_bg_setting_green_r);
			rbCloseLock.setTextColor(Color.parseColor("#B7B7B7"));
			rbOpenLock.setTextColor(Color.parseColor("#FFFFFF"));
			// This check runs before initListener registers the change listener, so the initial
			// selection does not trigger a keyguard call or a save.
			rbOpenLock.setChecked(true);
			// The change-password row is visible only while the lock is on; both the listener
			// branches and this setup keep that rule.
			lyChangPassword.setVisibility(View.VISIBLE);
		} else {
			rbCloseLock.setBackgroundResource(R.drawable.btn_bg_setting_green_l);
			rbOpenLock.setBackgroundResource(R.drawable.btn_bg_setting_grey_r);
			rbCloseLock.setTextColor(Color.parseColor("#FFFFFF"));
			rbOpenLock.setTextColor(Color.parseColor("#B7B7B7"));
			rbCloseLock.setChecked(true);
			lyChangPassword.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化所有监听器
	 */
	public void initListener() {
		rgLockSet
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each branch sets both buttons' background and text colour explicitly,
						// mirroring the two states set up in initView.
						switch (checkedId) {
						case R.id.close_lock:
							rbCloseLock
									.setBackgroundResource(R.drawable.btn_bg_setting_green_l);
							rbOpenLock
									.setBackgroundResource(R.drawable.btn_bg_setting_grey_r);
							rbCloseLock.setTextColor(Color.parseColor("#FFFFFF"));
							rbOpenLock.setTextColor(Color.parseColor("#B7B7B7"));
							// The boolean given to Tools.DisableSystemKeyguard follows the chosen
							// state: false here and true in the open_lock branch.
							Tools.DisableSystemKeyguard(LockSetActivity.this, false);
							GlobalVariable.LockScreenOn = false;
							lyChangPassword.setVisibility(View.GONE);
							break;
						case R.id.open_lock:
							/** 手势密码是否已经设置过 */
							if (GlobalVariable.GesturePassword == null) {
								startActivity(new Intent(LockSetActivity.this,
										LockSetPasswordActivity.class));
								finish();
							} else {
								rbCloseLock
										.setBackgroundResource(R.drawable.btn_bg_setting_grey_l);
								rbOpenLock
										.setBackgroundResource(R.drawable.btn_bg_setting_green_r);
								rbCloseLock
										.setTextColor(Color.parseColor("#B7B7B7"));
								rbOpenLock.setTextColor(Color
										.parseColor("#FFFFFF"));
								Tools.DisableSystemKeyguard(LockSetActivity.this,
										true);
								GlobalVariable.LockScreenOn = true;
								lyChangPassword.setVisibility(View.VISIBLE);
							}
							break;
						}
						
						// This runs after every branch, including the no-pattern path. There
						// LockScreenOn keeps its previous value, so that same value is simply
						// saved again.
						config.setBoolean("LockScreenOn", GlobalVariable.LockScreenOn);

					}
				});

		// Opens the same pattern-drawing screen used for first setup, which overwrites
		// GlobalVariable.GesturePassword once two drawings match, and closes this screen.
		tvChangPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LockSetActivity.this,
						LockSetPasswordActivity.class));
				finish();
			}
		});
	}
}

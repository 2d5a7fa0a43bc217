/*
 * Lets the user either turn on automatic network checking or, for each of Wi‑Fi, 3G and 4G, choose
 * between a direct call and a callback call. Each choice is written straight into the shared
 * SipDataCenter singleton, and updateView redraws the screen from it. initData takes a snapshot of
 * the starting values. onDestroy compares that snapshot with the current values and, if anything
 * changed, saves the matching SIP preferences and restarts the SIP service.
 */
package hk.com.misalin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.csipsimple.api.SipConfigManager;
import com.galriria.common.utils.LogUtil;
import com.galriria.helper.SipDataCenter;

public class CallTypeSetActivity extends BaseActivity {

	/**
	 * Rows whose ids doClick handles; each row picks direct or callback for one network type.
	 */
	LinearLayout ll_call_type, ll_call_direct_wifi, ll_call_back_wifi,
			ll_call_direct_3g, ll_call_back_3g, ll_call_direct_4g,
			ll_call_back_4g;
	RadioButton rb_close, rb_open;
	/**
	 * Paired check marks: updateView shows exactly one of each direct/back pair and sets the other
	 * INVISIBLE rather than GONE, so the row layout keeps its space.
	 */
	ImageView iv_wifi_direct, iv_wifi_callback, iv_3g_direct,
			iv_3g_back, iv_4g_direct, iv_4g_back;
	RadioGroup rg_net_check;
	/**
	 * Snapshot of the settings taken in initData; onDestroy compares these with SipDataCenter to
	 * decide whether anything must be saved.
	 */
	boolean mCanUse3G;
	boolean mCanUse4G;
	boolean mCanUseWifi;
	boolean mAutoCheckNet;
	SipDataCenter sipDataCenter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_calltype_set);

		rg_net_check = (RadioGroup) findViewById(R.id.rg_net_check);
		ll_call_type = (LinearLayout) findViewById(R.id.ll_call_type);
		ll_call_direct_wifi = (LinearLayout) findViewById(R.id.ll_call_direct_wifi);
		ll_call_back_wifi = (LinearLayout) findViewById(R.id.ll_call_back_wifi);
		ll_call_direct_3g = (LinearLayout) findViewById(R.id.ll_call_direct_3g);
		ll_call_back_3g = (LinearLayout) findViewById(R.id.ll_call_back_3g);
		ll_call_direct_4g = (LinearLayout) findViewById(R.id.ll_call_direct_4g);
		ll_call_back_4g = (LinearLayout) findViewById(R.id.ll_call_back_4g);

		iv_wifi_direct = (ImageView) findViewById(R.id.iv_wifi_direct);
		iv_wifi_callback = (ImageView) findViewById(R.id.iv_wifi_callback);
		iv_3g_direct = (ImageView) findViewById(R.id.iv_3g_direct);
		iv_3g_back = (ImageView) findViewById(R.id.iv_3g_back);
		iv_4g_direct = (ImageView) findViewById(R.id.iv_4g_direct);
		iv_4g_back = (ImageView) findViewById(R.id.iv_4g_back);

		rb_close = (RadioButton) findViewById(R.id.rb_close);
		rb_open = (RadioButton) findViewById(R.id.rb_open);

	}

	@Override
	public void initData() {
		sipDataCenter = SipDataCenter.getSipDataCenter();
		mCanUseWifi = sipDataCenter.isCanUseWifi();
		mAutoCheckNet = sipDataCenter.isAutoCheckNet();
		mCanUse3G = sipDataCenter.isCanUse3G();
		mCanUse4G = sipDataCenter.isCanUse4G();
		// Draws the first state from the values just read.
		updateView();
	}

	/**
	 * Reads from sipDataCenter rather than the m‑prefixed snapshot fields, so the screen reflects
	 * clicks made since opening. With auto check on, the whole per-network panel is hidden and its
	 * check marks are left as they were.
	 */
	private void updateView() {
		if (sipDataCenter.isAutoCheckNet()) {
			ll_call_type.setVisibility(View.GONE);
			// If the group listener is already attached, checking a button here calls it, which
			// stores the same value and redraws once more.
			rb_open.setChecked(true);
		} else {
			rb_close.setChecked(true);
			ll_call_type.setVisibility(View.VISIBLE);
			if (sipDataCenter.isCanUse3G()) {
				iv_3g_direct.setVisibility(View.VISIBLE);
				iv_3g_back.setVisibility(View.INVISIBLE);
			} else {
				iv_3g_direct.setVisibility(View.INVISIBLE);
				iv_3g_back.setVisibility(View.VISIBLE);
			}

			if (sipDataCenter.isCanUse4G()) {
				iv_4g_direct.setVisibility(View.VISIBLE);
				iv_4g_back.setVisibility(View.INVISIBLE);
			} else {
				iv_4g_direct.setVisibility(View.INVISIBLE);
				iv_4g_back.setVisibility(View.VISIBLE);
			}

			if (sipDataCenter.isCanUseWifi()) {
				iv_wifi_direct.setVisibility(View.VISIBLE);
				iv_wifi_callback.setVisibility(View.INVISIBLE);
			} else {
				iv_wifi_direct.setVisibility(View.INVISIBLE);
				iv_wifi_callback.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each row writes one flag into SipDataCenter and redraws; nothing is saved to SIP preferences
	 * until onDestroy.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.ll_call_direct_wifi:
			sipDataCenter.setCanUseWifi(true);
			updateView();
			break;
		case R.id.ll_call_back_wifi:
			sipDataCenter.setCanUseWifi(false);
			updateView();
			break;
		case R.id.ll_call_direct_4g:
			sipDataCenter.setCanUse4G(true);
			updateView();
			break;
		case R.id.ll_call_back_4g:
			sipDataCenter.setCanUse4G(false);
			updateView();
			break;
		case R.id.ll_call_direct_3g:
			sipDataCenter.setCanUse3G(true);
			updateView();
			break;
		case R.id.ll_call_back_3g:
			sipDataCenter.setCanUse3G(false);
			updateView();
			break;
		}
	}

	@Override
	public void bindEvent() {
		// The radio group is the only place the auto-check flag changes on this screen.
		rg_net_check.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_close:
					sipDataCenter.setAutoCheckNet(false);
					updateView();
					break;

				case R.id.rb_open:
					sipDataCenter.setAutoCheckNet(true);
					updateView();
					break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.writeLog("sipDataCenter:" + sipDataCenter);
		// Any difference, even one only in the auto-check flag, ends in a service restart.
		// Switching Wi‑Fi to callback and back again leaves the values equal, so nothing is
		// written and nothing restarts.
		if (mCanUse4G != sipDataCenter.isCanUse4G()
				|| mCanUse3G != sipDataCenter.isCanUse3G()
				|| mCanUseWifi != sipDataCenter.isCanUseWifi()
				|| mAutoCheckNet != sipDataCenter.isAutoCheckNet()) {
			// 3G sets both the outgoing and incoming preferences, while Wi‑Fi and 4G set only the
			// outgoing one.
			if (mCanUse3G != sipDataCenter.isCanUse3G()) {
				SipConfigManager.setPreferenceBooleanValue(
						SaveCallApplication.appContext, "use_3g_out",
						sipDataCenter.isCanUse3G());
				SipConfigManager.setPreferenceBooleanValue(
						SaveCallApplication.appContext, "use_3g_in",
						sipDataCenter.isCanUse3G());
			}
			if (mCanUseWifi != sipDataCenter.isCanUseWifi()) {
				SipConfigManager.setPreferenceBooleanValue(
						SaveCallApplication.appContext, "use_wifi_out",
						sipDataCenter.isCanUseWifi());
			}
			if (mCanUse4G != sipDataCenter.isCanUse4G()) {
				SipConfigManager.setPreferenceBooleanValue(
						SaveCallApplication.appContext, "use_4g_out",
						sipDataCenter.isCanUse4G());
			}

			SaveCallApplication.reStartSipService();
		}

	}
}

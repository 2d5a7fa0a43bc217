/*
 * Base activity that keeps a shared list of live activities, opens AutoAuthorize when the user is
 * not yet authorized, and reports every resume and pause to the Tencent and Baidu statistics
 * services. The shared GlobalVariable.bForeground flag is set by the first onResume after the app
 * left the foreground and cleared in onStop, so the gesture lock screen and the call-log reload
 * happen only when the app comes back, not when moving between its own screens.
 */
package hk.com.misalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.tencent.stat.StatService;

public class CommonActivity extends Activity {
	public final static String EXIT = "exit";
	
	// 记录activity的锁定状态
	private boolean verifyLock = true;
	
	public void setVerifyLock(boolean verifyLock) {
		this.verifyLock = verifyLock;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CorrectCaller finishes every activity in this list, so each screen built on this class
		// is registered here.
		SaveCallApplication.activitys.add(this);
		LogUtil.writeLog("CommonActivity启动");

		// 自动授权
		if (!GlobalVariable.isAuthed()) {
			startActivity(new Intent(this, AutoAuthorize.class));
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		SaveCallApplication.activitys.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if (!GlobalVariable.bForeground) {			
			GlobalVariable.bForeground = true;
			// 跳转至手势锁屏界面
			if (verifyLock && GlobalVariable.LockScreenOn && !StringUtil.isEmpty(GlobalVariable.GesturePassword)) {
				startActivity(new Intent(this, LockScreenActivity.class));
			}
			// 通话记录有变化时重新读取点滴
			if (GlobalVariable.bCalllogChange) {
				// Runs on its own thread so onResume does not wait for the call log to reload.
				new Thread() {

					@Override
					public void run() {
						SaveCallApplication.loadCallLog();
					}
				}.start();
				
			}
		}
		// 统计时长--腾讯
		StatService.onResume(this);
		// 统计时长--百度
		com.baidu.mobstat.StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长--腾讯
		StatService.onPause(this);
		// 统计时长--百度
		com.baidu.mobstat.StatService.onPause(this);
	}

	/**
	 * 设置窗口状态
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// onStop also runs when another screen of this app covers this one, so the flag is cleared
		// only when the whole app is in the background.
		if(!Tools.isAppOnForeground(this)) {
			GlobalVariable.bForeground = false;
		}
	}

	public void onBackEvent(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key goes through onBackEvent, so overriding onBackEvent changes both the back
		// key and any view wired to it.
		onBackEvent(null);
	}
}

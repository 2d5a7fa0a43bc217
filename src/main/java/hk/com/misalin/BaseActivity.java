/*
 * Base for screens. It registers each live activity in the application's list, runs the initView,
 * initData and bindEvent hooks after super.onCreate, and forwards resume and pause to two
 * statistics services. It uses the shared foreground flag to act when the app comes back from the
 * background. onStop clears the flag only once the app is no longer in the foreground, so the next
 * onResume can show the gesture lock screen and reload the call log. onDestroy calls the
 * onUnbindDrawables hook, where subclasses can pass their root view to unbindViewDrawables.
 */
package hk.com.misalin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;
import com.tencent.stat.StatService;

public abstract class BaseActivity
	extends Activity
{
	/**
	 * False skips the lock-screen launch in onResume; the call-log reload still happens.
	 */
	private boolean verifyLock = true;

	public void setVerifyLock(boolean verifyLock)
	{
		this.verifyLock = verifyLock;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SaveCallApplication.activitys.add(this);

		LogUtil.writeLog("CommonActivity启动");
		initView();
		initData();
		bindEvent();
	}

	public void onBackEvent(View view)
	{
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back goes through onBackEvent, so a subclass that overrides that one method changes both
		// the back key and any view wired to onBackEvent.
		onBackEvent(null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Only the first resume after the app was in the background passes this check, because
		// switching between the app's own screens leaves the flag true.
		if (!GlobalVariable.bForeground) {
			GlobalVariable.bForeground = true;
			if (verifyLock) {
				if (GlobalVariable.LockScreenOn
						&& !StringUtil.isEmpty(GlobalVariable.GesturePassword)) {
					startActivity(new Intent(this, LockScreenActivity.class));
				}
			}
			if (GlobalVariable.bCalllogChange) {
				new Thread()
				{
					public void run()
					{
						SaveCallApplication.loadCallLog();
					}
				}.start();
			}
		}
		StatService.onResume(this);
		com.baidu.mobstat.StatService.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
		com.baidu.mobstat.StatService.onPause(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (!Tools.isAppOnForeground(this)) {
			GlobalVariable.bForeground = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unbindDrawables();
		System.gc();
		SaveCallApplication.activitys.remove(this);
	}

	private void unbindDrawables()
	{
		onUnbindDrawables();
	}

	protected void onUnbindDrawables()
	{
	}

	/**
	 * Detaches drawable callbacks through the whole tree, then empties each ViewGroup that is
	 * not an AdapterView, so
	 * drawables no longer hold references to the destroyed views.
	 */
	protected void unbindViewDrawables(View view)
	{
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ImageView) {
				if (((ImageView) view).getDrawable() != null) {
					((ImageView) view).getDrawable().setCallback(null);
				}
			}
			else if (view instanceof TextView) {
				for (Drawable d : ((TextView) view).getCompoundDrawables()) {
					if (d != null)
						d.setCallback(null);
				}
			}
			if (view instanceof ViewGroup) {
				// Children are handled before removeAllViews; otherwise they would be detached
				// before their drawables were unbound.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindViewDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView does not support removeAllViews and throws, so its children are left
				// attached.
				if (!(view instanceof AdapterView)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		}
	}

	/** 一个方法：初始化数据 */
	public abstract void initData();

	/** 一个方法：绑定事件 */
	public abstract void bindEvent();

	/** 初始进行实例化布局文件 */
	public abstract void initView();
}

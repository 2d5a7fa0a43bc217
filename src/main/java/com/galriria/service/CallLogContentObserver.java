package com.galriria.service;

import android.database.ContentObserver;
import android.os.Handler;

import com.galriria.common.utils.LogUtil;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.SaveCallApplication;

/**
 * Watches the system call log: marks it changed and, while the app is in front, reloads it at once;
 * otherwise BaseActivity/CommonActivity reload it when the app comes back.
 */
public class CallLogContentObserver extends ContentObserver
{
	public CallLogContentObserver(Handler handler) {
		super(handler);
	}

	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		LogUtil.writeLog("CallLogContentObserver onChange:" + selfChange);
		GlobalVariable.bCalllogChange = true;
		if (GlobalVariable.bForeground)
		{
			new Thread()
			{
				public void run()
				{
					SaveCallApplication.loadCallLog();
				}
			}.start();
		}
	}

}

/*
 * Watches for content changes and, at most once every 40 seconds, rescans contacts and user info
 * on a new background thread.
 */
package com.galriria.service;

import android.database.ContentObserver;
import android.os.Handler;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ZLTContactUtil;

public class ContactContentObserver extends ContentObserver
{
	long lastTime = 0;
	public ContactContentObserver(Handler handler) {
		super(handler);
	}
	
	
	public void onChange(boolean selfChange) 
	{
		super.onChange(selfChange);
		LogUtil.i("调用OnChange");
		long curTime = System.currentTimeMillis();
		// Calls within 40000 ms of the last accepted one are dropped and do not move lastTime. For
		// example, calls at 0 s, 10 s and 45 s run only at 0 s and 45 s; the very first call
		// always passes because lastTime starts at 0.
		if(curTime - lastTime < 40000)
		{
			LogUtil.e("重复调用了onChange，被忽略");
			return;
		}
		lastTime = curTime;
		LogUtil.writeLog("ContactContentObserver onChange:"+selfChange);
		//检查通讯录是否有新增
		new Thread()
		{
			public void run()
			{
				ZLTContactUtil.getContactAndUserInfo(false);	
			}
		}.start();
	}

}

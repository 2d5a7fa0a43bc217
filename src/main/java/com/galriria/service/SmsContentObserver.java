package com.galriria.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.galriria.common.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store while a verification code is awaited: the newest inbox message that carries
 * a code (a run of 4 to 6 digits) is handed to the handler as message 0 with the code as obj.
 */
public class SmsContentObserver extends ContentObserver
{
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
	private Context context;
	private Handler handler;

	public SmsContentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst())
			{
				Matcher matcher = CODE.matcher(cursor.getString(0));
				if (matcher.find())
				{
					handler.obtainMessage(0, matcher.group()).sendToTarget();
				}
			}
		}
		catch (Exception e)
		{
			LogUtil.e("SmsContentObserver:" + e.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

}

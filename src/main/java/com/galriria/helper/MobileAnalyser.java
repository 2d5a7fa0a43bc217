package com.galriria.helper;

import android.content.Context;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;

import com.galriria.common.utils.LogUtil;
import com.galriria.rmi.GetMobileResult;
import com.galriria.rmi.GetMobileScheme;
import com.galriria.rmi.bean.GetMobileSchemeResp;

/**
 * Handler message 3 means the number was found, and 2 means it failed.
 */
public class MobileAnalyser {

	private static String TAG = "MobileAnalyser";

	public static Handler handler;

	private Context context;

	public MobileAnalyser(Context context) {
		this.context = context;
	}

	public boolean doGetMobileBySMS() {
		boolean result = false;
		GetMobileScheme remoter = new GetMobileScheme(context);
		if (remoter.dosubmit() && remoter.getSchemeReq() != null
				&& doAnalyse(remoter.getSchemeReq())) {
			if (handler != null) {
				handler.sendEmptyMessage(3);
				// Returns true only when the lookup succeeds and a handler is set.
				result = true;
			}
		} else {
			if (handler != null)
				handler.sendEmptyMessage(2);
		}
		return result;
	}

	public void doDirectGetMobile() {
		LogUtil.i("准备请求http，获取发送短信的手机号");
		if (queryMobileNumber()) {
			LogUtil.i("查询号码成功，获取到本机号码");
			if (handler != null) {
				handler.sendEmptyMessage(3);
			}
		} else {
			if (handler != null) {
				handler.sendEmptyMessage(2);
			}
		}
		// Set on success and on failure alike.
		GlobalVariable.iGetMobilefinished = true;
	}

	public boolean queryMobileNumber() {
		boolean result = false;
		GetMobileResult mobileResult = new GetMobileResult(context);
		// Up to 4 tries with a 5 s sleep after each failure, the last one included, so about 20 s
		// at worst. An exception stops retrying at once.
		for (int i = 0; i < 4; i++) {
			try {
				LogUtil.i("请求一次");
				if (mobileResult.dosubmit()) {
					result = true;
					break;
				}
			} catch (Exception e) {
				break;
			}
			try {
				LogUtil.i("进入休眠");
				Thread.sleep(5000);
				LogUtil.i("休眠完成");
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return result;
	}

	public boolean doAnalyse(GetMobileSchemeResp data) {
		SmsManager smsManager = SmsManager.getDefault();
		try {
			// The SMS is sent only in release builds. Otherwise this goes straight to polling.
			if (GlobalVariable.RELEASE)
				smsManager.sendTextMessage(data.number, null, data.content,
						null, null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
		boolean queryMobileNumber = queryMobileNumber();
		LogUtil.i("doAnalyse:"+queryMobileNumber);
		return queryMobileNumber;
	}
}

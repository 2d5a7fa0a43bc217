package com.galriria.alipay;

import android.content.Context;

import com.alipay.android.app.SecurePayService;

/**
 * 检测支付宝安全支付服务是否可用
 */
public class MobileSecurePayHelper {

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * @return 支付宝安全支付服务存在时返回true
	 */
	public boolean detectMobile_sp() {
		return SecurePayService.isInstalled(mContext);
	}
}

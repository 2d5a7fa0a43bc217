/*
 * Stand-in for the WeChat SDK: the app's handle on WeChat (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * The API level of the installed WeChat, 0 or less when none is installed.
	 */
	int getWXAppSupportAPI();

	/**
	 * Hands a request to WeChat; false when WeChat did not take it.
	 */
	boolean sendReq(BaseReq req);
}

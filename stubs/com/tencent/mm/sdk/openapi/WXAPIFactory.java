/*
 * Stand-in for the WeChat SDK: makes the app's handle on a stand-in WeChat. That WeChat takes
 * shares, timeline ones too, and shows them in WeChatActivity (declared in the manifest); it never
 * pays, so a payment request is not taken (sendReq answers false). It signs nobody in.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	/** The API level the stand-in WeChat reports: above 0x22000001, the least these callers pay with. */
	static final int SUPPORTED_API = 0x22000002;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return SUPPORTED_API;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req share = (SendMessageToWX.Req) req;
					Intent intent = new Intent(context, WeChatActivity.class);
					intent.putExtra(WeChatActivity.EXTRA_SCENE, share.scene);
					intent.putExtra(WeChatActivity.EXTRA_TEXT, share.message.mediaObject.text);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				}
				return false;
			}
		};
	}
}

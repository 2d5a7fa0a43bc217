/*
 * Stand-in for the WeChat SDK: a request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** The caller's own id for this request. */
	public String transaction;
}

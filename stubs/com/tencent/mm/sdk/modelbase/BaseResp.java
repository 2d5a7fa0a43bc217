/*
 * Stand-in for the WeChat SDK: WeChat's answer to a request (nothing of it is read).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}

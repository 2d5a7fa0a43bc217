/*
 * Stand-in for the Tencent push (XG) SDK: the result of registering (nothing of it is read).
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}

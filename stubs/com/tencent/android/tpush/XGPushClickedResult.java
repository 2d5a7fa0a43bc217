/*
 * Stand-in for the Tencent push (XG) SDK: a notification the user clicked (nothing of it is read).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}

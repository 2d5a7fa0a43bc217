/*
 * Stand-in for the Tencent push (XG) SDK: a notification that was shown, with its custom content.
 * The stand-in shows no notifications, so none is ever made.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {

	public String getCustomContent() {
		return null;
	}
}

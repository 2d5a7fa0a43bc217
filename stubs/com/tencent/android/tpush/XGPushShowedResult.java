/*
 * Stand-in for the Tencent push (XG) SDK: a notification that was shown, with its custom content.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {

	private final String customContent;

	public XGPushShowedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}

/*
 * Stand-in for the Tencent push (XG) SDK: a text (pass-through) message.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final String content;

	public XGPushTextMessage(String content) {
		this.content = content == null ? "" : content;
	}

	public String getContent() {
		return content;
	}
}

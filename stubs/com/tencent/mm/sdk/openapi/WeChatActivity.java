/*
 * Stand-in for the WeChat app: the screen a share opens. It shows the shared text and where it
 * goes (a chat or the timeline), and sends it nowhere. Declared in the manifest.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WeChatActivity extends Activity {

	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_SCENE = "scene";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int scene = getIntent().getIntExtra(EXTRA_SCENE, SendMessageToWX.Req.WXSceneSession);
		String text = getIntent().getStringExtra(EXTRA_TEXT);
		TextView view = new TextView(this);
		view.setText((scene == SendMessageToWX.Req.WXSceneTimeline ? "朋友圈" : "微信好友") + "\n" + (text == null ? "" : text));
		setContentView(view);
	}
}

package com.galriria.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galriria.common.utils.StringUtil;

import hk.com.misalin.R;

/**
 * The app's message box: a title, a message and one OK button that closes it. An empty title
 * leaves the layout's default title text in place. Callers react to the close through
 * setOnDismissListener.
 */
public class MessageDialog extends Dialog {
	String title;
	String message;

	public MessageDialog(Context context, String message, String title) {
		super(context, R.style.diyDialog);
		this.title = title;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message_box);
		if (StringUtil.isNotEmpty(title)) {
			((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
		}
		((TextView) findViewById(R.id.tv_dialog_content)).setText(message);

		// The OK button only closes the dialog; what follows is up to the dismiss listener.
		Button okBtn = (Button) findViewById(R.id.btn_dialog_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// A touch on the dimmed area around the box closes it as well, as in ChooseDialog.
		findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MessageDialog.this.dismiss();
				return false;
			}
		});
	}
}

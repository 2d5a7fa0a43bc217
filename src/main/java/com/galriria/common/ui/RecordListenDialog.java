/*
 * Shows a recorded voice clip in a dialog with a play/stop toggle, a left button that discards the
 * recording and a right button that sends it. The constructor only stores the title, duration text
 * and file path, and onCreate binds them to the layout. The playing flag is shared by the toggle
 * handler and the playback completion callback, so the button icon stays in step with MediaHelper
 * playback. Sending stops playback and then forwards the click to the listener given through
 * setSendListener.
 */
package com.galriria.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galriria.common.utils.FileUtil;
import com.galriria.helper.MediaHelper;

import hk.com.misalin.R;

public class RecordListenDialog extends Dialog {

	View.OnClickListener sendListener;

	Button btn_voice_listen;

	private String time;
	private String title;
	private String filePath;
	/**
	 * True from a tap that starts playback until a stop tap or the completion callback, and
	 * decides whether the next tap stops or starts.
	 */
	boolean playing = false;

	public RecordListenDialog(Context context, String time, String title, String filePath) {
		super(context, R.style.diyDialog);
		this.time = time;
		this.title = title;
		this.filePath = filePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_record_voice);

		TextView tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_dialog_title.setText(title);
		btn_voice_listen = (Button) findViewById(R.id.btn_voice_listen);
		btn_voice_listen.setText(time);
		btn_voice_listen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (playing) {
					btn_voice_listen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_play, 0, 0, 0);
					MediaHelper.getInstance().stopPlay();
					playing = false;
				} else {
					playing = true;
					btn_voice_listen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_stop, 0, 0, 0);

					MediaHelper.getInstance().playMedia(filePath, new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Resetting here makes the next tap start playback again instead of
							// calling stopPlay on a clip that has already finished.
							playing = false;
							btn_voice_listen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_play, 0, 0, 0);

						}
					});
				}

			}
		});
		findViewById(R.id.btn_choose_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The dialog is dismissed first, then filePath is passed to FileUtil.deleteFile.
				FileUtil.deleteFile(filePath);
			}
		});

		findViewById(R.id.btn_choose_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				MediaHelper.getInstance().stopPlay();
				// The send listener is optional; without one, the right button only closes the
				// dialog and stops playback.
				if (sendListener != null) {
					sendListener.onClick(v);
				}
			}
		});
	}

	public void setSendListener(View.OnClickListener sl) {
		this.sendListener = sl;
	}

}

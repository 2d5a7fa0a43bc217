package com.galriria.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;

import hk.com.misalin.R;

/**
 * Two-button confirm dialog. Title, message, button texts, listeners and gravity are read only in
 * onCreate, so set them before the dialog is first shown.
 */
public class ChooseDialog extends Dialog{
	String title;
	String message;
	String leftBtnText;
	View.OnClickListener leftBtnListener;
	String rightBtnText;
	View.OnClickListener rightBtnListener;
	int gravity = Gravity.CENTER;
	public ChooseDialog(Context context,String message,String title) {
		super(context, R.style.diyDialog);
		this.title = title;
		this.message = message;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose);
		// An empty title leaves the layout's default title text in place.
		if(StringUtil.isNotEmpty(title)){
			((TextView)findViewById(R.id.tv_dialog_title)).setText(title);
		}
		TextView vtContent = ((TextView)findViewById(R.id.tv_dialog_content));
		vtContent.setText(message);
		vtContent.setGravity(gravity);
		
		Button leftBtn = ((Button)findViewById(R.id.btn_choose_left));
		if(StringUtil.isNotEmpty(leftBtnText)){
			leftBtn.setText(leftBtnText);
		}
		leftBtn.setOnClickListener(leftBtnListener);
		
		// Each button dismisses first and then calls the caller's listener. A null listener just
		// closes the dialog.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (leftBtnListener != null) {
					leftBtnListener.onClick(v);
				}
			}
		});
		
		Button rightBtn = ((Button)findViewById(R.id.btn_choose_right));
		if(StringUtil.isNotEmpty(rightBtnText)){
			rightBtn.setText(rightBtnText);
		}
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				LogUtil.writeLog("关闭对话框");
				if (rightBtnListener != null) {
					rightBtnListener.onClick(v);
				}
			}
		});
		
		// Any touch on linear_outside dismisses the dialog. Returning false lets the event carry
		// on to child views.
		findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.writeLog("touch outside ");
				ChooseDialog.this.dismiss();
				return false;
			}
		});
	}
	
	public void setLeftButton(String text,View.OnClickListener listener){
		this.leftBtnText = text;
		this.leftBtnListener = listener;
	}
	
	public void setRightButton(String text,View.OnClickListener listener){
		this.rightBtnText = text;
		this.rightBtnListener = listener;
	}
	
	public void setGravity(int gravity){
		this.gravity = gravity;
	}
}

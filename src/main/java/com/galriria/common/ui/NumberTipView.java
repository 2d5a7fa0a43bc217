package com.galriria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galriria.common.utils.Tools;

/**
 * Orange unread-count badge drawn flush against the view's top-right corner.
 */
public class NumberTipView extends View{

	int number = 0;
	Paint paint;
	int margin;//文字与边框的间距
	public NumberTipView(Context context) {
		super(context);
		init(context);
	}
	
	public NumberTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public NumberTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(Tools.convertSP2PX(context, 12));
		margin = Tools.convertDIP2PX(context, 5);
	}
	
	//显示多少个未读,没有就传0
	public void showNumberTip(int number){
		this.number = number;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(number>0){
			// For 1 to 9, the circle's diameter equals the font line height.
			if(number<10){
				Paint.FontMetrics fm = paint.getFontMetrics();
				float radius = (fm.bottom - fm.top)/ 2;
				RectF rectf = new RectF();
				rectf.left = getWidth()-radius*2;
				rectf.top = 0;
				rectf.right = getWidth();
				rectf.bottom = radius*2;
				paint.setColor(0xFFFF6600);
				canvas.drawCircle(rectf.centerX(), rectf.centerY(), radius, paint);
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(String.valueOf(number), rectf.centerX(), rectf.centerY()-(fm.ascent+fm.descent)/2, paint);
			}else{
				String numText;
				if(number>99){
					numText = "99+";
				}else{
					numText = String.valueOf(number);
				}
				// The width is always measured from "99+", so every count from 10 up gets the same
				// pill size.
				float txtwidth = paint.measureText("99+");
				Paint.FontMetrics fm = paint.getFontMetrics();
				RectF rectf = new RectF();
				rectf.left = getWidth()-txtwidth-margin;
				rectf.top = 0;
				rectf.right = getWidth();
				// Pill height is the line height plus 5 dp, with round ends from a radius of half
				// the height.
				rectf.bottom = rectf.top + (fm.bottom - fm.top)+margin;
				paint.setColor(0xFFFF6600);
				canvas.drawRoundRect(rectf, rectf.height()/2, rectf.height()/2, paint);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(Color.WHITE);
				canvas.drawText(numText, rectf.centerX(), rectf.centerY()-(fm.ascent+fm.descent)/2, paint);
			}
		}
	}
	
	
}

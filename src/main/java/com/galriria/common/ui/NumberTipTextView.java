package com.galriria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galriria.common.utils.Tools;

/**
 * TextView with an unread-count badge in its top-right corner, inset 10 dp from both edges.
 */
public class NumberTipTextView extends TextView{

	int number = 0;
	Paint paint;
	Context context;
	int margin;//文字与边框的间距
	public NumberTipTextView(Context context) {
		super(context);
		init(context);
	}
	
	public NumberTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public NumberTipTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		this.context = context;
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
	
	private int getMargin(){
		return Tools.convertDIP2PX(context, 10);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(number>0){
			// For 1 to 9, a red circle is drawn whose diameter equals the font line height.
			if(number<10){
				Paint.FontMetrics fm = paint.getFontMetrics();
				float radius = (fm.bottom - fm.top)/ 2;
				RectF rectf = new RectF();			
				rectf.left = getWidth()-radius*2-getMargin();
				rectf.top = getMargin();
				rectf.right = getWidth()-getMargin();
				rectf.bottom = radius*2+getMargin();
				paint.setColor(Color.RED);
				canvas.drawCircle(rectf.centerX(), rectf.centerY(), radius, paint);
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(String.valueOf(number), rectf.centerX(), rectf.centerY()-(fm.ascent+fm.descent)/2, paint);
			}else{
				String numText;
				// Counts above 99 are capped to the text "99+".
				if(number>99){
					numText = "99+";
				}else{
					numText = String.valueOf(number);
				}
				// The width is always measured from "99+", so 10 and "99+" produce the same pill
				// size.
				float txtwidth = paint.measureText("99+");
				Paint.FontMetrics fm = paint.getFontMetrics();
				RectF rectf = new RectF();
				rectf.left = getWidth()-txtwidth-margin-getMargin();
				rectf.top = getMargin();
				rectf.right = getWidth()-getMargin();
				// Pill height is the line height plus 5 dp and 10 dp of padding.
				rectf.bottom = rectf.top + (fm.bottom - fm.top)+margin+getMargin();
				paint.setColor(Color.RED);
				// A corner radius of half the height makes the pill ends fully round.
				canvas.drawRoundRect(rectf, rectf.height()/2, rectf.height()/2, paint);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(Color.WHITE);
				canvas.drawText(numText, rectf.centerX(), rectf.centerY()-(fm.ascent+fm.descent)/2, paint);
			}
		}
	}
}

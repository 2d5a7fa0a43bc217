package com.galriria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.galriria.common.utils.StringUtil;

import java.text.DecimalFormat;

/**
 * ProgressBar that draws its percentage as white centred text on top of the bar.
 */
public class DownloadProgressBar extends ProgressBar {
	private Paint mPaint;// 画笔  
	private String text;// 进度文字说明  
	float textSize;
	Paint.FontMetrics mFontMetrics;
	public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initText(context);
	}
 
    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText(context);
    }
 
    public DownloadProgressBar(Context context) {
        super(context);
        initText(context);
    }
    
    private void initText(Context context){
    	 mPaint = new Paint();  
         mPaint.setColor(Color.WHITE);
         mPaint.setTextAlign(Paint.Align.CENTER);
         mPaint.setAntiAlias(true);
         mFontMetrics = mPaint.getFontMetrics();
         text = "0.00%";
    }
    
    /**
     * 设置下载进度
     * @param progress
     */
    public void setDownloadProgress(double progress){
    	// The text keeps two decimals while the bar gets the truncated int. For example, 42.567
    	// shows "42.57%" and sets progress 42.
    	DecimalFormat df = new DecimalFormat("###0.00");
    	text = df.format(progress)+"%";
    	super.setProgress((int)progress);
    }
    
    
 
	@Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 有进度文字时才绘制
        if (StringUtil.isNotEmpty(text)) {
        	// Text size is set on the first draw, once the height is known: height / 6. A 60 px
        	// bar gets 10 px text.
        	if(textSize<=1){
        		textSize = getHeight()*1f/3/2;
        		mPaint.setTextSize(textSize);
        	}
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically.
            canvas.drawText(text, getWidth() / 2,
                    getHeight() / 2 - (mFontMetrics.ascent + mFontMetrics.descent)/2,
                    mPaint);
        }
    }
}

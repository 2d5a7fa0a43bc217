/*
 * Runs a numeric countdown inside a TextView's text and applies character styles to TextView text.
 * countdownText stores the target view and listener in static fields and starts a thread that
 * posts one message per number from startNumber down to endNumber. The Handler puts each number in
 * place of the placeholder and sets the text, and after the last step it calls the listener.
 * Because the target, listener and cancel flag are static, only one view and one listener are held
 * at a time. The style helpers copy the view's text into a SpannableStringBuilder, add spans over
 * a range and set it back.
 */
package com.galriria.common.utils;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

public class UITools {
	private static final int WHAT_DOWNCOUNT = 0;
	private static final int WHAT_DOWNCOUNT_FINISH = 1;
	private static TextView textview;
	private static DowncountListener downcountListener;
	private static boolean cancel = false;
	/**
	 * Built with no Looper argument, so it is bound to the looper of the thread that first loads
	 * UITools; text updates from the countdown thread reach the view through it.
	 */
	private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //处理消息
            switch(msg.what) {
            	case WHAT_DOWNCOUNT:
            		// Once cancel is set, text updates stop until the next countdown starts and
            		// resets it.
            		if ((textview != null) && (msg.getData() != null) && (!cancel)) {
            			Bundle bundle = msg.getData();
            			String fullText = bundle.getString("fullText");
            			String replaceNumber = bundle.getString("replaceNumber");
            			String number = bundle.getString("number");
            			// Every occurrence of the placeholder is replaced; for fullText "Resend in
            			// N s", replaceNumber "N" and number 7 the view shows "Resend in 7 s".
            			textview.setText(fullText.replace(replaceNumber, number));
            		}
            		break; 
            	// Only text updates check cancel, so the listener is still called after
            	// clearAllTextCountdown once a thread finishes.
            	case WHAT_DOWNCOUNT_FINISH:
            		if (downcountListener != null) {
            			downcountListener.finishDowncount();
            		}
            		break; 
            }
        }
    };
	
	/**
	 * 在页面呈现一个文本的倒计时,完成后会通过downcountListener.finishDowncount回调下本方法完成的消息
	 * @param view 需要倒计时的控件,只能传TextView或者Button
	 * @param fullText 需要倒计时的文本全称,必须包含replaceNumber
	 * @param replaceNumber 需要被倒计时数字替换掉的文本
	 * @param startNumber 倒计时的起始数值
	 * @param endNumber 倒计时的终点数值
	 * @param sleepTime 每一次倒计时的间隔时间
	 * @param downcountListener 倒计时完成后的回调函数
	 * @throws Exception view参数如果不是TextView会抛出异常
	 */
	public static void countdownText(final View view, final String fullText, final String replaceNumber, final int startNumber, final int endNumber, final long sleepTime, final DowncountListener downcountListener) throws Exception {
		// A Button passes this check because it is a subclass of TextView.
		if (view instanceof TextView) {
			textview = (TextView)view;
			UITools.downcountListener = downcountListener;
			// Resetting cancel re-enables text updates for every message still being posted,
			// including those from a countdown thread started earlier.
			cancel = false;
		}
		else {
			throw new Exception("传入的值只能是TextView或者Button");
		}
		new Thread() {
			public void run() {
				// Inclusive range: start 5 and end 0 post 5, 4, 3, 2, 1, 0, six updates, with a
				// sleep after each, the last included. If startNumber is below endNumber no update
				// is posted and the finish message is sent at once.
				for (int i=startNumber;i>=endNumber;i--) {
					Message msg = new Message();
		    		Bundle data = new Bundle();
		    		data.putString("replaceNumber",replaceNumber);
		    		data.putString("fullText",fullText);
		    		data.putString("number",i+"");
		    		msg.setData(data);
		    		msg.what = WHAT_DOWNCOUNT;
					handler.sendMessage(msg);
					try {
						sleep(sleepTime);
					} catch (InterruptedException e) {
						// An interrupted sleep is logged and the loop moves on to the next number.
						e.printStackTrace();
						LogUtil.e("休眠异常");
					}
				}
				handler.sendEmptyMessage(WHAT_DOWNCOUNT_FINISH);
			}
		}.start();
	}
	
	/**
	 * 倒计时:把一个view中的一段文本通过倒计时的方式变成新的文本
	 * @param view 需要倒计时的控件,只能传TextView或者Button
	 * @param fullText 需要倒计时的文本全称,必须包含replaceNumber
	 * @param replaceNumber 需要被倒计时数字替换掉的文本
	 * @param startNumber 倒计时的起始数值
	 * @param downcountListener 倒计时完成后的回调函数
	 * @throws Exception 
	 */
	public static void countdownTextToZero(final View view, final String fullText, final String replaceNumber, final int startNumber, final DowncountListener downcountListener) throws Exception {
		// Counts down to zero in steps of 1000 milliseconds.
		countdownText(view, fullText, replaceNumber, startNumber, 0, 1000, downcountListener);
	}
	
	/**
	 * 清除所有正在进行的文本倒计时
	 */
	public static void clearAllTextCountdown() {
		// Stops only the text updates; running threads keep sleeping and still post their finish
		// message.
		cancel = true;
	}
	
	/**
	 * 把字体的下滑线和斜体字同时设置
	 * @param start 需要处理的字符串起始位置
	 * @param end 需要处理的字符串的结束为止 注意:只能到该位置的前一个字符,就是不包含这个字符
	 * @param rgb 颜色代码
	 * @param tv 操作的对象
	 */
	public static void setItalicTextAndUnderLine(int start,int end,int rgb,TextView tv) {
    	setTextStyle(start, end, true, tv, rgb, true,null);
	}
	
	/**
	 * 把字体的下滑线和斜体字同时设置
	 * @param needChangeText  需要添加样式的文本字符
	 * @param rgb 颜色代码
	 * @param tv 操作的对象
	 */
	public static void setItalicTextAndUnderLine(String needChangeText,int rgb,TextView tv) {
		String allText = tv.getText().toString();
		// Only the first occurrence is styled. If needChangeText is absent, start is -1, and
		// setSpan throws for a negative start.
		int start = allText.indexOf(needChangeText);
		int end = start + needChangeText.length();
		setItalicTextAndUnderLine(start, end, rgb, tv);
	}
	
	/**
	 * 设置文本的样式
	 * @param start
	 * @param end
	 * @param isNeedUnderLine
	 * @param tv
	 * @param textColor
	 * @param isNeedItalic
	 */
	public static void setTextStyle(int start,int end,boolean isNeedUnderLine,TextView tv,Integer textColor,boolean isNeedItalic,Integer bgColor) {
		// Building from tv.getText() keeps any spans already on the text, so styles from earlier
		// calls remain.
		SpannableStringBuilder span = new SpannableStringBuilder(tv.getText());
		if (isNeedUnderLine) {
			CharacterStyle cs = new UnderlineSpan();
	    	span.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (textColor != null) {//设置字体颜色
			ForegroundColorSpan cs = new ForegroundColorSpan(textColor);
			span.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (isNeedItalic) {//设置斜体
			CharacterStyle cs = new StyleSpan(Typeface.ITALIC);
	    	span.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (bgColor != null) {
			CharacterStyle cs = new BackgroundColorSpan(bgColor);
	    	span.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(span);
	}
	
	/**
	 * 改变文本的特定文字的颜色
	 * @param tv
	 * @param needChangColorText
	 * @param newText 改完后的文本
	 * @param textColor 字体的颜色
	 */
	public static void changeTextColor(TextView tv,String needChangColorText,String newText,Integer textColor) {
		String allText = tv.getText().toString();
		// Every occurrence is replaced, but only the first occurrence of newText in the result is
		// colored: "a b a" with "a" replaced by "X" becomes "X b X", colored from 0 to 1.
		// Rebuilding from a plain String drops spans already on the text.
		allText = allText.replace(needChangColorText, newText);
		SpannableStringBuilder span = new SpannableStringBuilder(allText);
		int start = allText.indexOf(newText);
		int end = start + newText.length();
		if (textColor != null) {//设置字体颜色
			ForegroundColorSpan cs = new ForegroundColorSpan(textColor);
			span.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(span);
	}

	public interface DowncountListener {
		public void finishDowncount();
	}
}

/*
 * Draws a badge in the top-right corner of a radio button, either an orange bubble holding a count
 * or a plain orange dot. showNumberTip and showCommonTip only set state, and onDraw paints the
 * badge over the normal button. A count above zero takes priority over the dot.
 */
package com.galriria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.galriria.common.utils.Tools;

public class TipRadioButton extends RadioButton {
	Paint paint;

	int margin;

	int number = 0;
	boolean commonTip = false;

	public TipRadioButton(Context context) {
		super(context);
		init(context);
	}

	public TipRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TipRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(Tools.convertSP2PX(context, 12));
		margin = Tools.convertDIP2PX(context, 5);
	}

	/**
	 * 显示数字样式的提示信息
	 *
	 * @param number 显示的数字值，如果为0则不显示
	 */
	public void showNumberTip(int number) {
		this.number = number;
		// Redraws at once; showCommonTip does not invalidate, so its dot appears on the next
		// redraw.
		postInvalidate();
	}

	public void showCommonTip(boolean show) {
		this.commonTip = show;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (number > 0 || commonTip == true) {
			if (number > 0) {
				if (number < 10) {
					FontMetrics fm = paint.getFontMetrics();
					// A single digit sits in a circle whose diameter equals the font's full line
					// height, right-aligned margin pixels from the edge.
					float rd = (fm.bottom - fm.top) / 2.0f;
					RectF rectf = new RectF();
					rectf.left = getWidth() - (margin + rd) * 2.0f;
					rectf.top = margin;
					rectf.right = getWidth() - margin;
					rectf.bottom = margin + rd * 2.0f;
					paint.setColor(0xFFFF6600);
					canvas.drawCircle(rectf.centerX(), rectf.centerY(), rd, paint);
					paint.setColor(Color.WHITE);
					paint.setTextAlign(Align.CENTER);
					// Because ascent is negative, subtracting (ascent + descent) / 2 from the
					// centre puts the baseline where the glyphs look vertically centred.
					canvas.drawText(String.valueOf(number), rectf.centerX(), rectf.centerY()
							- ((fm.ascent + fm.descent) / 2.0f), paint);
				} else {
					String numText;
					// Counts above 99 show "99+", so 150 shows "99+" while 42 shows "42".
					if (number > 99)
						numText = "99+";
					else
						numText = String.valueOf(number);
					// The width is always measured from "99+", so the pill has one fixed width for
					// every count from 10 up.
					float txtwidth = paint.measureText("99+");
					FontMetrics fm = paint.getFontMetrics();
					RectF rectf = new RectF();
					rectf.left = getWidth() - txtwidth - margin * 2;
					rectf.top = margin;
					rectf.right = getWidth() - margin;
					rectf.bottom = rectf.top + (fm.bottom - fm.top) + margin;
					paint.setColor(0xFFFF6600);
					// A corner radius of half the height gives the pill fully rounded ends.
					canvas.drawRoundRect(rectf, rectf.height() / 2, rectf.height() / 2, paint);
					paint.setTextAlign(Align.CENTER);
					paint.setColor(Color.WHITE);
					canvas.drawText(numText, rectf.centerX(), rectf.centerY()
							- ((fm.ascent + fm.descent) / 2.0f), paint);
				}
			} else {
				paint.setColor(Color.parseColor("#ffff6600"));
				// The dot is centred at (width minus 3 margins, 2 margins) with a radius of one
				// margin.
				canvas.drawCircle(getWidth() - (float) margin * 3, margin * 2, margin, paint);
			}
		}

	}
}

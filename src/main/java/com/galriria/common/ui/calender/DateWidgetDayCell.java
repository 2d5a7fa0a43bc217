/*
 * Draws one day cell of a calendar grid: the day number centred in the cell and a sign-in label
 * drawn in orange below and to the left of it. Each setter stores its value and requests a redraw,
 * and setData resets the shown text to the day number. On every draw the background is chosen from
 * the today flag and the cell's grid position: bWeekCall with index 1 or 7 marks the top corners,
 * and bEndDayCall with index 1 or 7 marks the bottom corners. The size is fixed at construction
 * through LinearLayout parameters.
 */
package com.galriria.common.ui.calender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.GlobalVariable;

import hk.com.misalin.R;

public class DateWidgetDayCell extends View {
    public static int ANIM_ALPHA_DURATION = 100;
    /**
     * In dip, converted to pixels in drawDayNumber.
     */
    private static final float fTextSize = 15;
    private static final int yDayMargin = 1;
    /**
     * xSignInMargin is applied as raw pixels, while ySignInMargin is converted from dip before
     * use.
     */
    private static final int xSignInMargin = 10;
    private static final int ySignInMargin = 20;

    private int iDateYear = 0;
    private int iDateMonth = 0;
    private int iDateDay = 0;
    private Context context;

    private Boolean bWeekCall = false;
    private int iWeekCellIndex = 0;
    private int iDayCellIndex = 0;

    private Paint pt = new Paint();

    private RectF rect = new RectF();

    private String sDate = "";
    private String sSignIn = "";
    private boolean bSelected = false;
    private boolean bToday = false;

    private boolean bEndDayCall = false;

    /**
     * bDayCall is stored as bEndDayCall and, with iDayCellIndex, selects the bottom-corner
     * backgrounds.
     */
    public DateWidgetDayCell(Context context, int iWidth, int iHeight, Boolean bWeekCall, Boolean bDayCall, int iWeekCellIndex, int iDayCellIndex) {
        super(context);
        this.context = context;
        this.iWeekCellIndex = iWeekCellIndex;
        this.iDayCellIndex = iDayCellIndex;
        this.bWeekCall = bWeekCall;
        this.bEndDayCall = bDayCall;

        setFocusable(true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iWidth, iHeight);
        setLayoutParams(params);
    }

    public void setsDate(String s) {
        sDate = s;
        invalidate();
    }

    public void setsSignIn(String sSignIn) {
        this.sSignIn = sSignIn;
        invalidate();
    }

    public boolean getSelected() {
        return bSelected;
    }

    public void setSelected(boolean bNewSelected) {
        // Redraws only when the value really changes.
        if (bSelected != bNewSelected) {
            bSelected = bNewSelected;
            invalidate();
        }
    }

    public void setData(int iYear, int iMonth, int iDay, boolean bToday, int iWDay, String sSignIn) {
        iDateYear = iYear;
        iDateMonth = iMonth;
        iDateDay = iDay;
        // Overwrites any text set earlier through setsDate with the day number, e.g. day 5 gives
        // "5".
        sDate = Integer.toString(iDateDay);
        this.bToday = bToday;
        this.sSignIn = sSignIn;
        invalidate();
    }

    private int getTextHeight() {
        // ascent is negative, so this is the full height from top of glyphs to bottom of
        // descenders.
        return (int) ((-pt.ascent() + pt.descent()));
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        rect.set(0, 0, getWidth(), getHeight());
        // Shrinks the drawing rect by 1 pixel on each side, so a 100-pixel-wide view gives a rect
        // from 1 to 99.
        rect.inset(1.0f, 1.0f);

        drawDayView(canvas, false);
        drawDayNumber(canvas, false);
    }

    private void drawDayView(Canvas canvas, boolean mini) {
        // The today background is used only when the cell shows text, so a blank cell is never
        // marked as today.
        if (bToday && StringUtil.isNotEmpty(sDate)) {
            this.setBackgroundResource(R.drawable.calender_item_today_bg);
        } else {
            this.setBackgroundResource(R.drawable.calender_item_bg);
        }
        // Later checks replace the background set before them, so a corner cell keeps its corner
        // drawable even when it is today.
        if (bWeekCall && iWeekCellIndex == 1) {
            this.setBackgroundResource(R.drawable.calender_item_left_top_bg);
        }
        if (bWeekCall && iWeekCellIndex == 7) {
            this.setBackgroundResource(R.drawable.calender_item_right_top_bg);
        }
        if (bEndDayCall && iDayCellIndex == 1) {
            this.setBackgroundResource(R.drawable.calender_item_left_bottom_bg);
            // On medium-density screens the bottom-left and bottom-right drawables are swapped.
            if (GlobalVariable.densityDPI == DisplayMetrics.DENSITY_MEDIUM) {
                this.setBackgroundResource(R.drawable.calender_item_right_bottom_bg);
            }
        }
        if (bEndDayCall && iDayCellIndex == 7) {
            this.setBackgroundResource(R.drawable.calender_item_right_bottom_bg);
            if (GlobalVariable.densityDPI == DisplayMetrics.DENSITY_MEDIUM) {
                this.setBackgroundResource(R.drawable.calender_item_left_bottom_bg);
            }
        }
    }

    public void drawDayNumber(Canvas canvas, boolean mini) {
        pt.setTypeface(null);
        pt.setAntiAlias(true);
        pt.setShader(null);
        pt.setFakeBoldText(true);
        pt.setTextSize(Tools.convertDIP2PX(context, fTextSize));
        pt.setUnderlineText(false);
        int iTextPosX = (int) rect.right - (int) pt.measureText(sDate);
        int iTextPosY = (int) rect.bottom + (int) (-pt.ascent()) - getTextHeight();
        // Center text in available rect
        iTextPosX -= ((int) rect.width() >> 1) - ((int) pt.measureText(sDate) >> 1);
        // Since getTextHeight is -ascent + descent, the baseline becomes bottom - descent -
        // height/2, i.e. centreY minus descent.
        iTextPosY -= (int) rect.height() >> 1;

        canvas.drawText(sDate, iTextPosX, iTextPosY + yDayMargin, pt);
        // The sign-in text is drawn in orange and the paint is reset to black, so the next day
        // number starts black again.
        pt.setColor(Color.parseColor("#ff4a03"));
        // The sign-in label starts 10 pixels left of the day number and 20 dip below its baseline.
        canvas.drawText(sSignIn, iTextPosX - xSignInMargin, iTextPosY + Tools.convertDIP2PX(context, ySignInMargin), pt);
        pt.setColor(Color.parseColor("#000000"));
    }

    public int getiDateMonth() {
        return iDateMonth;
    }

    public void setiDateMonth(int iDateMonth) {
        this.iDateMonth = iDateMonth;
    }

    public interface OnItemClick {
        void OnClick(DateWidgetDayCell daycell);
    }

}

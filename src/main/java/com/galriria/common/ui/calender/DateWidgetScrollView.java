/*
 * Shows a scrollable month calendar that builds a fixed grid of day cells once and then refills it
 * for whichever month is being viewed, marking today and the days whose sign-in value is 0. The
 * constructor sizes square cells from the screen width and builds the navigation buttons, a
 * weekday header row and six rows of body cells. The grid gets no dates until updateDate runs. The
 * previous, next and current buttons change iMonthViewCurrentMonth and iMonthViewCurrentYear, then
 * either load that month's sign-in map from preferences keyed by getDate() or query it on a worker
 * thread. The handler receives the query result on the UI thread, drops replies for a month no
 * longer shown, redraws and caches the records.
 */
package com.galriria.common.ui.calender;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.helper.ConfigService;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.ViewMonthSign;
import com.galriria.rmi.bean.ViewMonthSignResp;

import hk.com.misalin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DateWidgetScrollView extends ScrollView {
    private Context context;
    private Resources res;
	/**
	 * Holds the 42 body cells (five rows plus the end row) in display order, without the header
	 * cells; updateCalendar walks it in step with calCalendar, one day per cell.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	/**
	 * After updateStartDateForMonth this holds the first date shown in the grid, which can fall in
	 * the previous month or year.
	 */
	private Calendar calStartDate = Calendar.getInstance();// 日历的起始日期
	private Calendar calToday = Calendar.getInstance();// 今天
	/**
	 * Used as a moving cursor: updateCalendar copies calStartDate into it and advances it one day
	 * per cell.
	 */
	private Calendar calCalendar = Calendar.getInstance();// 表示当前显示的月份
	private LinearLayout layContent = null;// 日历主区域LinearLayout
	private int iFirstDayOfWeek = Calendar.SUNDAY;// 日历每行的第一天是星期几
	private int mMonth;// 月份
	private int mYear;// 年份
	/**
	 * Static, so every instance shares one value, and each constructor overwrites it from the
	 * current screen width.
	 */
	private static int iDayCellWidth = 60;// 每一个格子的宽度
	private static int iDayCellHeight = 60;// 每一个格子的高度
	/**
	 * Zero-based like Calendar.MONTH (0 to 11); the navigation methods wrap it at -1 and 12 and
	 * adjust the year.
	 */
	private int iMonthViewCurrentMonth = 0;// 当前视图月
	private int iMonthViewCurrentYear = 0;// 当前视图年
	private Button btnNextMonth;// 下一个月按钮
	private Button btMonth;// 当前月份按钮
	/**
	 * True only while generateCalendarHeader builds its cells, then reset, so each new cell is
	 * told which kind of row it belongs to; bEndDayCall works the same way for the last row.
	 */
	private Boolean bWeekCall = false;// 是否是星期栏显示
	private Boolean bEndDayCall = false;// 是否是末行格子
	private ProgressDialog waitDlg;// 等待进度框
	/**
	 * Keys are day-of-month numbers as unpadded strings, since updateCalendar looks days up with
	 * String.valueOf(iDay); values are parsed as integers.
	 */
	private Map<String, String> SignInInfos = new LinkedHashMap<String, String>();// 签到的情况,value为0的显示为已签
	private ConfigService configService;// 配置文件的读取类

	/**
	 * Replaces the map by reference and does not redraw; the marks appear on the next updateDate.
	 */
	public void setSignInInfos(Map<String, String> signInInfos) {
		SignInInfos = signInInfos;
	}

	public DateWidgetScrollView(Context context) {
		super(context);
		this.context = context;
		res = context.getResources();
		setFillViewport(true);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// 日历的大小根据屏幕的大小来自适应
		iDayCellHeight = (GlobalVariable.screenWidth
				- Tools.convertDIP2PX(context, 40)) / 7;
		// Cells are square: the height computed just above is reused as the width, e.g. a 720 px
		// screen where 40 dp is 80 px gives (720 - 80) / 7 = 91 px after integer division.
		iDayCellWidth = iDayCellHeight;
		// The view starts on today's month, which is why generateTopButtons disables the next
		// button at first.
		iMonthViewCurrentMonth = calToday.get(Calendar.MONTH);
		iMonthViewCurrentYear = calToday.get(Calendar.YEAR);
		// Must run after the cell size and viewed month are set, because building the layout reads
		// both.
		init(context);
	}

	private void init(Context context) {
		configService = ConfigService.getConfigService();
		generateContentView();
	}

	/**
	 * Gives the layout LinearLayout parameters, for children placed inside a LinearLayout.
	 */
	private LinearLayout createLayout(int iOrientation, Context context,
			int width, int height) {
		LinearLayout lay = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		lay.setLayoutParams(layoutParams);
		lay.setOrientation(iOrientation);
		return lay;
	}

	/**
	 * Gives the layout FrameLayout parameters with margins (the right margin is always 0), for a
	 * child placed inside a FrameLayout such as layContent.
	 */
	private LinearLayout createLayout(int iOrientation, Context context,
			int width, int height, int leftMargin, int topMargin,
			int bottomMargin) {
		LinearLayout lay = new LinearLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.setMargins(leftMargin, topMargin, 0, bottomMargin);
		lay.setLayoutParams(layoutParams);
		lay.setOrientation(iOrientation);
		return lay;
	}

	/**
	 * 生成顶部的月份切换按钮
	 * 
	 * @param layTopControls
	 *            放置按钮的布局
	 */
	private void generateTopButtons(LinearLayout layTopControls) {

		// One parameter object is shared by the previous, label and next buttons; the
		// current-month button gets none.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = Tools.convertDIP2PX(context, 15);
		btMonth = new Button(context);
		// Initial label only; updateCenterTextView rewrites it on every updateDate.
		btMonth.setText(String.valueOf(mYear) + "年" + format(mMonth + 1) + "月");
		btMonth.setGravity(Gravity.CENTER);
		btMonth.setTextSize(16);
		btMonth.setBackgroundResource(R.drawable.bg_date_textview);
		btMonth.setLayoutParams(layoutParams);

		Button btnPrevMonth = new Button(context);
		btnPrevMonth
				.setBackgroundResource(R.drawable.calender_prevmouth_button_selector);
		btnPrevMonth.setLayoutParams(layoutParams);

		Button btnCurrentMonth = new Button(context);
		btnCurrentMonth.setText("本月");
		btnCurrentMonth.setTextSize(16);
		btnCurrentMonth
				.setBackgroundResource(R.drawable.calender_currentmonth_button_selector);

		btnNextMonth = new Button(context);
		btnNextMonth
				.setBackgroundResource(R.drawable.calender_nextmouth_button_selector);
		// Forward navigation stops at today's month: the next button is disabled while that month
		// is shown, and the navigation methods repeat this check after every move.
		if (calToday.get(Calendar.MONTH) == iMonthViewCurrentMonth
				&& calToday.get(Calendar.YEAR) == iMonthViewCurrentYear) {
			btnNextMonth.setEnabled(false);
			btnNextMonth.setBackgroundResource(R.drawable.bg_mark_page_grey);
		}
		btnNextMonth.setLayoutParams(layoutParams);

		/* 上一月监听 */
		btnPrevMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setPrevMonthViewItem();
			}

		});

		/* 下一月监听 */
		btnNextMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setNextMonthViewItem();
			}
		});

		btnCurrentMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setCurrentMonthViewItem();
			}
		});

		// Order of addition fixes the left-to-right order: previous, month label, next, current
		// month.
		layTopControls.addView(btnPrevMonth);
		layTopControls.addView(btMonth);
		layTopControls.addView(btnNextMonth);
		layTopControls.addView(btnCurrentMonth);
	}

	/**
	 * 将日历主界面填充到FrameLayout
	 */
	private void generateContentView() {
		{
			// Builds a vertical column with the buttons above a FrameLayout that stacks background
			// images, the cell grid and an outline image; in a FrameLayout later children draw on
			// top.
			LinearLayout mainLayout = createLayout(LinearLayout.VERTICAL,
					context, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			mainLayout.setGravity(Gravity.CENTER);
			int top=Tools.convertDIP2PX(context, 20);
			int bottom=Tools.convertDIP2PX(context,40);
			mainLayout.setPadding(0, top,0,bottom);
			mainLayout.setBackgroundColor(Color.WHITE);
			addView(mainLayout);
			LinearLayout layTopControls = createLayout(LinearLayout.HORIZONTAL,
					context, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			int ImageTop=Tools.convertDIP2PX(context,6);
			int leftwidth=Tools.convertDIP2PX(context,-10);
			// The grid has seven rows (header, five body rows, end row) of seven square cells, so
			// createImageView takes iDayCellHeight * 7 as the base side and adds the given
			// offsets, e.g. 637 px minus 10 dp wide and plus 6 dp tall for 91 px cells.
			ImageView ivFirst = createImageView(leftwidth, ImageTop, 0, 0, 0, 0);
			ivFirst.setBackgroundResource(R.drawable.calender_shadow_bg);
			
			leftwidth=Tools.convertDIP2PX(context,-10);
			ImageTop=Tools.convertDIP2PX(context,4);
			ImageView ivSecond = createImageView(leftwidth, ImageTop, 0, 0, 0, 0);
			ivSecond.setBackgroundResource(R.drawable.calender_main_bg);
			
			leftwidth=Tools.convertDIP2PX(context,-4);
			ImageTop=Tools.convertDIP2PX(context,2);
			ImageView ivThird = createImageView(leftwidth, ImageTop, 0, 0, 0, 0);
			ivThird.setBackgroundResource(R.drawable.calender_main_bg);
			
			ImageView ivFourth = createImageView(0, 0, 0, 0, 0, 0);
			ivFourth.setBackgroundResource(R.drawable.calender_main_stroke_bg);
			
			FrameLayout frameLayout = new FrameLayout(context);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int layoutconentTop=Tools.convertDIP2PX(context, 20);
			param.setMargins(0, layoutconentTop, 0, 0);
			frameLayout.setLayoutParams(param);
			layContent = createLayout(LinearLayout.VERTICAL, context,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0,
					0, 0);

			frameLayout.addView(ivFirst);
			frameLayout.addView(ivSecond);
			frameLayout.addView(ivThird);
			// layContent is added before the outline image so the outline draws over the cells.
			frameLayout.addView(layContent);
			frameLayout.addView(ivFourth);

			generateTopButtons(layTopControls);
			// Creates the 42 body cells in days; they stay unfilled until updateDate.
			generateCalendar(layContent);
			mainLayout.addView(layTopControls);
			mainLayout.addView(frameLayout);
		}
	}

	private ImageView createImageView(int width,int hight,int left,int top,int right,int bottom){
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				iDayCellHeight * 7+width, iDayCellHeight * 7+hight);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(layoutParams);
		imageView.setPadding(left, top, right, bottom);
		return imageView;
	}

	/**
	 * 日历主体部分行
	 * 
	 * @param iRow
	 */
	private View generateCalendarRow(int iRow) {
		// Each body cell is created with both row flags false and zero indexes and is appended to
		// days in row order.
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL, context,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayCell dayCell = new DateWidgetDayCell(context,
					iDayCellWidth, iDayCellHeight,
					bWeekCall, bEndDayCall, 0, 0);
			days.add(dayCell);
			layRow.addView(dayCell);
		}
		return layRow;
	}

	private View generateCalendarHeader() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL, context,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Header cells get the column index iDay + 1 and a weekday label from getWeekDay; they are
		// never added to days, so updateCalendar and cleanCalender leave them alone.
		for (int iDay = 0; iDay < 7; iDay++) {
			bWeekCall = true;
			DateWidgetDayCell dayCell = new DateWidgetDayCell(context,
					iDayCellWidth, iDayCellHeight,
					bWeekCall, bEndDayCall, iDay + 1, 0);
			char iWeekDay = getWeekDay(iDay, iFirstDayOfWeek);
			dayCell.setsDate(String.valueOf(iWeekDay));
			layRow.addView(dayCell);
		}
		bWeekCall = false;
		return layRow;
	}

	private View generateCalendarEnd() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL, context,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// End-row cells get the end flag and iDay + 1 as their index, and are also added to days,
		// so they receive dates like the other body cells.
		for (int iDay = 0; iDay < 7; iDay++) {
			bEndDayCall = true;
			DateWidgetDayCell dayCell = new DateWidgetDayCell(context,
					iDayCellWidth, iDayCellHeight, bWeekCall, bEndDayCall, 0,
					iDay + 1);

			layRow.addView(dayCell);
			days.add(dayCell);
		}
		bEndDayCall = false;
		return layRow;
	}

	/**
	 * 画日历
	 * 
	 * @param layContent
	 *            LinearLayout 放内容
	 */
	private void generateCalendar(LinearLayout layContent) {
		layContent.addView(generateCalendarHeader());
		// Runs after the header is built and before the body rows, so days holds only this grid's
		// 42 body cells.
		days.clear();
		for (int iRow = 0; iRow < 5; iRow++) {
			layContent.addView(generateCalendarRow(iRow));
		}
		layContent.addView(generateCalendarEnd());
	}

	/**
	 * Walks all 42 cells from calStartDate, advancing one day per cell, and fills only the cells
	 * whose date lies in the viewed month. Cells outside it keep whatever they showed, which is
	 * why cleanCalender runs first. E.g. with Sunday first and a month starting on Wednesday,
	 * cells 0 to 2 are skipped and cell 3 gets day 1. Comparing only the month is enough, because
	 * 42 days cannot reach the same month of another year.
	 */
	private DateWidgetDayCell updateCalendar() {
		DateWidgetDayCell daySelected = null;
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		for (int i = 0; i < days.size(); i++) {
			int iYear = 0;
			int iMonth = 0;
			int iDay = 0;
			int iDayOfWeek = 0;
			boolean bToday = false;
			iMonth = calCalendar.get(Calendar.MONTH);
			if (iMonth == iMonthViewCurrentMonth) {
				String sSignIn = "";
				iYear = calCalendar.get(Calendar.YEAR);
				iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
				iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
				DateWidgetDayCell dayCell = days.get(i);
				if (calToday.get(Calendar.YEAR) == iYear) {
					if (calToday.get(Calendar.MONTH) == iMonth) {
						if (calToday.get(Calendar.DAY_OF_MONTH) == iDay) {
							bToday = true;
						}
					}
				}

				// A missing key or non-numeric value makes Integer.valueOf throw; the exception is
				// swallowed and the day simply gets no mark.
				try {
					if (SignInInfos != null
							&& Integer.valueOf(
									SignInInfos.get(String.valueOf(iDay)))
									.intValue() == 0) {
						sSignIn = "已签";
					}
				} catch (Exception e) {
				}
				dayCell.setData(iYear, iMonth, iDay, bToday, iDayOfWeek,
						sSignIn);
				calCalendar.add(Calendar.DATE, 1);
			} else {
				calCalendar.add(Calendar.DATE, 1);
			}
		}
		layContent.invalidate();
		return daySelected;
	}

	/**
	 * 设置日历的起始日期
	 */
	private void updateStartDateForMonth() {
		// Moves calStartDate back to the first column's weekday. With Sunday first and the 1st on
		// Wednesday, 4 - 1 = 3 days back. With Monday first and the 1st on Sunday, 1 - 2 = -1
		// becomes 6 days back. The step can cross into the previous month or year.
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);

		// 将calendar的天数设为1,然后取得该天是星期几
		calStartDate.set(Calendar.DATE, 1);

		UpdateCurrentMonthDisplay();
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	private void UpdateCurrentMonthDisplay() {
		// 设置月份显示中的年
		mYear = calCalendar.get(Calendar.YEAR);
	}

	public void setCalStartData() {
		// Pins calStartDate to the 1st of the viewed month and year, undoing the earlier backward
		// shift so updateStartDateForMonth can start again.
		calStartDate.set(Calendar.DATE, 1);
		// 设置日历的起始月份
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		// 设置日历的起始年份
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
	}

	/**
	 * Clears the cells first. The month wraps from 0 to 11 and the year drops by one. If no cached
	 * record exists under getDate(), a network query runs and the grid and label stay as cleared
	 * until the handler's success message redraws them.
	 */
	private void setPrevMonthViewItem() {
		cleanCalender();
		iMonthViewCurrentMonth--;// 视图当前月-1即为上一月
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}
		if (calToday.get(Calendar.MONTH) == iMonthViewCurrentMonth
				&& calToday.get(Calendar.YEAR) == iMonthViewCurrentYear) {
			btnNextMonth.setEnabled(false);
			btnNextMonth.setBackgroundResource(R.drawable.bg_mark_page_grey);
		} else {
			btnNextMonth.setEnabled(true);
			btnNextMonth
					.setBackgroundResource(R.drawable.calender_nextmouth_button_selector);
		}

		// 重新设置日历
		if (configService.getString(getDate(), null) == null) {
			// 更新签到情况
			blanceSignRecord();
		} else {
			SignInInfos = Tools.getStringMap(
					configService.getSharedPreferences(), getDate());
			updateDate();
		}
	}

	/**
	 * Mirrors setPrevMonthViewItem, except that month 11 wraps to 0 and the year goes up by one.
	 */
	private void setNextMonthViewItem() {
		cleanCalender();
		iMonthViewCurrentMonth++;// 视图当前月+1即为下一月
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}
		if (calToday.get(Calendar.MONTH) == iMonthViewCurrentMonth
				&& calToday.get(Calendar.YEAR) == iMonthViewCurrentYear) {
			btnNextMonth.setEnabled(false);
			btnNextMonth.setBackgroundResource(R.drawable.bg_mark_page_grey);
		} else {
			btnNextMonth.setEnabled(true);
			btnNextMonth
					.setBackgroundResource(R.drawable.calender_nextmouth_button_selector);
		}
		// 重新设置日历
		if (configService.getString(getDate(), null) == null) {
			// 更新签到情况
			blanceSignRecord();
		} else {
			SignInInfos = Tools.getStringMap(
					configService.getSharedPreferences(), getDate());
			updateDate();
		}
	}

	/**
	 * Jumps to today's month. The next button is always disabled here, because the viewed month is
	 * then the current one.
	 */
	private void setCurrentMonthViewItem() {
		cleanCalender();

		iMonthViewCurrentMonth = calToday.get(Calendar.MONTH);// 视图当前月=系统当前月
		iMonthViewCurrentYear = calToday.get(Calendar.YEAR);
		calStartDate.set(Calendar.DATE, 1);
		// 设置日历的起始月份
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		// 设置日历的起始年份
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		btnNextMonth.setEnabled(false);
		btnNextMonth.setBackgroundResource(R.drawable.bg_mark_page_grey);
		// 重新设置日历
		if (configService.getString(getDate(), null) == null) {
			// 更新签到情况
			blanceSignRecord();
		} else {
			SignInInfos = Tools.getStringMap(
					configService.getSharedPreferences(), getDate());
			updateDate();
		}
	}

	private void updateCenterTextView(int iMonthViewCurrentMonth,
			int iMonthViewCurrentYear) {
		// The parameters shadow the fields of the same name; the month becomes 1-based and is
		// padded by format.
		btMonth.setText(iMonthViewCurrentYear + "年"
				+ format(iMonthViewCurrentMonth + 1) + "月");
	}

	/**
	 * The order matters: setCalStartData puts calStartDate on the 1st of the viewed month,
	 * updateStartDateForMonth moves it back to the week start, and updateCalendar fills the cells
	 * from there. Skipping the first step would shift from the previous grid's start date.
	 */
	public void updateDate() {
		setCalStartData();
		updateStartDateForMonth();
		updateCalendar();
		updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
	}

	/**
	 * Pads single-digit numbers to two characters, e.g. 3 becomes "03" and 12 stays "12".
	 */
	private String format(int x) {
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}

	/**
	 * Blanks the date and sign-in text of every body cell, because updateCalendar writes only the
	 * cells inside the viewed month.
	 */
	public void cleanCalender() {
		for (int i = 0; i < days.size(); i++) {
			days.get(i).setsDate("");
			days.get(i).setsSignIn("");
		}
	}

	/**
	 * With Monday first, index 6 gives 6 + 2 = 8, which wraps to SUNDAY. With Sunday first the
	 * column is index + 1. Any other first day leaves -1, which convert maps to its default.
	 */
	public static char getWeekDay(int index, int iFirstDayOfWeek) {
		int iWeekDay = -1;
		if (iFirstDayOfWeek == Calendar.MONDAY) {
			iWeekDay = index + Calendar.MONDAY;
			if (iWeekDay > 7) {
				iWeekDay = Calendar.SUNDAY;
			}
		}
		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iWeekDay = index + Calendar.SUNDAY;
		}
		return convert(iWeekDay);
	}

	/**
	 * Maps a Calendar weekday constant to one character for the header; an unmatched value keeps
	 * the same code as SUNDAY.
	 */
	public static char convert(int iWeekDay) {
		int i = 0x65e5;
		switch (iWeekDay) {
		case Calendar.SUNDAY:
			i = 0x65e5;
			break;
		case Calendar.MONDAY:
			i = 0x4e00;
			break;
		case Calendar.TUESDAY:
			i = 0x4e8c;
			break;
		case Calendar.WEDNESDAY:
			i = 0x4e09;
			break;
		case Calendar.THURSDAY:
			i = 0x56db;
			break;
		case Calendar.FRIDAY:
			i = 0x4e94;
			break;
		case Calendar.SATURDAY:
			i = 0x516d;
			break;
		}
		return (char) i;
	}

	/**
	 * 返回当前显示的日期的年月
	 * 
	 * @return String
	 */
	public String getDate() {
		// Key for both the cached preferences and the stored records: year, underscore and the
		// 1-based month without padding, e.g. month index 3 gives the suffix "_4".
		return String.valueOf(iMonthViewCurrentYear) + "_"
				+ String.valueOf(iMonthViewCurrentMonth + 1);
	}

	/**
	 * 查询当前显示月份的签到记录
	 */
	public void blanceSignRecord() {
		// Shows a cancelable progress dialog, then queries the month on a worker thread. The
		// thread always sends message 1 first to close the dialog, then message 2 with the year
		// and month in arg1 and arg2 and the query object in obj, or message 3 on failure.
		waitDlg = ProgressDialog.show(context, null,
				res.getString(R.string.get_sign_in_record), true);
		waitDlg.setCancelable(true);
		waitDlg.show();
		// Captured before the thread starts, so the reply can be matched to the month that was
		// asked for even if the user navigates meanwhile.
		final int reqYear = iMonthViewCurrentYear;
		final int reqMonth = iMonthViewCurrentMonth;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ViewMonthSign sign = new ViewMonthSign(context);
				boolean bRet = sign
						.doSubmit(reqYear, reqMonth+1);

				handler.sendEmptyMessage(1);
				if (bRet && sign.getResult().iCode == 0) {
					handler.obtainMessage(2, reqYear, reqMonth, sign).sendToTarget();// 查询成功
				} else {
					handler.sendEmptyMessage(3);// 出错
				}
			}
		}).start();
	}

	// 更新签到信息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The handler is created with the view on the UI thread, so these cases run there and
			// may touch views; messages from one query arrive in the order they were sent.
			switch (msg.what) {
			case 1:// 签到记录交互结束,去掉进度条
				if (waitDlg != null) {
					waitDlg.dismiss();
				}
				break;
			case 2:// 签到记录查询成功
				// A reply for a month no longer shown is dropped without redrawing or caching.
				if (msg.arg1 != iMonthViewCurrentYear || msg.arg2 != iMonthViewCurrentMonth) {
					break;
				}
				List<ViewMonthSignResp.Info> infos = ((ViewMonthSign) msg.obj).getResult().iInfos;
				SignInInfos = new LinkedHashMap<String, String>();
				for (int i = 0; i < infos.size(); i++) {
					// The map is rebuilt for each result, so only days of the viewed month are kept.
					SignInInfos.put(infos.get(i).day, infos.get(i).iSign);
				}
				cleanCalender();
				// Redraws from the new map, then caches the records under getDate(), which equals
				// the reply's month because of the check above; later visits to the month read the
				// cache instead of querying.
				updateDate();
				// 保存签到状态
				Tools.putStringList(configService.getEditor(), getDate(), infos)
						.commit();
				break;
			case 3:// 签到记录查询失败
				// On failure only a toast is shown, so the grid stays cleared.
				ToastUtil.show(context, "签到记录获取失败,请检查您的网络");
				break;
			}
			super.handleMessage(msg);
		}
	};
}

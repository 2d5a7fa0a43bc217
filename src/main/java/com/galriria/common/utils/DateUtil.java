/*
 * Static date helpers: parsing text to a Date or to millis, shifting a time by a Calendar field,
 * counting rounded days between instants, and formatting a millisecond time as a short Chinese
 * relative label. calendar() drives the formatting, asking IsInServeralDay whether the time falls
 * today, yesterday or within the last six days, and falling back to month-day text, with getWeek
 * and formartNum supplying weekday names and padded minutes. Every dateDiff overload converts its
 * inputs to millis, using parseTimestamp for strings, before the shared rounding. All calendar
 * work goes through Calendar.getInstance, so results follow the default time zone.
 */
package com.galriria.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil
{

    /**
     * 字符串转日期
     * 
     * @param date
     *            字符串
     * @return 日期
     */
    public static Date stringToDate(String date, String format) {
        // Parse failures print a stack trace and return null; an invalid pattern throws from the
        // constructor, outside the try.
        DateFormat dd = new SimpleDateFormat(format);
        Date d = null;
        try
        {
            d = dd.parse(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * 传入当前时间 加上某个时间段或者减去
     */
    public static long addTime(int field, int amount)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // field is a Calendar constant and amount may be negative; Calendar.add carries into
        // larger fields, so adding one day to a month's last day lands on the next month's first.
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }

    public static long addTime(Date date, int field, int amount)
    {
        // date must be non-null; the value is handed to the millis overload.
        return addTime(date.getTime(), field, amount);
    }

    public static long addTime(long date, int field, int amount)
    {
        Calendar calendar = Calendar.getInstance(); // 得到日历
        calendar.setTimeInMillis(date);
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }

    public static long dateDiff(long date1, long date2)
    {
        // Epoch plus one DAY_OF_YEAR in the default zone gives one day's length in millis,
        // 86,400,000 unless that zone's offset changed that day.
        Calendar zeroDateCal = Calendar.getInstance();
        zeroDateCal.setTimeInMillis(0);
        zeroDateCal.add(Calendar.DAY_OF_YEAR, 1);

        // For example, a difference of 1.5 days is 129,600,000 ms; adding 43,200,000 gives
        // 172,800,000, which divides to 2. Negative differences are rounded down after the
        // shift.
        long result = date2 - date1 + zeroDateCal.getTimeInMillis() / 2; // 加上半天毫秒数，按天四舍五入
        // The subtraction turns Java's truncating division into a floor for negatives, e.g. -2
        // days gives -129,600,000 after the shift, then -215,999,999, which divides to -2.
        result = (result >= 0 ? result : result - zeroDateCal.getTimeInMillis() + 1) / zeroDateCal.getTimeInMillis();
        return result;
    }

    public static long dateDiff(Date date1, Date date2)
    {
        // A null Date counts as epoch 0.
        long millis1 = date1 == null ? 0 : date1.getTime();
        long millis2 = date2 == null ? 0 : date2.getTime();

        return dateDiff(millis1, millis2);
    }

    // method,date diff
    public static long dateDiff(String date1, String date2)

    {
        // Null or empty strings map to 0 through parseTimestamp.
        long millis1 = parseTimestamp(date1);
        long millis2 = parseTimestamp(date2);

        return dateDiff(millis1, millis2);
    }

    public static long parseTimestamp(String strDate)
    {
        if (strDate == null || strDate.length() == 0)
        {
            return 0;
        }

        int index = strDate.length();

        // Digits build the current field; the first non-digit after a digit run moves to the next
        // field, so leading non-digits and repeated separators are skipped, e.g. "ab12--345" fills
        // 12 and 345 and leaves the rest 0.
        int dateFieldIndex = 0;
        int[] dateFields = new int[7]; // year, month, day, hour, minute, second, milliseconds
        boolean hasNumber = false;
        for (int i = 0; i < index; i++)
        {
            if (dateFieldIndex >= dateFields.length)
            {
                // 日期部分已经处理完了，不需要继续处理
                break;
            }
            char curChar = strDate.charAt(i);
            if (curChar >= '0' && curChar <= '9')
            {
                hasNumber = true;
                // Masking '0' through '9' (0x30 to 0x39) with 0xF yields the digit value 0 to 9.
                dateFields[dateFieldIndex] = dateFields[dateFieldIndex] * 10 + (curChar & 0xF);
                continue;
            }

            if (hasNumber)
            {
                ++dateFieldIndex;
                hasNumber = false;
            }
        }

        Calendar calendar = Calendar.getInstance();
        // The month is decremented because Calendar months are zero-based; a missing month becomes
        // -1, which the default lenient Calendar rolls back into the previous year.
        calendar.set(dateFields[0], --dateFields[1], dateFields[2], dateFields[3], dateFields[4],
                dateFields[5]);
        calendar.set(Calendar.MILLISECOND, dateFields[6]);

        return calendar.getTimeInMillis();
    }

    public static String calendar(Long date, boolean timeDeail)
    {
        try
        {
            Calendar rightNow = Calendar.getInstance();
            // A null date fails on unboxing here and is caught, so the method returns an empty
            // string.
            rightNow.setTimeInMillis(date);

            int t12 = rightNow.get(Calendar.HOUR_OF_DAY);// 小时
            int t24;
            if (t12 > 12)
            {
                t24 = rightNow.get(Calendar.HOUR);
            }
            else
            {
                t24 = rightNow.get(Calendar.HOUR_OF_DAY);
            }
            // The hour is not padded but the minute is, e.g. hour 9 and minute 5 give "9:05".
            String time24 = rightNow.get(Calendar.HOUR_OF_DAY) + ":" + formartNum(rightNow.get(Calendar.MINUTE));

            // The default label is month-day with a one-based, unpadded month.
            String showTime = (rightNow.get(Calendar.MONTH) + 1) + "-" + rightNow.get(Calendar.DAY_OF_MONTH);

            // Windows are checked from narrowest to widest, so a time today never reaches the
            // yesterday or six-day branches.
            if (IsInServeralDay(date, 0))
            {
                showTime = "今天" + time24;
            }
            else if (IsInServeralDay(date, 1))
            {
                // 昨天
                if (timeDeail)
                {
                    showTime = "昨天" + time24;
                }
                else
                {
                    showTime = "昨天";
                }

            }
            else if (IsInServeralDay(date, 6))
            {
                // For days within the last six, excluding today and yesterday, timeDeail picks
                // month-day plus time and otherwise the weekday name.
                if (timeDeail)
                {
                    showTime += " " + time24;
                }
                else
                {
                    showTime = getWeek(rightNow.get(Calendar.DAY_OF_WEEK));
                }

            }
            else
            {
                // Older times and any time after today keep the month-day label.
                if (timeDeail)
                {
                    showTime += " " + time24;
                }
            }

            return showTime;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * i follows Calendar.DAY_OF_WEEK numbering, 1 for Sunday through 7 for Saturday; any other
     * value returns an empty string.
     */
    public static String getWeek(int i)
    {
        String week = "";
        switch (i)
        {
            case 1:
                week = "星期天";
                break;
            case 2:
                week = "星期一";
                break;
            case 3:
                week = "星期二";
                break;
            case 4:
                week = "星期三";
                break;
            case 5:
                week = "星期四";
                break;
            case 6:
                week = "星期五";
                break;
            case 7:
                week = "星期六";
                break;
        }
        return week;

    }

    private static String formartNum(int num)
    {
        // Pads values below 10 with a leading zero, e.g. 7 becomes "07".
        if (num < 10)
        {
            return ("0" + num);
        }
        else
        {
            return num + "";
        }
    }

    /**
     * 检查时间是否是系统的今天，昨天，前天
     * 
     * @param date
     * @param serveral
     *            前几天
     * @return true :是， false:不是
     */
    public static boolean IsInServeralDay(Long date, int serveral)
    {
        // date is unboxed, so null throws NullPointerException.
        Date d = new Date(date);
        return IsInServeralDay(d, serveral);
    }

    /**
     * 检查时间是否是系统的今天，昨天，前几天
     * 
     * @param date
     * @param serveral
     *            前几天
     * @return true :是， false:不是
     */
    public static boolean IsInServeralDay(Date date, int serveral)
    {
        // A negative count behaves like its absolute value, so -2 acts as 2.
        if (serveral < 0)
        {
            serveral *= -1;
        }

        Calendar curCal = Calendar.getInstance();
        Date curtime = new Date(System.currentTimeMillis());
        curCal.setTime(curtime);
        int curYear = curCal.get(Calendar.YEAR);
        int curMonth = curCal.get(Calendar.MONTH);
        int curDate = curCal.get(Calendar.DAY_OF_MONTH);

        Calendar tCal = Calendar.getInstance();
        tCal.setTime(date);
        int tYear = tCal.get(Calendar.YEAR);
        int tMonth = tCal.get(Calendar.MONTH);
        int tDate = tCal.get(Calendar.DAY_OF_MONTH);
        if (curYear == tYear && curMonth == tMonth && curDate == tDate)
        {
            return true;
        }

        // 检查时间，如果时分秒不清零在相邻两天时给后面带来了bug
        curCal.set(curYear, curMonth, curDate, 0, 0, 0);
        long curDayMilis = curCal.getTimeInMillis();
        tCal.set(tYear, tMonth, tDate, 0, 0, 0);
        long serDayMilis = tCal.getTimeInMillis();

        // Only days before today are checked further; any later day returns false.
        if (serDayMilis < curDayMilis)
        {
            int serDate;
            int serYear;
            int serMonth;

            // curCal now holds the start of the day serveral days before today; a past day passes
            // when it equals that day or falls after it, e.g. with serveral 6 a day three days ago
            // passes and one seven days ago fails.
            curCal.add(Calendar.DAY_OF_MONTH, -serveral);

            serYear = curCal.get(Calendar.YEAR);
            serMonth = curCal.get(Calendar.MONTH);
            serDate = curCal.get(Calendar.DAY_OF_MONTH);

            if (serYear == tYear && serMonth == tMonth && serDate == tDate)
            {
                return true;
            }

            if (curCal.getTimeInMillis() <= serDayMilis)
            {
                return true;
            }
        }
        return false;
    }

}

/*
 * Provides static helpers that turn dates into strings, numbers and Unix-second values, read
 * strings back into dates, and compute month, quarter and week boundaries. Every method builds its
 * own SimpleDateFormat or Calendar on each call, so no state is shared between calls, and results
 * follow the device's default time zone and locale. The quarter helpers form a chain: getSeason
 * picks the quarter, getSeasonDate turns it into three dates, and the day-count, first/last-date
 * and getQuarter methods build on those dates. Most parsing and formatting helpers catch their
 * exceptions, print the stack trace and return null, 0 or an empty string.
 */
package com.dormetia.odm.kissfit.common;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
@SuppressLint("SimpleDateFormat")
public final class DateUtils {
    /**
     * Prints sample output for a set of helpers to standard output. The output depends on the
     * current clock, and nothing is returned.
     */
    public static void main(String[] args) {
        System.out.println("getCurrentDateString: " + getCurrentDateString());
        System.out.println("getCurrentDateTimeString: " + getCurrentDateTimeString());
        System.out.println("getCurrentDateTimeHourString: " + getCurrentDateTimeHourString());
        System.out.println("getCurrentDateTimeLongString: " + getCurrentDateTimeLongString());

        System.out.println("getCurrentDateNum: " + getCurrentDateNum());
        System.out.println("getCurrentDateTimeNum: " + getCurrentDateTimeNum());
        System.out.println("getCurrentDateTimeHourNum: " + getCurrentDateTimeHourNum());
        System.out.println("getCurrentDateTimeLongNum: " + getCurrentDateTimeLongNum());

        System.out.println("parseDate: " + parseDate(new Date()));
        System.out.println("parseDateHour: " + parseDateHour(new Date()));
        System.out.println("parseDateHour: " + parseDateTime(new Date()));

        System.out.println("parseDateHour: " + parseDateByFormatter(new Date(), EnumDateFormatter.DATE_TIME_LONG_NUM));


        System.out.println("StrToDate:"+StrToDate("2001-01-01 12:12:00"));
        System.out.println("StrToDate:"+StrToDate("2001-01-01 12:12:00",EnumDateFormatter.DATE_TIME_STR));

        System.out.println(getCurrentDateString());
        System.out.println(DateUtils.getOffsetDay(new Date(),-1));
        System.out.println(DateUtils.parseDateByFormatter(new Date(),EnumDateFormatter.DATE_TIME_LONG_NUM));
    }
    /**
     * String转Date
     *
     * @param str
     * @return
     */
    public static Date StrToDate(String str) {
        // Returns null when str is null or when parsing with the DATE_STR pattern fails, so
        // callers must null-check the result.
        Date date = null;
        if(str != null && str != ""){
            SimpleDateFormat format = new SimpleDateFormat(EnumDateFormatter.DATE_STR.getFormatter());
            try {
                // DateFormat.parse reads from the start of the text and may ignore anything left
                // over after the pattern is matched.
                date = format.parse(str);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }
    /**
     * String转Date
     *
     * @param str
     * @param mf
     * @return
     */
    public static Date StrToDate(String str,EnumDateFormatter mf) {
        // Unlike the one-argument overload, this does no null check on str, and mf must be
        // non-null because getFormatter is called on it. A ParseException is swallowed and yields
        // null.
        SimpleDateFormat format = new SimpleDateFormat(mf.getFormatter());
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * String转Date
     *
     * @param strDate
     * @return
     */
    public static Date StrToDateTime(String strDate) {
        // Parses with the DATE_TIME_STR pattern. Text that does not match gives null after the
        // stack trace is printed.
        SimpleDateFormat format = new SimpleDateFormat(EnumDateFormatter.DATE_TIME_STR.getFormatter());
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 添加时间
     *
     * @param date
     * @param d    1：加1天
     * @return
     */
    public static Date addDay(Date date, int d) {
        // Calendar.add carries over month and year boundaries, and a negative d moves backwards.
        // For example, Jan 31 with d = 1 gives Feb 1, and Mar 1 with d = -1 gives the last day of
        // February. The time of day is kept.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, d);
        return cal.getTime();
    }

    /**
     * 比较日期大小
     *
     * @param dt1,dt2
     * @return 等于是0 ；大于是1 ；小于是-1
     */
    public static int compare_date(String dt1, String dt2) {
        // Both strings are read with yyyy-MM-dd, so any time part after the date is not compared.
        // An exception from either parse, including null input, is caught and leaves 0, which
        // callers cannot tell apart from equal dates. For example, "2024-03-01" vs "2024-02-29"
        // gives 1.
        int result = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date1 = df.parse(dt1);
            Date date2 = df.parse(dt2);
            if (date1.getTime() > date2.getTime()) {
                result = 1;
            } else if (date1.getTime() < date2.getTime()) {
                result = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }


    /**
     * 比较日期大小
     */
    public static int compare_date(String dt1, String dt2, DateFormat df) {
        // Same comparison, but with a caller-supplied format. SimpleDateFormat instances are not
        // synchronized, so a df shared across threads needs outside coordination.
        int result = 0;
        try {
            Date date1 = df.parse(dt1);
            Date date2 = df.parse(dt2);
            if (date1.getTime() > date2.getTime()) {
                result = 1;
            } else if (date1.getTime() < date2.getTime()) {
                result = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * 比较日期大小
     *
     * @return 等于是0 ；大于是1 ；小于是-1
     */
    public static int compare_dateTime(String date1, String date2) {
        // The pattern stops at minutes, so two times in the same minute compare as 0. A parse
        // failure also yields 0.
        int result = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                result = 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                result = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * 将日期转换为指定格式的字符串
     *
     * @param d      需要转换的日期
     * @param format 日期格式（默认：yyyy-MM-dd HH:mm:ss）
     * @return 返回日期对应格式的字符串，转换异常默认null
     */
    public static String dataToString(Date d, String format) {
        // A null format falls back to a full date-time pattern. An invalid pattern makes the
        // constructor throw IllegalArgumentException, which is caught along with any format error,
        // so the result is then null.
        String str = null;
        if (null == format) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            str = sdf.format(d);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return str;
    }

    /**
     * 按日生成日期YYYYMMdd格式
     */
    public static short dateToNumDay(Date date) {
        // The number from parseDateNum is narrowed through its string form with Short.valueOf. A
        // value outside -32768..32767 throws NumberFormatException instead of wrapping.
        return Short.valueOf(String.valueOf(parseDateNum(date, EnumDateFormatter.DATE_DAY_NUM)));
    }

    /**
     * 按月生成日期YYYYMM格式
     */
    public static short dateToNumMonth(Date date) {
        // Same short conversion as dateToNumDay, so the same NumberFormatException rule applies to
        // the month number.
        return Short.valueOf(String.valueOf(parseDateNum(date, EnumDateFormatter.DATE_MOTH_NUM)));
    }

    /**
     * 按月份数字计算季度1-4，无法对应时为0
     */
    public static short dateToNumQuarter(Date date) {
        // Only values 1 to 12 from parseDateNum are mapped; any other value leaves quarter at 0.
        // For example, 8 falls in cases 7 to 9 and gives 3.
        int month = parseDateNum(date, EnumDateFormatter.DATE_MOTH_NUM);
        int quarter = 0;
        switch (month) {
            case 1:
            case 2:
            case 3:
                quarter = 1;
                break;
            case 4:
            case 5:
            case 6:
                quarter = 2;
                break;
            case 7:
            case 8:
            case 9:
                quarter = 3;
                break;
            case 10:
            case 11:
            case 12:
                quarter = 4;
                break;
        }
        return (short) quarter;
    }

    /**
     * 按周生成日期1-7格式，7为星期日
     */
    public static short dateToNumWeek(Date date) {
        // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting 1 gives Sunday =
        // 0, and Sunday is then remapped to 7 so Monday is 1. For example, a Wednesday has
        // DAY_OF_WEEK 4 and gives 3.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int weeks = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weeks == 0) {
            weeks = 7;
        }
        return Short.valueOf(String.valueOf(weeks));
    }

    /**
     * 按周生成日期0-6格式，0为星期日
     */
    public static short dateToNumWeekSun(Date date) {
        // Without the remap, Sunday stays 0 and Saturday is 6.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int weeks = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return Short.valueOf(String.valueOf(weeks));
    }

    /**
     * 按年生成日期YYYY格式
     */
    public static int dateToNumYear(Date date) {
        // Delegates to parseDateNum with the DATE_YEAR_NUM pattern, so the digits that pattern
        // produces become an int.
        return parseDateNum(date, EnumDateFormatter.DATE_YEAR_NUM);
    }

    /**
     * 传入时间转为unix时间戳（秒）
     *
     * @param date yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static int dateToTimeStamp(String date) {
        // StrToDate returns null on a parse failure, which makes the getTime call throw
        // NullPointerException. The seconds are cast to int, which holds at most 2147483647
        // seconds.
        Date a = StrToDate(date, EnumDateFormatter.DATE_TIME_STR);
        return (int) (a.getTime() / 1000);
    }

    /**
     * 传入时间转为unix时间戳（秒）
     */
    public static int dateToTimeStamp(Date date) {
        // Integer division truncates the milliseconds, so 1700000000999 ms becomes 1700000000.
        return (int) (date.getTime() / 1000);
    }

    /**
     * 功能描述： 默认日期
     */
    public static Date defualtDateTime() {
        // Delegates to the one-argument StrToDate, so the result is whatever the DATE_STR pattern
        // reads from the start of this string, or null if it does not match.
        return StrToDate("2001-01-01 00:00:01");
    }

    /**
     * 格式化日期
     *
     * @param date java.util.Date对象
     * @return String 日期字符串
     */
    public static String formatDate(Date date) {
        // Passing null selects the yyyy-MM-dd default in the two-argument overload.
        return formatDate(date, null);
    }

    /**
     * 格式化日期
     *
     * @param date java.util.Date对象
     * @return String 日期字符串
     */
    public static String formatDate(Date date, String pattern) {
        // A null pattern means yyyy-MM-dd. Any exception from building the formatter or formatting
        // is printed and turns into a null result.
        String returnValue = null;
        if (pattern == null) {
            pattern = "yyyy-MM-dd";
        }
        try {
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            returnValue = df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * 获取中文日期
     *
     * @param date
     * @param year
     * @return
     */
    public static String getChineseDate(Date date, boolean year) {
        // Calendar.MONTH is zero-based, hence the +1. Numbers are not zero-padded, so 2024-03-05
        // gives "2024年3月5日", or "3月5日" when year is false.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuilder sb = new StringBuilder();
        if (year) {
            sb.append(calendar.get(Calendar.YEAR)).append("年");
        }
        sb.append(calendar.get(Calendar.MONTH) + 1).append("月")
                .append(calendar.get(Calendar.DAY_OF_MONTH)).append("日");
        return sb.toString();
    }

    /**
     * 根据年份偏移计算，两项均为该月第一天
     *
     * @return
     */
    public static Date[] getCurrYear(int offset) {
        // Shifts now by offset years and moves to day 1 of the current month, keeping the time of
        // day. Both array slots receive that same instant.
        Date[] calcDate = new Date[2];
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, offset);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calcDate[0] = calendar.getTime();
            calcDate[1] = calendar.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calcDate;
    }

    /**
     * 功能描述：当前日期
     *
     * @return
     */
    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * 获取当前日期数字
     *
     * @return
     */
    public static int getCurrentDateNum() {
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_NUM.getFormatter());
        // Integer.valueOf throws NumberFormatException if the DATE_NUM output is not all digits or
        // exceeds the int range.
        return Integer.valueOf(sdf.format(new Date()));
    }

    /**
     * 获取当前日期
     *
     * @return 20160101
     */
    public static String getCurrentDateNumStr() {
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_NUM.getFormatter());
        return sdf.format(new Date());
    }

    /**
     * 获取当前日期
     *
     * @return yyyy-MM-dd
     */
    public static String getCurrentDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_STR.getFormatter());
        return sdf.format(new Date());
    }

    /**
     * 获取当前日期时间
     *
     * @return
     */
    public static String getCurrentDateTimeHourNum() {
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_TIME_HOUR_NUM.getFormatter());
        return sdf.format(new Date());
    }

    /**
     * 获取当前日期时间
     *
     * @return yyyy-MM-dd HH
     */
    public static String getCurrentDateTimeHourString() {
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_TIME_HOUR_STR.getFormatter());
        return sdf.format(new Date());
    }

    /**
     * 获取当前日期时间
     *
     * @return 201601011010
     */
    public static String getCurrentDateTimeLongNum() {
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_TIME_LONG_NUM.getFormatter());
        return sdf.format(new Date());
    }

    /**
     * 获取当前日期时间
     *
     * @return yyyy-MM-dd HH:mm
     */
    public static String getCurrentDateTimeLongString() {
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_TIME_LONG_STR.getFormatter());
        return sdf.format(new Date());
    }

    /**
     * 获取当前日期时间
     *
     * @return 20160101101010
     */
    public static String getCurrentDateTimeNum() {
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_TIME_NUM.getFormatter());
        return sdf.format(new Date());
    }

    /**
     * 获取当前日期时间
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentDateTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_TIME_STR.getFormatter());
        return sdf.format(new Date());
    }

    /**
     * 获取当前月
     *
     * @param date
     * @return
     */
    public static String getCurrentMonthDateStr(Date date) {
        // A null date means now.
        if (null == date) {
            date = new Date();
        }
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_MONTH_NUM.getFormatter());
        return sdf.format(date);
    }

    /**
     * 功能描述：当前时间戳
     *
     * @return
     */
    public static Long getCurrentTimeStamp() {
        // Milliseconds since the epoch, boxed as Long.
        return getCurrentDate().getTime();
    }

    /**
     * 功能描述：获取unix时间戳
     *
     * @return
     */
    public static int getCurrentUnixTimeStamp() {
        // Truncates to whole seconds and narrows to int.
        long time = getCurrentDate().getTime();
        return (int) (time / 1000);
    }

    /**
     * 功能描述：当前日期
     */
    public static String getCurrentYear() {
        // Formats now with the DATE_NUM_2 pattern, whatever that pattern contains.
        SimpleDateFormat simpleDate = new SimpleDateFormat(EnumDateFormatter.DATE_NUM_2.getFormatter());
        return simpleDate.format(new Date());
    }

    /**
     * 根据年份偏移计算
     *
     * @return yyyy年
     */
    public static String getCurrentYear(int offset) {
        // Only the year is printed, so setting day 1 does not change the text. For example, offset
        // -1 during 2024 gives "2023年". An empty string is returned if an exception is caught.
        SimpleDateFormat sdf = null;
        String endDate = "";
        try {
            sdf = new SimpleDateFormat("yyyy年");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, offset);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            endDate = sdf.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * 获取当前年份
     *
     * @return yyyy
     */
    public static int getCurrentYearNum() {
        // Parses the DATE_YEAR_NUM text of now as an int. Non-digit output throws
        // NumberFormatException.
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_YEAR_NUM.getFormatter());
        return Integer.valueOf(sdf.format(new Date()));
    }

    /**
     * 获取日期数字
     *
     * @return
     */
    public static int getDateNum(Date date) {
        // Same conversion as getCurrentDateNum but for the given date. A null date is not handled
        // here.
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_NUM.getFormatter());
        return Integer.valueOf(sdf.format(date));
    }

    /**
     * 获取时分，日期为空时取当前时间
     *
     * @return
     */
    public static String getDateTimeHourMinStr(Date date) {
        // A null date falls back to the current time before formatting.
        if (date == null) {
            date = new Date();
        }
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_TIME_HOUR_SHORT_STR.getFormatter());
        return sdf.format(date);
    }

    /**
     * 计算月的天数
     *
     * @param datetime 时间
     * @return
     */
    public static int getDayOfMonth(Date datetime) {
        // getActualMaximum takes the month's length and leap years into account. For example,
        // February 2024 gives 29 and February 2023 gives 28.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(datetime);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 计算季节的天数
     *
     * @param datetime 时间
     * @return
     */
    public static int getDayOfSeason(Date datetime) {
        // Adds the lengths of the three months returned by getSeasonDate. Only each date's month
        // matters, not its day. For Q1 2024 this is 31 + 29 + 31 = 91.
        int days = 0;
        Date[] date = getSeasonDate(datetime);
        for (Date as : date) {
            days += getDayOfMonth(as);
        }
        return days;
    }

    /**
     * 获取英文时间（上午/下午）
     *
     * @param date
     * @param withYear 是否包含时:分
     * @return
     */
    public static String getEnglishTime(Date date, boolean withYear) {
        // The withYear flag controls whether h:mm is printed. Without it, the result is only the "
        // a.m." or " p.m." suffix, including its leading space.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuilder sb = new StringBuilder();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Packs the time as hour*100 + minute, so 14:05 becomes 1405, for a single noon comparison
        // below.
        int hhmm = minute + hour * 100;
        if (withYear) {
            // Hours above 12 drop by 12, so 13 prints as 1 while 12 stays 12.
            sb.append(hour > 12 ? hour - 12 : hour).append(":");
            // Pads single-digit minutes, so 7 prints as "07".
            if (minute < 10) {
                sb.append(0);
            }
            sb.append(minute);
        }
        // Values from 1200 (12:00) onward are afternoon, so 14:05 gives "2:05 p.m.".
        if (hhmm >= 1200) {
            sb.append(" p.m.");
        } else {
            sb.append(" a.m.");
        }
        return sb.toString();
    }

    /**
     * 功能： 获取某月的第一天
     *
     * @param date
     * @return
     */
    public static Date getFirstDateOfMonth(Date date) {
        // For the Gregorian calendar the actual minimum day of month is 1. Only the day changes;
        // the time of day is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * 功能： 根据时间获取该年度所在季节第一月第一天日期
     *
     * @param date
     * @return
     */
    public static Date getFirstDateOfSeason(Date date) {
        // getSeasonDate(date)[0] is already day 1; this call keeps it there.
        return getFirstDateOfMonth(getSeasonDate(date)[0]);
    }

    /**
     * 获取国际化日期
     *
     * @param date
     * @param withYear
     * @return
     */
    public static String getInternationalDate(Date date, boolean withYear) {
        // Uses the same +1 month correction with no zero padding, so 2024-03-05 gives "2024/3/5",
        // or "3/5" without the year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuilder sb = new StringBuilder();
        if (withYear) {
            sb.append(calendar.get(Calendar.YEAR)).append("/");
        }
        sb.append(calendar.get(Calendar.MONTH) + 1).append("/")
                .append(calendar.get(Calendar.DAY_OF_MONTH));
        return sb.toString();
    }

    /**
     * 获取韩文日期
     *
     * @param date
     * @param withYear
     * @return
     */
    public static String getKoreanDate(Date date, boolean withYear) {
        // Same layout as getChineseDate with Korean unit characters, e.g. "2024년3월5일".
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuilder sb = new StringBuilder();
        if (withYear) {
            sb.append(calendar.get(Calendar.YEAR)).append("년");
        }
        sb.append(calendar.get(Calendar.MONTH) + 1).append("월")
                .append(calendar.get(Calendar.DAY_OF_MONTH)).append("일");
        return sb.toString();
    }

    /**
     * 功能： 获取某月的最后一天
     *
     * @param date
     * @return
     */
    public static Date getLastDateOfMonth(Date date) {
        // Moves to the month's actual last day and keeps the time, so 2023-02-10 14:00 becomes
        // 2023-02-28 14:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * 功能： 根据时间获取该年度所在季节第三月最后一天日期
     *
     * @param date
     * @return
     */
    public static Date getLastDateOfSeason(Date date) {
        // Index 2 of getSeasonDate is already the last day of the quarter's third month, so this
        // call leaves the day unchanged.
        return getLastDateOfMonth(getSeasonDate(date)[2]);
    }

    /**
     * 获取国际化日期 在列表Item中显示，本地化策略
     *
     * @param context Context
     * @param date    例：Aug 3 2011
     */
    public static String getListItemDate(Context context, Date date) {
        // The locale is only checked for null; formatting always uses English month names. The
        // context must be non-null.
        Locale curLocale = context.getResources().getConfiguration().locale;
        if (curLocale != null && date != null) {
            int thisYear = getCurrentYearNum();
            int year = dateToNumYear(date);
            // The year is appended only when the date falls in an earlier year than now. With the
            // current year 2024, 2023-08-03 gives "Aug 3 2023" while 2024-08-03 gives "Aug 3".
            boolean showThisYear = thisYear > year;
            SimpleDateFormat simpleDateFormat;
            if (showThisYear) {
                simpleDateFormat = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);
            } else {
                simpleDateFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH);
            }
            return simpleDateFormat.format(date);
        } else {
            return "";
        }
    }

    /**
     * 功能： 获取所在周的星期一（周一为一周起始）
     *
     * @param date
     * @return
     */
    public static Date getMondayOfWeek(Date date) {
        // Setting Monday as the first day before setting DAY_OF_WEEK makes the week run Monday to
        // Sunday. A Sunday therefore moves back six days: Sunday 2024-03-10 gives Monday
        // 2024-03-04. The time of day is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return calendar.getTime();
    }

    /**
     * 根据月份偏移计算出该月第一天和最后一天
     *
     * @return
     */
    public static Date[] getMonth(int offset) {
        // First moves to day 1 of the offset month. It then adds a month and sets day 0, which the
        // lenient Calendar resolves to the last day of the month before. For example, offset 0
        // during February 2024 gives 2024-02-01 and 2024-02-29, both at the current time of day.
        Date[] calcDate = new Date[2];
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, offset);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calcDate[0] = calendar.getTime();
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            calcDate[1] = calendar.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calcDate;
    }

    /**
     * 根据月份偏移计算出该月第一天和最后一天
     *
     * @return MM月dd日 - MM月dd日
     */
    public static String getMonthDay(int offset) {
        // Uses the same day-1 and day-0 steps as getMonth, formatted as text. For example,
        // February 2024 gives "02月01日 - 02月29日". If an exception is caught, the unset part stays
        // empty.
        SimpleDateFormat sdf = null;
        String firstDate = "";
        String endDate = "";
        try {
            sdf = new SimpleDateFormat("MM月dd日");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, offset);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            firstDate = sdf.format(calendar.getTime());
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            endDate = sdf.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstDate + " - " + endDate;
    }

    /**
     * 功能描述：日期加day天
     *
     * @return
     */
    public static Date getOffsetDay(Date date, int day) {
        // Same Calendar.add logic as addDay: a negative day goes backwards and month or year
        // boundaries carry over.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, day);
        return calendar.getTime();
    }

    /**
     * 计算月已过的天数
     *
     * @param datetime 时间
     * @return
     */
    public static int getPassDayOfMonth(Date datetime) {
        // The current day counts as passed, so March 5 gives 5.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(datetime);
        int day;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    /**
     * 计算季节已过的天数
     *
     * @param datetime 时间
     * @return
     */
    public static int getPassDayOfSeason(Date datetime) {
        // Adds the full lengths of the quarter's earlier months to the day of month. For
        // 2024-03-05 this is 31 (Jan) + 29 (Feb) + 5 = 65. Month here is the zero-based Calendar
        // constant.
        int days = 0;
        Date date[] = getSeasonDate(datetime);// 当前季节所属的月份日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(datetime);
        int month = calendar.get(Calendar.MONTH);
        if (month == Calendar.JANUARY || month == Calendar.APRIL || month == Calendar.JULY
                || month == Calendar.OCTOBER) {// 季节第一个月
            days = getPassDayOfMonth(datetime);
        } else if (month == Calendar.FEBRUARY || month == Calendar.MAY
                || month == Calendar.AUGUST || month == Calendar.NOVEMBER) {// 季节第二个月
            days = getDayOfMonth(date[0]) + getPassDayOfMonth(datetime);
        } else if (month == Calendar.MARCH || month == Calendar.JUNE
                || month == Calendar.SEPTEMBER || month == Calendar.DECEMBER) {// 季节第三个月
            days = getDayOfMonth(date[0]) + getDayOfMonth(date[1])
                    + getPassDayOfMonth(datetime);
        }
        return days;
    }

    /**
     * 根据月份偏移计算出所在季度的第一月和最后月
     *
     * @return
     */
    public static Date[] getQuarter(int offset) {
        // Shifts now by offset months to day 1 and passes the yyyy-MM-dd text through
        // parseDate(String) to get a Date. It then returns getSeasonDate's first and last entries.
        // For example, offset 2 during February 2024 lands in April, so the result is April 1 and
        // June 30.
        Date[] calcDate = new Date[2];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String firstDate = "";
        Date date = null;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, offset);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        firstDate = sdf.format(calendar.getTime());
        date = parseDate(firstDate);
        calcDate[0] = getSeasonDate(date)[0];
        calcDate[1] = getSeasonDate(date)[2];
        return calcDate;
    }

    /**
     * 计算月剩下的天数
     *
     * @param datetime 时间
     * @return
     */
    public static int getRemainDayOfMonth(Date datetime) {
        // Today is not counted as remaining, so 2024-02-10 gives 29 - 10 = 19.
        return getDayOfMonth(datetime) - getPassDayOfMonth(datetime);
    }

    /**
     * 计算季节剩余的天数
     *
     * @param datetime 时间
     * @return
     */
    public static int getRemainDayOfSeason(Date datetime) {
        // Season length minus the days passed. For 2024-03-05 this is 91 - 65 = 26.
        return getDayOfSeason(datetime) - getPassDayOfSeason(datetime);
    }

    /**
     * 功能： 获取所在周的星期六（周日为一周起始）
     */
    public static Date getSaturdayOfWeek(Date date) {
        // With Sunday as the first day, the week runs Sunday to Saturday. A Sunday input therefore
        // moves forward six days, to the Saturday of the same week.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        return calendar.getTime();
    }

    /**
     * 获取季节
     *
     * @param dt
     * @return
     */
    public static int getSeason(Date dt) {
        // Calendar.MONTH is zero-based, so the cases use named constants. The 0 default is reached
        // only for a month outside January to December.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        int month = calendar.get(Calendar.MONTH);
        int nSeason = 0;
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.FEBRUARY:
            case Calendar.MARCH:// 第一季度
                nSeason = 1;
                break;
            case Calendar.APRIL:
            case Calendar.MAY:
            case Calendar.JUNE:// 第二季度
                nSeason = 2;
                break;
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.SEPTEMBER:// 第三季度
                nSeason = 3;
                break;
            case Calendar.OCTOBER:
            case Calendar.NOVEMBER:
            case Calendar.DECEMBER:// 第四季度
                nSeason = 4;
                break;
        }
        return nSeason;
    }

    /**
     * 功能描述：根据时间获取季节月份时间数组
     *
     * @param datetime
     * @return
     */
    public static Date[] getSeasonDate(Date datetime) {
        // date[0] and date[1] are day 1 of the quarter's first and second months, so setting a month
        // cannot overflow from a 31st; the time of day is kept. date[2] is the last day of the
        // quarter's third month.
        Date[] date = new Date[3];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(datetime);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The quarter comes from the original date, and the year is never changed. For example,
        // 2024-05-20 10:00 gives 2024-04-01 10:00, 2024-05-01 10:00 and 2024-06-30 10:00.
        int nSeason = getSeason(datetime);
        if (nSeason == 1) {// 第一季度
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            date[0] = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
            date[1] = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.MARCH);
            // getActualMaximum is read after the month is set, so it gives the length of the
            // quarter's third month in that year.
            calendar.set(Calendar.DAY_OF_MONTH,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            date[2] = calendar.getTime();
        } else if (nSeason == 2) {// 第二季度
            calendar.set(Calendar.MONTH, Calendar.APRIL);
            date[0] = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.MAY);
            date[1] = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.JUNE);
            calendar.set(Calendar.DAY_OF_MONTH,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            date[2] = calendar.getTime();
        } else if (nSeason == 3) {// 第三季度
            calendar.set(Calendar.MONTH, Calendar.JULY);
            date[0] = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.AUGUST);
            date[1] = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
            calendar.set(Calendar.DAY_OF_MONTH,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            date[2] = calendar.getTime();
        } else if (nSeason == 4) {// 第四季度
            calendar.set(Calendar.MONTH, Calendar.OCTOBER);
            date[0] = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
            date[1] = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            date[2] = calendar.getTime();
        }
        return date;
    }

    /**
     * 功能： 获取所在周的星期日（周日为一周起始）
     */
    public static Date getSunOfWeek(Date date) {
        // In a Sunday-first week, the result is the Sunday on or before the date. Wednesday
        // 2024-03-06 gives 2024-03-03.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return calendar.getTime();
    }

    /**
     * 功能： 获取所在周的星期日（周一为一周起始）
     */
    public static Date getSundayOfWeek(Date date) {
        // In a Monday-first week, the result is the Sunday on or after the date. Wednesday
        // 2024-03-06 gives 2024-03-10.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return calendar.getTime();
    }

    /**
     * 功能描述：毫秒转为分钟
     */
    public static String getTimeByMillSecond(long millSecond) {
        int minutes = 0;
        String minuteStr = "";
        try {
            // Integer division truncates, so 125000 ms gives "2".
            minutes = (int) (millSecond / 1000 / 60);
            minuteStr = minutes + "";
        } catch (Exception e) {
        }

        return minuteStr;
    }

    /**
     * 获取某一天所在星期的开始和结束日期
     */
    public static String getWeekBeginAndEndDate(Date date, String formatter) {
        // Pairs the Monday-first bounds of getMondayOfWeek and getSundayOfWeek. A null formatter
        // means yyyy-MM-dd in formatDate, giving e.g. "2024-03-04 - 2024-03-10".
        Date monday = getMondayOfWeek(date);
        Date sunday = getSundayOfWeek(date);
        String one = formatDate(monday, formatter);
        String last = formatDate(sunday, formatter);
        return one + " - " + last;
    }

    /**
     * 获取date那一周的指定起始天0-6
     *
     * @param date
     * @param firstDay
     * @return
     */
    public static String[] getWeekByDate(Date date, int firstDay) {
        String[] week = new String[3];
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 多去了1天
        calendar.add(Calendar.DATE, -1);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // getFirstDayOfWeek returns the MONDAY constant 2 just set, so the step below adds 2 -
        // offset days. For date = Wednesday 2024-03-06 and firstDay 0, the day before is Tuesday
        // (DAY_OF_WEEK 3). The offset is 3, the step is -1, and the start becomes Monday
        // 2024-03-04. Each extra unit of firstDay moves the start one more day forward.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - firstDay;
        calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - offset);
        String firstDate = sdf.format(calendar.getTime());
        // Slots 0 and 1 hold the start and end as Unix-second strings, keeping the input's time of
        // day. Slot 2 holds the "MM月dd日 - MM月dd日" label.
        week[0] = String.valueOf(calendar.getTime().getTime() / 1000);
        // The end is six days after the start, so the range covers seven days: 03月04日 to 03月10日 in
        // the example.
        calendar.add(Calendar.DATE, 6);
        String endDate = sdf.format(calendar.getTime());
        week[1] = String.valueOf(calendar.getTime().getTime() / 1000);
        week[2] = firstDate + " - " + endDate;
        return week;
    }

    /**
     * 获取date那一周的指定起始天0-6
     *
     * @param date
     * @param firstDay
     * @return
     */
    public static Date[] getWeekByDateToDate(Date date, int firstDay) {
        Date[] calcDate = new Date[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 多去了1天
        calendar.add(Calendar.DATE, -1);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Uses the same arithmetic as getWeekByDate: with firstDay 0, any day from Monday
        // 2024-03-04 to Sunday 2024-03-10 yields a start of 2024-03-04.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - firstDay;
        calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - offset);
        calcDate[0] = calendar.getTime();
        calendar.add(Calendar.DATE, 6);
        calcDate[1] = calendar.getTime();
        return calcDate;
    }

    /**
     * 功能： 取得一年中的第几周（从0开始）
     */
    public static int getWeekOfYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // WEEK_OF_YEAR depends on the default locale's first day of week and minimal days in the
        // first week. Subtracting 1 makes the first week 0.
        return c.get(Calendar.WEEK_OF_YEAR) - 1;
    }

    /**
     * 功能 ：判断是否为闰年
     *
     * @param year
     * @return
     */
    public static boolean isLeapYear(int year) {
        // Applies the Gregorian rule, so 2024 and 2000 are leap years while 1900 and 2023 are not.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }


    /**
     * 功能描述： 以2000-01-01 00:00（东八区）为起点，加上秒数后格式化
     *
     * @param timeStamp 秒数
     * @return
     */
    public static String parseBySecond(int timeStamp) {
        SimpleDateFormat sdf = null;
        Calendar calendar = Calendar.getInstance();
        // The long literal 1000L keeps the multiplication in long arithmetic. In int arithmetic,
        // 3000000 * 1000 would overflow. The sum is formatted in the default time zone.
        calendar.setTimeInMillis(946656000000L + timeStamp * 1000L);

        sdf = new SimpleDateFormat(EnumDateFormatter.DATE_TIME_HOUR_STR.getFormatter());
        return sdf.format(calendar.getTime());
    }

    /**
     * 功能描述：日期转成String yyyy-MM-dd
     *
     * @param date
     * @return
     */
    public static String parseDate(Date date) {
        // Formats with the DATE_STR pattern. A null date is not handled.
        return new SimpleDateFormat(EnumDateFormatter.DATE_STR.getFormatter()).format(date);
    }

    /**
     * 功能描述：(字符串转时间)
     *
     * @param byr yyyy-MM-dd
     * @return Date
     */
    public static Date parseDate(String byr) {
        // Passes the DATE_STR pattern explicitly, so the DATE_TIME_STR fallback of the
        // two-argument overload is not used.
        return parseDate(byr, EnumDateFormatter.DATE_STR.getFormatter());
    }

    /**
     * 转换- 字符串 -> Date
     *
     * @return Date 格式为空则使用 DATE_TIME_STR，解析失败返回null
     */
    public static Date parseDate(String dateStr, String format) {
        // A null format falls back to DATE_TIME_STR. An invalid pattern or unparseable text is
        // caught and gives null.
        if (format == null) {
            format = EnumDateFormatter.DATE_TIME_STR.getFormatter();
        }
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            date = sdf.parse(dateStr);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return date;
    }

    /**
     * 按指定格式转换为字符串日期
     *
     * @param date      日期
     * @param formatter 格式
     * @return 字符串日期
     */
    public static String parseDateByFormatter(Date date, EnumDateFormatter formatter) {
        // Both arguments are dereferenced without checks, so neither may be null.
        SimpleDateFormat sdf = new SimpleDateFormat(formatter.getFormatter());
        return sdf.format(date);
    }

    /**
     * 功能描述：日期小时转成String yyyy-MM-dd hh
     *
     * @param date
     * @return
     */
    public static String parseDateHour(Date date) {
        // Formats with whatever pattern DATE_HOUR_STR supplies.
        return new SimpleDateFormat(EnumDateFormatter.DATE_HOUR_STR.getFormatter()).format(date);
    }

    /**
     * 功能描述：日期mmddhh
     *
     * @return
     */
    public static String parseDateMMddHH() {
        // HH is the 24-hour field, so March 5 at 14 o'clock gives "030514".
        return new SimpleDateFormat("MMddHH").format(new Date());
    }

    /**
     * 按规则转换日期为十进制数字
     */
    public static int parseDateNum(Date date, EnumDateFormatter formatter) {
        // Strips '-', ':' and spaces from the pattern so the output is digits only. A pattern such
        // as yyyy-MM-dd would become yyyyMMdd and give 20240305. Leading zeros vanish, so "03"
        // gives 3. Output above 2147483647, such as the 12 digits of yyyyMMddHHmm, throws
        // NumberFormatException.
        String formatterStr = formatter.getFormatter();
        formatterStr = formatterStr.replace("-", "");
        formatterStr = formatterStr.replace(":", "");
        formatterStr = formatterStr.replace(" ", "");
        return Integer.valueOf(new SimpleDateFormat(formatterStr).format(date));
    }

    /**
     * 功能描述：日期小时转成String yyyy-MM-dd hh:mm:ss
     *
     * @param date
     * @return
     */
    public static String parseDateTime(Date date) {
        // Formats with the DATE_TIME_STR pattern.
        return new SimpleDateFormat(EnumDateFormatter.DATE_TIME_STR.getFormatter()).format(date);
    }

    /**
     * 功能描述：(字符串转时间)
     *
     * @param strDateTime yyyy-MM-dd hh:mm:ss
     * @return Date
     */
    public static Date parseDateTime(String strDateTime) {
        // Null is returned when the text does not match DATE_TIME_STR.
        return parseDate(strDateTime, EnumDateFormatter.DATE_TIME_STR.getFormatter());
    }

    /**
     * 功能描述：(显示)
     *
     * @param date
     * @return
     */
    public static String parseDateToyymmdd(Date date) {
        // Produces the same text as parseDate(Date).
        return new SimpleDateFormat(EnumDateFormatter.DATE_STR.getFormatter()).format(date);
    }

    /**
     * 功能描述：'Date -> 字符串' yyyyMMdd
     *
     * @param date
     * @return
     */
    public static String parseDateyymmdd(Date date) {
        // Formats with the DATE_NUM pattern.
        return new SimpleDateFormat(EnumDateFormatter.DATE_NUM.getFormatter()).format(date);
    }

    /**
     * 功能描述：以2000-01-01 00:00（东八区）为起点，加上秒数后格式化
     */
    public static String parseHorseByMillSecond(int second) {
        SimpleDateFormat sdf = null;
        Calendar calendar = Calendar.getInstance();
        // Uses the same base and long multiplication as parseBySecond, so both methods return the
        // same text for the same input.
        calendar.setTimeInMillis(946656000000L + second * 1000L);

        sdf = new SimpleDateFormat(EnumDateFormatter.DATE_TIME_HOUR_STR.getFormatter());
        return sdf.format(calendar.getTime());
    }

    /**
     * 功能描述：时间戳转成日期
     * unix时间戳
     *
     * @return
     */
    public static Date timeStampToDate(Integer timeStamp) {
        // Unboxing a null timeStamp throws NullPointerException. Multiplying by 1000L widens to
        // long before the multiplication.
        Long ts = timeStamp.intValue() * 1000L;
        return new Date(ts.longValue());
    }

    /**
     * 功能描述：时间戳转成日期传入单位是秒
     *
     * @return
     */
    public static String timeStampToDateStr(String timeStamp, EnumDateFormatter dateFormatter) {
        // Long.parseLong throws NumberFormatException for non-digit or empty text. The seconds are
        // then scaled to milliseconds, so "1700000000" becomes 1700000000000.
        Long ts = Long.parseLong(timeStamp);
        ts = ts * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatter.getFormatter());
        return sdf.format(new Date(ts));
    }

    /**
     * 功能描述：unix时间戳转成日期时间字符串
     *
     * @return
     */
    public static String timeString(int timeStamp) {
        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the boxed long is
        // formatted directly without building another Date.
        long a = new Date(timeStamp * 1000L).getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(EnumDateFormatter.DATE_TIME_STR.getFormatter());
        return sdf.format(a);
    }
}

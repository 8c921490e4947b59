/*
 * Static helpers for email format checks, density-based unit conversion, screen measurement,
 * external storage state, date-text to epoch-second conversion and MAC address reordering.
 * Converters called without a Context fall back to the application context in
 * MainApplication.mContext, and screenSize writes the display size into MainApplication's static
 * width and height fields. The date helpers parse with SimpleDateFormat in the default time zone
 * and give 0 or "" when the text cannot be parsed.
 */
package com.dormetia.odm.kissfit.common.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.support.annotation.ColorRes;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dormetia.odm.kissfit.MainApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统的工具类
 */
public class SystemUtil {

    /**
     * 检查邮箱格式是否合法
     *
     * @param str 要检查的邮箱
     * @return true合法 false非法
     */
    public static boolean checkEmaile(String str) {
        String regex = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";

        Pattern p = Pattern.compile(regex);

        Matcher m = p.matcher(str);

        return m.matches();
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dp2px(float dpValue) {
        // Both this and the one-argument dipTopx pass null, so dipTopx(Context, float) falls back
        // to the application context.
        return dipTopx(null, dpValue);
    }

    public static int dipTopx(float dpValue) {
        return dipTopx(null, dpValue);
    }

    public static int dipTopx(Context context, float dpValue) {
        final float scale = (null == context ? MainApplication.mContext : context).getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values. Example: 3 dp at
        // density 1.5 gives 4.5 + 0.5, which becomes 5 px.
        return (int) (dpValue * scale + 0.5F);
    }

    /**
     * 根据手机的分辨率 px(像素) 的单位 转成为dp
     */

    public static int pxTodip(float pxValue) {
        return pxTodip(MainApplication.mContext, pxValue);
    }

    public static int pxTodip(Context context, float pxValue) {
        // Needs a non-null context, unlike dipTopx. Example: 5 px at density 1.5 gives 3.33 + 0.5,
        // truncated to 3 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5F);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font scale, so the result changes with the system font
        // size setting.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5F);
    }

    public static int sp2px(float spValue) {
        final float scale = MainApplication.mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5F);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(float pxValue) {
        final float scale = MainApplication.mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5F);
    }

    public static void screenSize() {
        // Reads the default display's metrics and stores the pixel width and height in
        // MainApplication's static fields; nothing is returned.
        final WindowManager wm = (WindowManager) MainApplication.mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        MainApplication.mScreenWidth = dm.widthPixels;
        MainApplication.mScreenHeight = dm.heightPixels;
    }

    public static int getColor(@ColorRes int id) {
        return MainApplication.mContext.getResources().getColor(id);
    }

    // 获取外部存储状态
    public static boolean isHasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; a read-only mount or removed storage gives false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    //把画面系统时间 装换 成毫秒
    public static long getTimeTamp(String time, String format) {
        long timeTamp = 0;
        SimpleDateFormat simpleDateFormat = null;
        if (null == format) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            simpleDateFormat = new SimpleDateFormat(format);
        }
        try {
            // The parsed millisecond time is divided by 1000, so the result is in seconds since
            // the epoch. A null format uses yyyy-MM-dd HH:mm:ss, and unparseable text leaves 0.
            timeTamp = Long.parseLong(String.valueOf(simpleDateFormat.parse(time).getTime() / 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeTamp;
    }

    /**
     * 把string的年月日时分秒装换成时间戳
     *
     * @param format 如果传入空表示 按照（yyyy-MM-dd HH:mm:ss）格式化时间毫秒值ms
     * @return S
     */
    public static int getTimesTamp(String time, String format) {
        int timeTamp = 0;
        SimpleDateFormat simpleDateFormat = null;
        if (null == format) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            simpleDateFormat = new SimpleDateFormat(format);
        }
        try {
            // Same parse as getTimeTamp but narrowed to int; Integer.parseInt throws
            // NumberFormatException if the seconds value exceeds int range.
            timeTamp = Integer.parseInt(String.valueOf(simpleDateFormat.parse(time).getTime() / 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeTamp;
    }

    public static int getTodayTimestemp() {
        final Calendar cd = Calendar.getInstance();
        final int year = cd.get(Calendar.YEAR);
        final int month = cd.get(Calendar.MONTH) + 1;// 这里用的是西方的月份，月份值比中国的少1，所以这里记得中国月份要加1
        final int day = cd.get(Calendar.DAY_OF_MONTH);

        // Month and day are not zero-padded, which the non-strict SimpleDateFormat parse still
        // accepts; the result is today's local midnight in seconds.
        String timeStr =  year + "-" + month + "-" + day + " 00:00:00";

        return getTimesTamp(timeStr, null);
    }

    public static String getTimestamp(String format) {
        String timesTamp = "";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = new Date();
        try {
            // Formatting now and parsing it back drops every field the format lacks, so
            // "yyyy-MM-dd" yields today's midnight. The first ten chars of the millisecond text
            // are whole seconds while that value has 13 digits.
            timesTamp = String.valueOf(simpleDateFormat.parse(simpleDateFormat.format(date))
                            .getTime()).substring(0,10); //like "yyyy-MM-dd HH:mm:ss SSS"
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timesTamp;
    }

    // mac 地址转换成为 ios 设置的BLE地址
    public static String macToIos(String mac) {

        StringBuffer sb = new StringBuffer();

        // Indexes 5 down to 0 are read, so at least six colon-separated groups are needed; extra
        // groups are ignored and fewer throw ArrayIndexOutOfBoundsException. Example:
        // "01:02:03:04:05:06" becomes "060504030201".
        final String[] split = mac.split(":");

        for (int i = 5; i >=0 ; i--) {

            sb.append(split[i]);

        }

        return sb.toString();
    }

    //把mac 地址转换成为10进制
    public static String macTointNo(String str) {
        final String[] split = str.split(":");

        final StringBuffer stringBuffer = new StringBuffer();

        for (int i = 5; i >= 0; i--) {
            stringBuffer.append(split[i]);
        }

        // The reversed groups are parsed as one hex number and returned in decimal. Example:
        // "00:00:00:00:00:01" becomes "010000000000", which is 1099511627776.
        return String.valueOf(Long.parseLong(stringBuffer.toString(), 16));
    }

    public static Point getScreenSize(){
        return getScreenSize(MainApplication.mContext);
    }

    public static Point getScreenSize(Context context) {
        Point point = new Point();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        return point;
    }
}

/*
 * Pairs a numeric code with a date pattern; getFormatter hands out the pattern text and getVal the
 * code.
 */
package com.dormetia.odm.kissfit.common;

/**
 * 日期格式
 */
public enum EnumDateFormatter {
    DATE_STR(1,"yyyy-MM-dd"),
    DATE_NUM(2,"yyyyMMdd"),
    /**
     * Codes repeat: 2 is shared by DATE_NUM and DATE_NUM_YEAR, and 1 by DATE_STR and
     * DATE_MONTH_NUM, so getVal cannot single out a constant. DATE_NUM_YEAR and DATE_NUM_2 also
     * share the pattern "yy".
     */
    DATE_NUM_YEAR(2,"yy"),
    DATE_TIME_STR(3,"yyyy-MM-dd HH:mm:ss"),
    DATE_TIME_NUM(4,"yyyyMMddHHmmss"),
    DATE_HOUR_STR(5,"yyyy-MM-dd-HH"),
    DATE_HOUR_NUM(6,"yyyyMMddHH"),
    DATE_TIME_HOUR_STR(7,"HH:mm:ss"),
    DATE_TIME_HOUR_NUM(8,"HHmmss"),
    DATE_TIME_LONG_STR(9,"yyyy-MM-dd HH:mm:ss:SS"), //timestamp精确到毫秒
    DATE_TIME_LONG_NUM(10,"yyyyMMddHHmmssSS"), //timestamp精确到毫秒
    DATE_NUM_2(11,"yy"),

    DATE_YEAR_NUM(20,"yyyy"),
    DATE_MOTH_NUM(21,"MM"),
    DATE_DAY_NUM(22,"dd"),
    DATE_WEEK_NUM(23,"E"),

    DATE_TIME_HOUR_SHORT_STR(24,"HH:mm"),

    DATE_MONTH_NUM(1,"MM月dd日"),

    DATE_MINUTE_NUM(25,"yyyyMMddHHmm"),
    ;

    private int val;
    private String formatter;
    private EnumDateFormatter(int val, String formatter) {
        this.val = val;
        this.formatter = formatter;
    }

    public String getFormatter() {
        return formatter;
    }

    public int getVal() {
        return val;
    }
}

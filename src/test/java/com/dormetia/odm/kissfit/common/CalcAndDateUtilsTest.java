/*
 * Checks edge cases in CalcUtils, CommonUtil and DateUtils: unparseable numbers falling back to
 * defaults, decimal truncation, quarter arithmetic at a month's last day, time comparison, and the
 * current Unix time.
 */
package com.dormetia.odm.kissfit.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

public class CalcAndDateUtilsTest {

    @Test
    public void numbersThatCannotBeReadGiveTheDefault() {
        // NaN cannot be rounded to an int, so the default 7 comes back.
        assertEquals(7, CalcUtils.toIntRound(Float.NaN, 7));
        // A lone minus sign is not a number.
        assertEquals(1.5, CalcUtils.getDouble("-", 1.5), 0);
        assertEquals(2f, CalcUtils.getFloat("1.2.3", 2f), 0);
        // A leading "-." still parses, to -0.5, rather than giving the default.
        assertEquals(-0.5f, CalcUtils.getFloat("-.5", 2f), 0);
        // Eleven digits starting with 1 pass; the same length with a comma fails.
        assertTrue(CommonUtil.isMobileNO("13912345678") && !CommonUtil.isMobileNO("1,912345678"));
    }

    @Test
    public void truncationKeepsTheDecimalsWritten() {
        // 1.99 has no exact binary form and is stored a little below it. Truncating that stored
        // value naively would give "1.98", so the result must follow the written decimals.
        assertEquals("1.99", CalcUtils.doubleToStringDown(1.99, 2));
    }

    @Test
    public void quarterOfAThirtyFirst() {
        Date may31 = DateUtils.StrToDate("2016-05-31");
        assertEquals("2016-04-01", DateUtils.formatDate(DateUtils.getFirstDateOfSeason(may31), "yyyy-MM-dd"));
        // The quarter's length: 30 + 31 + 30 = 91 days.
        assertEquals(91, DateUtils.getDayOfSeason(may31));
        // Days passed include the given day itself: all 30 days of the first month and 31 of the
        // second.
        assertEquals(30 + 31, DateUtils.getPassDayOfSeason(may31));
        // A leap-year February counts 29 days.
        assertEquals(31 + 29 + 10, DateUtils.getPassDayOfSeason(DateUtils.StrToDate("2016-03-10")));
    }

    @Test
    public void noonComesAfterTheMorning() {
        // compare_dateTime answers 1 when the first time is the later one.
        assertEquals(1, DateUtils.compare_dateTime("2016-01-05 12:30", "2016-01-05 09:00"));
    }

    @Test
    public void unixTimeStampIsNow() {
        long now = System.currentTimeMillis() / 1000;
        // Seconds, not milliseconds, compared with a tolerance of one second.
        assertTrue(Math.abs(DateUtils.getCurrentUnixTimeStamp() - now) <= 1);
    }
}

/*
 * Layout helpers for a report chart: pixel sizes read once from dimension resources, averages of
 * weight records for the summary bean, day/month labels, and the mapping of a value to a vertical
 * pixel position.
 */
package com.dormetia.odm.kissfit.common.util;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.logic.bean.ReportBottomItemBean;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportLayout {

    /**
     * These are read in the static initializer from MainApplication.mContext, so that context must
     * exist before this class is first touched.
     */
    public final static int viewMaxHeight = MainApplication.mContext.getResources().getDimensionPixelOffset(R.dimen.report_view_max_height);
    public final static int contentMaxHeight = MainApplication.mContext.getResources().getDimensionPixelOffset(R.dimen.report_content_max_height);
    public final static int dateBarHeight = MainApplication.mContext.getResources().getDimensionPixelOffset(R.dimen.report_date_bar_height);
    public final static int maxWidth = MainApplication.mContext.getResources().getDimensionPixelOffset(R.dimen.report_max_width);
    /**
     * Integer division drops the remainder, e.g. a maxWidth of 703 gives 100.
     */
    public final static int itemWidth = maxWidth / 7;

    /**
     * Returns null for a null or empty list. Averages weight over every record and fat over
     * records with fat above zero, and keeps the last record's date and weight and the last
     * positive fat. Example: weights 60 and 62 with fats 20 and 0 give average weight 61, average
     * fat 20, last weight 62 and last fat 20. With no positive fat the average fat is left unset.
     */
    public static ReportBottomItemBean calcAverageValue(List<WeightInfo> weightInfos) {
        if (weightInfos == null || weightInfos.size() == 0) {
            return null;
        }
        ReportBottomItemBean bean = new ReportBottomItemBean();
        float weightTotal = 0;
        float weightCount = 0;
        float fatTotal = 0;
        float fatCount = 0;

        for (int i = 0, j = weightInfos.size(); i < j; i++) {
            //average fat
            if (weightInfos.get(i).getFat() > 0) {
                fatTotal += weightInfos.get(i).getFat();
                fatCount++;
                bean.setLastFat(weightInfos.get(i).getFat());
            }
            //average weight
            weightTotal += weightInfos.get(i).getWeight();
            weightCount++;
            // Timestamps are in seconds, hence the multiply by 1000 for Date's milliseconds.
            bean.setDate(new Date(weightInfos.get(i).getTimeStamp() * 1000L));
            bean.setLastWeight(weightInfos.get(i).getWeight());
        }
        if (fatCount > 0) {
            bean.setAverageFat(fatTotal / fatCount);
        }
        bean.setAverageWeight(weightTotal / weightCount);
        return bean;
    }

    /**
     * @return return the max height of bar,
     */
    public static int getItemViewMaxHeight() {
        return viewMaxHeight;
    }

    /**
     * @return return the max width of item,
     */
    public static int getItemViewMaxWidth() {
        return maxWidth;
    }

    /**
     * @return return the max height of date bar at the bottom of Item,
     */
    public static int getItemViewDateBarHeight() {
        return dateBarHeight;
    }

    /**
     * @return return the width of one item, a seventh of the max width,
     */
    public static int getItemViewWidth() {
        return itemWidth;
    }

    /**
     * Builds a zero-padded "dd/MM" label in the default time zone from epoch milliseconds, e.g.
     * the fifth of March gives "05/03".
     */
    public final static String getStrByDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;

        StringBuilder sb = new StringBuilder();
        sb.append("");

        if (day > 9) {
            sb.append(day).append("/");
        } else {
            sb.append("0").append(day).append("/");
        }

        if (month > 9) {
            sb.append(month);
        } else {
            sb.append("0").append(month);
        }
        return sb.toString();
    }

    /**
     * Returns -1 for a value of exactly zero; otherwise vMin maps to contentMaxHeight plus a top
     * offset and vMax to the offset alone, so larger values sit higher. The offset is half the
     * height left after content and date bar: with view 300, content 200 and date bar 40 it is 30,
     * and a value halfway between vMin and vMax lands at 130.
     */
    public static float getYByValue(float value, float vMin, float vMax) {
        if (value == 0) {
            return -1;
        }
        float drawHeight = ((1 - ((value - vMin) / (vMax - vMin))) * contentMaxHeight)
                + ((viewMaxHeight - contentMaxHeight - dateBarHeight) / (float) 2);
        return drawHeight;
    }
}

/*
 * Holds the summary figures for a report: two averages, four changes split by scale mode, and the
 * latest weight, fat and date. Each value is read and written through plain getters and setters
 * with no checks or derived values. ReportDataBean keeps a list of these in its itemData field.
 */
package com.dormetia.odm.kissfit.logic.bean;

import java.util.Date;

public class ReportBottomItemBean {
    /**
     * The explicit zero is the same as Java's float default, so an average that was never set
     * reads as 0 and cannot be told apart from a real zero.
     */
    private float averageWeight = 0;//体重平均值

    private float averageFat = 0;//体脂平均值

    private float weightmodeWeightChange = 0;//体重计模式下的体重增减

    private float weightmodeFatChange = 0;//体重计模式下的体脂增减

    private float fatmodelWeightChange = 0;//体脂计模式下的体重增减

    private float fatmodelFatChange = 0;//体脂计模式下的体脂增减

    /**
     * lastWeight and lastFat have no initializer, but as float fields they still start at 0.0f.
     */
    private float lastWeight;//最新记录体重

    private float lastFat;//最新记录体脂

    /**
     * date is the only reference field and stays null until setDate is called, in which case
     * toString prints "date=null".
     */
    private Date date;//最新记录的日期

    public float getAverageFat() {
        return averageFat;
    }

    public float getAverageWeight() {
        return averageWeight;
    }

    public Date getDate() {
        return date;
    }

    public float getFatmodelFatChange() {
        return fatmodelFatChange;
    }

    public float getFatmodelWeightChange() {
        return fatmodelWeightChange;
    }

    public float getLastFat() {
        return lastFat;
    }

    public float getLastWeight() {
        return lastWeight;
    }

    public float getWeightmodeFatChange() {
        return weightmodeFatChange;
    }

    public float getWeightmodeWeightChange() {
        return weightmodeWeightChange;
    }

    public void setAverageFat(float averageFat) {
        this.averageFat = averageFat;
    }

    public void setAverageWeight(float averageWeight) {
        this.averageWeight = averageWeight;
    }

    /**
     * Keeps the caller's Date object itself, so later changes to that object also show through
     * getDate.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public void setFatmodelFatChange(float fatmodelFatChange) {
        this.fatmodelFatChange = fatmodelFatChange;
    }

    public void setFatmodelWeightChange(float fatmodelWeightChange) {
        this.fatmodelWeightChange = fatmodelWeightChange;
    }

    public void setLastFat(float lastFat) {
        this.lastFat = lastFat;
    }

    public void setLastWeight(float lastWeight) {
        this.lastWeight = lastWeight;
    }

    public void setWeightmodeFatChange(float weightmodeFatChange) {
        this.weightmodeFatChange = weightmodeFatChange;
    }

    public void setWeightmodeWeightChange(float weightmodeWeightChange) {
        this.weightmodeWeightChange = weightmodeWeightChange;
    }

    @Override
    public String toString() {
        // Prints all nine fields in declaration order, floats in Java's default float format.
        return "ReportBottomItemBean{" +
                "averageWeight=" + averageWeight +
                ", averageFat=" + averageFat +
                ", weightmodeWeightChange=" + weightmodeWeightChange +
                ", weightmodeFatChange=" + weightmodeFatChange +
                ", fatmodelWeightChange=" + fatmodelWeightChange +
                ", fatmodelFatChange=" + fatmodelFatChange +
                ", lastWeight=" + lastWeight +
                ", lastFat=" + lastFat +
                ", date=" + date +
                '}';
    }
}

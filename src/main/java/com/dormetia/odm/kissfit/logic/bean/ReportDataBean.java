/*
 * Bundles the data for one report: per-date ReportValueBean points for weight and for fat, a list
 * of ReportBottomItemBean summaries, and a max and min bound for each series. Nothing is computed
 * here. The bounds are stored apart from the lists, and each list stays null until its setter is
 * called.
 */
package com.dormetia.odm.kissfit.logic.bean;

import java.util.List;

public class ReportDataBean {

	/**
	 * Lists are kept by reference, so later changes the caller makes to a list show up here.
	 */
	private List<ReportValueBean> weightData;

	private List<ReportValueBean> fatData;

	private List<ReportBottomItemBean> itemData;

	private float maxWeightValue;

	private float minWeightValue;

	private float maxFatValue;

	private float minFatValue;

	public List<ReportValueBean> getFatData() {
		return fatData;
	}

	public List<ReportBottomItemBean> getItemData() {
		return itemData;
	}

	public float getMaxFatValue() {
		return maxFatValue;
	}

	public float getMaxWeightValue() {
		return maxWeightValue;
	}

	public float getMinFatValue() {
		return minFatValue;
	}

	/**
	 * The getter and setter spell this property MinWeiht, but both read and write minWeightValue.
	 */
	public float getMinWeihtValue() {
		return minWeightValue;
	}

	public List<ReportValueBean> getWeightData() {
		return weightData;
	}

	public void setFatData(List<ReportValueBean> fatData) {
		this.fatData = fatData;
	}

	public void setItemData(List<ReportBottomItemBean> itemData) {
		this.itemData = itemData;
	}

	public void setMaxFatValue(float maxFatValue) {
		this.maxFatValue = maxFatValue;
	}

	public void setMaxWeightValue(float maxWeightValue) {
		this.maxWeightValue = maxWeightValue;
	}

	public void setMinFatValue(float minFatValue) {
		this.minFatValue = minFatValue;
	}

	public void setMinWeihtValue(float minWeihtValue) {
		this.minWeightValue = minWeihtValue;
	}

	public void setWeightData(List<ReportValueBean> weightData) {
		this.weightData = weightData;
	}
}

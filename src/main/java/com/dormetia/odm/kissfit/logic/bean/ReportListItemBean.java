/*
 * Holds one row of a report list: a record timestamp, a title, a weight, an id and an int view
 * type, all set without checks.
 */
package com.dormetia.odm.kissfit.logic.bean;

public class ReportListItemBean {
	private long date;//记录日期对应的时间戳
	private String title;
	private float weight;
	/**
	 * viewType has no constants defined here, so the meaning of each value is decided by whoever
	 * reads it.
	 */
	private int viewType;

	public long getDate() {
		return date;
	}

	public int getId() {
		return id;
	}



	public String getTitle() {
		return title;
	}

	public int getViewType() {
		return viewType;
	}

	public float getWeight() {
		return weight;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setId(int id) {
		this.id = id;
	}

	

	public void setTitle(String title) {
		this.title = title;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	private int id;
}

package com.dormetia.odm.kissfit.logic.bean;

/**
 * Holds one point of a report series: its timestamp and value, the values of the records before
 * and after it, and two display strings. The neighbour values are stored, not computed, so the
 * caller must fill them.
 */
public class ReportValueBean {
	//记录日期对应的时间戳
	private long date;
	//当前记录日期的value
	private float value;
	//上一次记录的value
	private float upValue;
	//下一次记录的value
	private float nextValue;
	//当前记录日期的value文本
	private String valueText;
	//当前选中的value文本
	private String selectValueText;
	
	public long getDate() {
		return date;
	}



	public float getNextValue() {
		return nextValue;
	}

	public String getSelectValueText() {
		return selectValueText;
	}

	public float getUpValue() {
		return upValue;
	}

	public float getValue() {
		return value;
	}

	public String getValueText() {
		return valueText;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setNextValue(float nextValue) {
		this.nextValue = nextValue;
	}

	public void setSelectValueText(String selectValueText) {
		this.selectValueText = selectValueText;
	}

	public void setUpValue(float upValue) {
		this.upValue = upValue;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setValueText(String valueText) {
		this.valueText = valueText;
	}

	@Override
	public String toString() {
		// The printed prefix is "ReportBean", not this class's name. Both text fields are wrapped
		// in single quotes, so a null prints as 'null'.
		return "ReportBean{" +
				"date=" + date +
				", value=" + value +
				", upValue=" + upValue +
				", nextValue=" + nextValue +
				", valueText='" + valueText + '\'' +
				", selectValueText='" + selectValueText + '\'' +
				'}';
	}
}

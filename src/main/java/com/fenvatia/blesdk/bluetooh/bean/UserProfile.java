/*
 * Mutable per-user body profile with plain getters and setters and no range checks; most fields
 * start with preset values, so an untouched profile still carries usable numbers.
 */
package com.fenvatia.blesdk.bluetooh.bean;

public class UserProfile {
	
	private int userId;
	/**
	 * Height and basis weight start at zero, and userId at 0 because it has no initializer.
	 */
	private int height = 0;
	private float basisWeight = 0.0f;
	/**
	 * Bust, sex, unit, waistLine and bodyType are shorts, so callers holding an int must cast, and
	 * a value such as 40000 silently wraps.
	 */
	private short bust = 90;
	private short sex = 1;
	private short unit = 1;
	private int age = 20;
	private short waistLine = 85;
	private boolean syncBle = false;
	/**
	 * Starts at -1, and syncBle starts false, until the setters run.
	 */
	private short bodyType = -1;
	
	public int getAge() {
		return age;
	}
	public float getBasisWeight() {
		return basisWeight;
	}
	public short getBodyType() {
		return bodyType;
	}
	public short getBust() {
		return bust;
	}
	public int getHeight() {
		return height;
	}
	public short getSex() {
		return sex;
	}
	public short getUnit() {
		return unit;
	}
	public int getUserId() {
		return userId;
	}
	public short getWaistLine() {
		return waistLine;
	}
	public boolean isSyncBle() {
		return syncBle;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setBasisWeight(float basisWeight) {
		this.basisWeight = basisWeight;
	}
	public void setBodyType(short bodyType) {
		this.bodyType = bodyType;
	}
	public void setBust(short bust) {
		this.bust = bust;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setSex(short sex) {
		this.sex = sex;
	}
	public void setSyncBle(boolean syncBle) {
		this.syncBle = syncBle;
	}
	public void setUnit(short unit) {
		this.unit = unit;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setWaistLine(short waistLine) {
		this.waistLine = waistLine;
	}
	
}

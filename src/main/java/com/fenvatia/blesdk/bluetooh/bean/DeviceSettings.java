/*
 * Mutable settings holder that groups sleep time, a count, an address string, a base weight, a
 * resend flag and a UserProfile reference; its getters and setters perform no checks.
 */
package com.fenvatia.blesdk.bluetooh.bean;

public class DeviceSettings {

	private int sleepTime;
	private int count;
	/**
	 * Base weight starts at 0.0 and resend at false; sleepTime and count default to 0 and the
	 * address to null.
	 */
	private float baseWeight = 0.0f;
	private boolean isresend = false;
	private String addresStr;
	private UserProfile userBase;
	
	public String getAddresStr() {
		return addresStr;
	}
	public float getBaseWeight() {
		return baseWeight;
	}
	public int getCount() {
		return count;
	}
	public int getSleepTime() {
		return sleepTime;
	}
	public UserProfile getUserBase() {
		return userBase;
	}
	public boolean isIsresend() {
		return isresend;
	}
	public void setAddresStr(String addresStr) {
		this.addresStr = addresStr;
	}
	public void setBaseWeight(float baseWeight) {
		this.baseWeight = baseWeight;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setIsresend(boolean isresend) {
		this.isresend = isresend;
	}
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}
	/**
	 * Stores the given profile reference itself, so edits made through it elsewhere are visible
	 * here; null is accepted.
	 */
	public void setUserBase(UserProfile userBase) {
		this.userBase = userBase;
	}
	
}

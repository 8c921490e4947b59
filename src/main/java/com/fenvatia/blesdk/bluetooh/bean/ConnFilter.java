/*
 * Mutable holder for connection-filter settings: two strings, an array of connection-type strings,
 * a specific flag and an integer type, each with a plain getter and setter that performs no
 * checks.
 */
package com.fenvatia.blesdk.bluetooh.bean;

public class ConnFilter {

	private String excludeStr;
	private String mathStr;
	private String[] connTypeArray;
	private boolean specific;
	/**
	 * Starts at -1, so isSmartBand returns false until setType stores 7.
	 */
	private int type = -1;

	public String[] getConnTypeArray() {
		return connTypeArray;
	}

	public String getExcludeStr() {
		return excludeStr;
	}

	public String getMathStr() {
		return mathStr;
	}

	public int getType() {
		return type;
	}

	public boolean isSmartBand() {
		return getType() == 7;
	}
	public boolean isSpecific(){
		return specific;
	}

	/**
	 * Keeps the caller's array reference, not a copy, so later edits to that array show through
	 * getConnTypeArray.
	 */
	public void setConnTypeArray(String[] connTypeArray) {
		this.connTypeArray = connTypeArray;
	}

	public void setExcludeStr(String excludeStr) {
		this.excludeStr = excludeStr;
	}

	public void setMathStr(String mathStr) {
		this.mathStr = mathStr;
	}
	
	public void setSpecific(boolean specific){
		this.specific = specific;
	}

	public void setType(int type) {
		this.type = type;
	}
}

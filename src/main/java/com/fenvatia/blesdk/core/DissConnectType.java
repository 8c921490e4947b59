/*
 * Each constant carries a fixed int from 101 to 106, read through getVal(). Declaration order
 * matches value order.
 */
package com.fenvatia.blesdk.core;

/**
 * Why a connection is dropped; getVal() is the value carried as the DISSTYPE extra. The values stay
 * clear of GATT status codes.
 */
public enum DissConnectType {
	DISSTYPE_TIMEOUT(101), DISSTYPE_ONE_DISSCONNECT(102), DISSTYPE_ONE_SMARTBAND_DISSCONNECT(103),
	DISSTYPE_SERVICEDESTORY(104), DISSTYPE_BACKGROUND(105), DISSTYPE_LOGOUT(106);

	private final int val;

	DissConnectType(int val) {
		this.val = val;
	}

	public int getVal() {
		return val;
	}
}

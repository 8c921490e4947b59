/*
 * Two-value enum, NOT_SUPPORTED or ANDROID, with no further behaviour.
 */
package com.fenvatia.blesdk.bluetooh.service;

public enum BLESDK {

	NOT_SUPPORTED,
	ANDROID
}

/*
 * Six plain connection constants, with no fields or methods.
 */
package com.fenvatia.blesdk.bluetooh.bean;

public enum ConnType {
	BLEON,
	BLERECONN,
	BLESmartBand,
	BLESmartScale,
	BLEGUIDEDIALOG,
	BLECheckCONN
}

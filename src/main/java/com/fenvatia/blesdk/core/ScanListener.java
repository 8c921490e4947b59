/*
 * Callback for scan results, giving each found device together with an int type code.
 */
package com.fenvatia.blesdk.core;

public interface ScanListener {
	public void scanResult(int type, BleDevice device);
}

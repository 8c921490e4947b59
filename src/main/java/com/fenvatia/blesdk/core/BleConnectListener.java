/*
 * Callback that receives a connection result status together with the affected device.
 */
package com.fenvatia.blesdk.core;

public interface BleConnectListener {
    void notifyBleConnectResult(int status, BleDevice device);
}

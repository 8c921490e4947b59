/*
 * Declares the low-level connect, read, write and notification calls that act on a device address;
 * one write overload takes a whole BleRequest instead.
 */
package com.fenvatia.blesdk.core;

public interface BleOperation {

	public boolean connect(String bleAddr);

	public boolean writeCharacteristic(BleRequest bleRequest);

	public boolean readCharacteristic(String bleAddr, BleCharacteristic characteristic);

	public boolean writeCharacteristic(String bleAddr, BleCharacteristic characteristic);

	public boolean characteristicNotification(String bleAddr, BleCharacteristic characteristic);

}

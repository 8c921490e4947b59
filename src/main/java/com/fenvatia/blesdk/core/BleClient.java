/*
 * Declares the operations a BLE client offers, most of them keyed by a device address string:
 * adapter state, scanning, connecting and disconnecting, service discovery and lookup, reading and
 * writing characteristics, and turning notifications or indications on or off.
 */
package com.fenvatia.blesdk.core;

import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;
import java.util.UUID;

public interface BleClient {
	public BluetoothAdapter getBluetoothAdapter();
	public String getBTAdapterMacAddr();
	public boolean adapterEnabled();

	public void setBleRequest(BleRequest bleRequest);

	public boolean startScan();

	public void stopScan();

	public boolean requestConnect(String bleAddr);

	public boolean requestReadCharacteristic(String bleAddr, BleCharacteristic characteristic);

	public boolean requestWriteCharacteristic(String bleAddr, BleCharacteristic characteristic, String value);

	/**
	 * The longer write overloads add an int flags and then an int action, whose meaning is left to
	 * the implementing class.
	 */
	public boolean requestWriteCharacteristic(String bleAddr, BleCharacteristic characteristic, String value,
			int flags);

	public boolean requestWriteCharacteristic(String bleAddr, BleCharacteristic characteristic, String value,
			int flags, int action);

	public boolean requestIndication(String bleAddr, BleCharacteristic characteristic);

	public boolean requestCharacteristicNotification(String bleAddr, BleCharacteristic characteristic);

	public boolean requestStopNotification(String bleAddr, BleCharacteristic characteristic);

	public BleGattService getService(String bleAddr, UUID uuid);

	public ArrayList<BleGattService> getServices(String bleAddr);

	public void disconnect(String bleAddr);

	public boolean discoverServices(String bleAddr);

}

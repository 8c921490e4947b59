/*
 * Wraps an Android GATT characteristic and forwards reads and writes of its value, properties and
 * UUID to it, returning null, 0 or false when the SDK field is not ANDROID. That field starts as
 * ANDROID and nothing in this class changes it, so calls reach the wrapped object. Format code 19
 * in getIntValue is decoded locally as a 24-bit little-endian integer instead of by the platform.
 */
package com.fenvatia.blesdk.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;

import com.fenvatia.blesdk.bluetooh.service.BLESDK;

import java.util.UUID;

/**
 * 处理蓝牙特征值
 */
@SuppressLint("NewApi")
public class BleCharacteristic {
	private BluetoothGattCharacteristic characteristic;
	private String name;
	private BLESDK bleSdk = BLESDK.ANDROID;

	public BleCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.setCharacteristic(characteristic);
		setDefaultName();
	}

	/**
	 * Decodes three bytes starting at offset as an unsigned little-endian value; for example bytes
	 * 0x01, 0x02, 0x03 give 0x030201, which is 197121. Returns null when fewer than three bytes
	 * remain after offset.
	 */
	private Integer read24BitInt(int offset, byte[] value) {
		if (offset + 3 > value.length) {
			return null;
		}
		// Masking each byte with 0xFF stops sign extension, so a byte 0xFF adds 255 rather than -1
		// before shifting into place.
		return (value[offset] & 0xFF) | ((value[offset + 1] & 0xFF) << 8) | ((value[offset + 2] & 0xFF) << 16);
	}

	/**
	 * by default, set the name to unknown characteristic
	 */
	private void setDefaultName() {
		name = "Unknown characteristic";
	}

	protected BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	protected void setCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public Float getFloatValue(int formatType, int offset) {
		if (bleSdk == BLESDK.ANDROID) {
			return getCharacteristic().getFloatValue(formatType, offset);
		}

		return null;
	}

	public Integer getIntValue(int formatType, int offset) {
		if (bleSdk == BLESDK.ANDROID) {
			// 格式19按24位无符号整数（小端）读取
			if (formatType == 19) {
				// The result is null rather than an exception when the value is too short for
				// three bytes at this offset.
				return read24BitInt(offset, getCharacteristic().getValue());
			} else {
				return getCharacteristic().getIntValue(formatType, offset);
			}
		}

		return null;
	}

	public String getName() {
		return name;
	}

	public int getProperties() {
		if (bleSdk == BLESDK.ANDROID) {
			return getCharacteristic().getProperties();
		}

		return 0;
	}

	public String getStringValue(int offset) {
		if (bleSdk == BLESDK.ANDROID) {
			return getCharacteristic().getStringValue(offset);
		}

		return null;
	}

	public UUID getUuid() {
		if (bleSdk == BLESDK.ANDROID) {
			return getCharacteristic().getUuid();
		}

		return null;
	}

	public byte[] getValue() {
		if (bleSdk == BLESDK.ANDROID) {
			return getCharacteristic().getValue();
		}

		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean setValue(int value, int formatType, int offset) {
		if (bleSdk == BLESDK.ANDROID) {
			return getCharacteristic().setValue(value, formatType, offset);
		}

		return false;
	}

	public boolean setValue(int mantissa, int exponent, int formatType, int offset) {
		if (bleSdk == BLESDK.ANDROID) {
			return getCharacteristic().setValue(mantissa, exponent, formatType, offset);
		}

		return false;
	}

	public boolean setValue(String value) {
		// The string is encoded with the platform default charset before being stored as raw
		// bytes.
		return setValue(value.getBytes());
	}

	public boolean setValue(byte[] value) {
		if (bleSdk == BLESDK.ANDROID) {
			return getCharacteristic().setValue(value);
		}

		return false;
	}
}

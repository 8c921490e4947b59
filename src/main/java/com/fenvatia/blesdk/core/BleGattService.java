/*
 * Wraps an Android GATT service, exposing its UUID and its characteristics as BleCharacteristic
 * wrappers, plus a display name that starts as "Unknown Service" and can be replaced from a JSON
 * object. Each lookup builds fresh wrappers, so a name set on a returned BleCharacteristic is not
 * kept between calls.
 */
package com.fenvatia.blesdk.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.fenvatia.blesdk.bluetooh.service.BLESDK;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BleGattService {
	private BluetoothGattService service;
	private String name;

	private BLESDK bleSdk = BLESDK.ANDROID;

	public BleGattService(BluetoothGattService service) {
		this.service = service;
		setDefaultName();
	}

	private void setDefaultName() {
		name = "Unknown Service";
	}

	/**
	 * Returns null when the service has no characteristic with this UUID.
	 */
	public BleCharacteristic getCharacteristic(UUID uuid) {
		BluetoothGattCharacteristic c;
		BleCharacteristic bleCharacteristic = null;

		if (bleSdk == BLESDK.ANDROID) {
			c = service.getCharacteristic(uuid);

			if (c != null) {
				bleCharacteristic = new BleCharacteristic(c);
			}
		}

		return bleCharacteristic;
	}

	public List<BleCharacteristic> getCharacteristics() {
		List<BleCharacteristic> characteristics = new ArrayList<BleCharacteristic>();

		if (bleSdk == BLESDK.ANDROID) {
			// A new wrapper is built for each characteristic on every call, in the order the
			// platform lists them.
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				BleCharacteristic bleCharacteristic = new BleCharacteristic(c);
				characteristics.add(bleCharacteristic);
			}
		}

		return characteristics;
	}

	public String getName() {
		return name;
	}

	public UUID getUuid() {
		if (bleSdk == BLESDK.ANDROID) {
			return service.getUuid();
		}
		return null;
	}

	public void setInfo(JSONObject object) {
		if (object != null) {
			try {
				// getString throws when "name" is missing, and the catch leaves the current name
				// unchanged.
				this.setName(object.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setName(String name) {
		this.name = name;
	}

}

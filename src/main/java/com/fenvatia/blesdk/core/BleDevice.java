/*
 * Holds one scanned device's name, address, signal strength, raw scan record and two type codes,
 * and converts it to and from a JSON string. The JSON constructor reads the scan record into the
 * string field record, while BleDeviceBeanToJson writes from the byte array scanRecord, so a
 * device rebuilt from JSON has scanRecord null and only record set. compareTo orders devices by
 * RSSI.
 */
package com.fenvatia.blesdk.core;

import android.bluetooth.BluetoothDevice;

import com.fenvatia.blesdk.bluetooh.BleByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描到的体脂秤、健康手环的设备信息
 */
public class BleDevice implements Comparable<BleDevice> {

	private BluetoothDevice device;
	private String result;

	private String bleName;
	private String bleAddr;
	private Integer bleRssi;

	private byte[] scanRecord = null;
	private String record = null;

	/** 设备的大类 */
	private int dissType;

	/** 设备细分判断 */
	private int smartType;

	public BleDevice() {

	}

	public BleDevice(String deviceInfo) {
		try {
			// optString and optInt return defaults for missing keys (an empty string or 0), so
			// absent fields do not throw; only text that is not a JSON object reaches the catch,
			// leaving every field unset.
			JSONObject jsonObject = new JSONObject(deviceInfo);
			bleName = jsonObject.optString("bleName");
			bleAddr = jsonObject.optString("bleAddr");
			// A missing key yields 0 rather than null, so such a device still takes part in RSSI
			// ordering in compareTo.
			bleRssi = jsonObject.optInt("bleRssi");
			record = jsonObject.optString("scanRecord");
			result = jsonObject.optString("result");
			dissType = jsonObject.optInt("dissType");
			smartType = jsonObject.optInt("smartType");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public BleDevice(String bleName, String bleAddr, Integer bleRssi, byte[] scanRecord) {
		this.bleName = bleName;
		this.bleAddr = bleAddr;
		this.bleRssi = bleRssi;
		this.scanRecord = scanRecord;
	}

	public String BleDeviceBeanToJson() {
		// Stays empty when building the JSON throws.
		String deviceInfo = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("bleName", bleName);
			jsonObject.put("bleAddr", bleAddr);
			jsonObject.put("bleRssi", bleRssi);
			jsonObject.put("result", result);
			// Written under the same key that the JSON constructor reads into record, as the
			// string form of the scan record bytes.
			jsonObject.put("scanRecord", BleByteUtils.byteToStr(scanRecord));
			jsonObject.put("dissType", dissType);
			jsonObject.put("smartType", smartType);

			deviceInfo = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return deviceInfo;
	}

	/**
	 * 根据RSSI排序
	 */
	@Override
	public int compareTo(BleDevice another) {
		// Sorts in ascending RSSI order. A device with a null RSSI, on either side, compares equal
		// to the other device.
		return getBleRssi() != null && another.getBleRssi() != null ? getBleRssi().compareTo(another.getBleRssi()) : 0;
	}

	public String getBleAddr() {
		return bleAddr;
	}

	public String getBleName() {
		return bleName;
	}

	public Integer getBleRssi() {
		return bleRssi;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public int getDissType() {
		return dissType;
	}

	public String getRecord() {
		return record;
	}

	public String getResult() {
		return result;
	}

	public byte[] getScanRecord() {
		return scanRecord;
	}

	public int getSmartType() {
		return smartType;
	}

	public boolean isSmarBand() {
		if (bleName != null) {
			// A device counts as a band only when its name contains this fixed marker; a null name
			// never matches. GattCharacteristicRunnable uses this to skip the characteristic
			// search.
			if (bleName.contains("Fit HR1-EN")) {
				return true;
			}
		}
		return false;
	}

	public void setBleAddr(String bleAddr) {
		this.bleAddr = bleAddr;
	}

	public void setBleName(String bleName) {
		this.bleName = bleName;
	}

	public void setBleRssi(Integer bleRssi) {
		this.bleRssi = bleRssi;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public void setDissType(int dissType) {
		this.dissType = dissType;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}

	public void setSmartType(int smartType) {
		this.smartType = smartType;
	}

	@Override
	public String toString() {
		// The scan record is left out of the text form.
		return "[bleName=" + bleName + " bleAddr=" + bleAddr + " bleRssi=" + bleRssi + " device=" + device + " result="
				+ result + " scanRecord= ]";
	}

}

/*
 * Finds the connected scale's send and read characteristics and registers them on the scale
 * client, polling every 100 ms for up to ten seconds before reporting success or failure through
 * GattCallback. Each pass also sets the protein and visceral-fat display flag from whether a model
 * characteristic exists, and with Wi-Fi devices looks up the Wi-Fi read characteristic. Band
 * devices skip the search and report success at once. BleCharacteristicManager runs these jobs on
 * its worker and can call setReturn(false) to mute the results.
 */
package com.fenvatia.blesdk.core;

import android.annotation.SuppressLint;
import android.util.Log;

import com.fenvatia.blesdk.ProteinSettings;
import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.ArrayList;

public class GattCharacteristicRunnable implements Runnable {
	/**
	 * Cleared when the search ends in success or timeout, which stops the polling loop.
	 */
	boolean running = true;
	private long startTime = 0;
	private BleDevice device = null;
	private AbstractClientBle smartScaleClient;
	/**
	 * When false, the success and timeout-failure callbacks are skipped; the exception path still
	 * reports failure.
	 */
	private boolean returnResult = true;
	private GattCallback callback;
	/**
	 * Prefixes compared against the first eight characters of a UUID string, its first group; for
	 * example "0000ffe5-0000-1000-8000-00805f9b34fb" yields "0000ffe5".
	 */
	public static String sendServiceUuid = "0000ffe5";
	public static String sendCharacteristicUuid = "0000ffe9";
	public static String primaryServiceUuid = "0000ffe0";

	public interface GattCallback {
		void getGattcharacteristicSuccess(BleDevice device, boolean isSmartBand);

		void getGattcharacteristicFail(BleDevice device, boolean isSmartBand);
	}

	public GattCharacteristicRunnable(GattCallback callback, BleDevice device) {
		this.callback = callback;
		this.device = device;
	}

	public static String readCharacteristicUuid = "0000ffe4";
	public static String deviceInfoServiceUuid = "0000180a";
	public static String modelCharacteristicUuid = "00002a24";

	@SuppressLint("DefaultLocale")
	protected BleCharacteristic findReadCharacteristic() {
		BleCharacteristic readCharacteristic = null;
		ArrayList<BleGattService> services = smartScaleClient.getServices(device.getBleAddr());

		if (services != null) {
			for (BleGattService service : services) {
				// For standard 36-character UUID text, substring(0, 8) has the same length as the
				// prefix, so contains acts as equality. The first matching characteristic is
				// stored on the client and returned at once.
				if (service.getUuid().toString().substring(0, 8).contains(primaryServiceUuid)) {

					for (BleCharacteristic characteristic : service.getCharacteristics()) {
						if (characteristic.getUuid().toString().substring(0, 8).contains(readCharacteristicUuid)) {
							readCharacteristic = characteristic;
							AppLogger.debug("BleGattcharacteristicRunable", "tttt:" + "getBleReadBgCharacteristic......");
							smartScaleClient.setReadBGCharacteristic(readCharacteristic);
							return readCharacteristic;
						}
					}
				}
			}
		}

		return readCharacteristic;
	}

	public static String wifiReadCharacteristicUuid = "0000ffe6";

	protected BleCharacteristic findWifiReadCharacteristic() {
		BleCharacteristic wifiReadCharacteristic = null;
		ArrayList<BleGattService> services = smartScaleClient.getServices(device.getBleAddr());

		if (services != null) {
			for (BleGattService service : services) {
				if (service.getUuid().toString().substring(0, 8).contains(primaryServiceUuid)) {

					for (BleCharacteristic characteristic : service.getCharacteristics()) {
						if (characteristic.getUuid().toString().substring(0, 8).contains(wifiReadCharacteristicUuid)) {
							wifiReadCharacteristic = characteristic;
							AppLogger.debug("BleGattcharacteristicRunable",
									"tttt:" + "getWifiBleReadBgCharacteristic......");
							smartScaleClient.setReadWifiBGCharacteristic(wifiReadCharacteristic);
							return wifiReadCharacteristic;
						}
					}
				}
			}
		}
		return wifiReadCharacteristic;
	}

	@SuppressLint("DefaultLocale")
	protected BleCharacteristic findSendCharacteristic() {
		BleCharacteristic sendCharacteristic = null;
		ArrayList<BleGattService> services = smartScaleClient.getServices(device.getBleAddr());

		if (services != null) {
			for (BleGattService service : services) {
				if (service.getUuid().toString().substring(0, 8).contains(sendServiceUuid)) {

					for (BleCharacteristic characteristic : service.getCharacteristics()) {
						if (characteristic.getUuid().toString().substring(0, 8).contains(sendCharacteristicUuid)) {
							sendCharacteristic = characteristic;

							smartScaleClient.setSendBGCharacteristic(sendCharacteristic);
							return sendCharacteristic;
						}

					}
				}
			}
		}
		return sendCharacteristic;
	}

	protected void updateProteinVisfatSetting() {
		ArrayList<BleGattService> services = smartScaleClient.getServices(device.getBleAddr());

		if (services != null) {
			for (BleGattService service : services) {
				// The flag is written true only when both a model characteristic and an
				// application context exist.
				if (service.getUuid().toString().substring(0, 8).contains(deviceInfoServiceUuid)) {
					for (BleCharacteristic characteristic : service.getCharacteristics()) {
						if (characteristic.getUuid().toString().substring(0, 8).contains(modelCharacteristicUuid)
								&& BleManager.getContext() != null) {

							ProteinSettings.getInstance(BleManager.getContext()).setShowProteinVisfat(true);

							return;
						}
					}
				}
			}

			// False is written only when a service list was returned and no match was found; a
			// null list leaves the setting untouched.
			if (BleManager.getContext() != null) {

				ProteinSettings.getInstance(BleManager.getContext()).setShowProteinVisfat(false);

			}
		}
	}

	public static String uuidAf0 = "00000af0";
	public static String uuidAf6 = "0000oaf6";
	public static String uuidAf7 = "0000oaf7";
	public static String uuidAf1 = "0000oaf1";
	public static String uuidAf2 = "0000oaf2";

	@Override
	public void run() {
		try {
			if (device == null) {
				return;
			}
			// 手环设备直接回调成功
			if (device.isSmarBand()) {
				// Bands report success with isSmartBand true and the device passed in, without
				// touching the scale client.
				if (returnResult) {
					if (callback != null) {
						callback.getGattcharacteristicSuccess(device, true);
					}
				}
				return;
			}
			// The client is looked up on each run; if none exists the job ends with no callback.
			smartScaleClient = BleManager.getInstance().getSmartScaleClientBle();

			if (smartScaleClient == null) {
				return;
			}

			// With the adapter disabled the job also ends without any callback.
			if (smartScaleClient.adapterEnabled()) {
				startTime = System.currentTimeMillis();
				// Taken once before polling; success and timeout callbacks report this device, not
				// the one passed in.
				BleDevice connectedDevice = smartScaleClient.getCurrentConnectedDevice();
				boolean isWifiDevice = BleManager.getInstance().hasWifiDevices();
				while (running) {
					BleCharacteristic sendCharacteristic = findSendCharacteristic();
					BleCharacteristic readCharacteristic = findReadCharacteristic();
					updateProteinVisfatSetting();
					// 对于WIFI连接的情况，需要单独获取WIFI读取characteristic
					if (isWifiDevice) {
						BleCharacteristic wifiCharacteristic = findWifiReadCharacteristic();
						// A missing Wi-Fi characteristic is only logged; success depends on the
						// send and read characteristics alone.
						if (wifiCharacteristic == null) {
							Log.e("", "get" + " wifi ReadBGCharacteristic is error......!");
						}
						AppLogger.debug("owen", "owen:" + "is read wifi characteristic");

					}
					if (sendCharacteristic != null && readCharacteristic != null) {
						running = false;

						if (returnResult) {
							if (callback != null) {
								callback.getGattcharacteristicSuccess(connectedDevice, false);
							}
						}

						AppLogger.debug("owen", "bleclient getGattCharacteristic success.......");
						break;
					}

					// The timeout is checked after the search, so a pass at 10.05 s that finds
					// both characteristics still counts as success.
					if (System.currentTimeMillis() - startTime > 10 * 1000) {
						running = false;

						if (returnResult) {
							if (callback != null) {
								callback.getGattcharacteristicFail(connectedDevice, false);
							}
						}

						AppLogger.debug("BleGattcharacteristicRunable", "bleclient getGattCharacteristic fail.......");
						break;
					}

					// With the 100 ms pause, the search runs roughly a hundred passes before the
					// timeout.
					Thread.sleep(100);
				}

			}
		} catch (Exception e) {
			// Any exception, including an interrupted sleep, reports failure with the device
			// passed in, whatever returnResult holds.
			AppLogger.debug("BleGattcharacteristicRunable", "BleGattcharacteristicRunable error msg:" + e.getMessage());
			if (callback != null) {
				callback.getGattcharacteristicFail(device, false);
			}

		} finally {
			AppLogger.debug("owen", "bleclient getGattCharacteristic action over.......");

		}
	}

	/**
	 * Called by BleCharacteristicManager with false on a disconnect or fail response.
	 */
	public void setReturn(boolean isReturn) {
		returnResult = isReturn;
	}
}

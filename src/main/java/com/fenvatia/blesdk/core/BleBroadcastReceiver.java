/*
 * Receives the app-local broadcasts from AbstractClientBle and maps each action to a numeric
 * result code for one of two static listeners. onReceive first builds a BleDevice from the extras.
 * device_found then goes to the scan listener, and the other handled actions go to the connect
 * listener. The listeners are static, so every instance shares them; events for a listener that is
 * null are dropped.
 */
package com.fenvatia.blesdk.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.fenvatia.blesdk.bluetooh.BleByteUtils;
import com.dormetia.odm.kissfit.common.log.AppLogger;

/**
 * 蓝牙的广播分发者
 */
public class BleBroadcastReceiver extends BroadcastReceiver {

	private static BleConnectListener connectAdapter = null;

	public static ScanListener scannerAdapter = null;

	public static void setBleConnectBroadcastAdapter(BleConnectListener adapter) {
		connectAdapter = adapter;
	}

	public static void setBleScannerBroadcastAdapter(ScanListener adapter) {
		scannerAdapter = adapter;

	}

	public IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenvatia.scaleen.ble.not_supported");
		intentFilter.addAction("com.fenvatia.scaleen.ble.no_bt_adapter");
		intentFilter.addAction("com.fenvatia.scaleen.ble.status_abnormal");
		intentFilter.addAction("com.fenvatia.scaleen.ble.request_failed");
		intentFilter.addAction("com.fenvatia.scaleen.ble.device_found");
		intentFilter.addAction("com.fenvatia.scaleen.ble.gatt_connected");
		intentFilter.addAction("com.fenvatia.scaleen.ble.gatt_disconnected");
		intentFilter.addAction("com.fenvatia.scaleen.ble.service_discovered");
		intentFilter.addAction("com.fenvatia.scaleen.ble.characteristic_read");
		intentFilter.addAction("com.fenvatia.scaleen.ble.characteristic_notification");
		intentFilter.addAction("com.fenvatia.scaleen.ble.characteristic_write");
		intentFilter.addAction("com.fenvatia.scaleen.ble.characteristic_changed");
		intentFilter.addAction("com.fenvatia.scaleen.ble.on");
		intentFilter.addAction("com.fenvatia.scaleen.ble.off");
		intentFilter.addAction("com.fenvatia.scaleen.ble.getuuid");
		return intentFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		BleDevice bleDevice = null;
		String action = intent.getAction();
		// With no extras, bleDevice stays null and is passed to the listener as null.
		if (bundle != null) {
			BluetoothDevice device = bundle.getParcelable("DEVICE");
			int rssi = bundle.getInt("RSSI");
			int smartType = bundle.getInt("SMARTTYPE");
			byte[] record = bundle.getByteArray("SCAN_RECORD");
			// Stays -1 unless DISSTYPE is present, which among AbstractClientBle's broadcasts is
			// only gatt_disconnected.
			int dissType = -1;
			if(bundle.containsKey("DISSTYPE")) {
				dissType = bundle.getInt("DISSTYPE");
			}

			// A missing DEVICE gives an empty BleDevice whose dissType is never set.
			if (device == null)
				bleDevice = new BleDevice();
			else {
				// If reading the name or address throws, an empty BleDevice is used instead.
				try {
					bleDevice = new BleDevice(device.getName(), device.getAddress(), rssi, record);
				} catch (Exception e) {
					e.printStackTrace();
					bleDevice = new BleDevice();
				}
				bleDevice.setDissType(dissType);
			}
			bleDevice.setSmartType(smartType);

		}

		// A device_found with no scan listener falls into the connect branch, matches none of its
		// actions, and is dropped.
		if ("com.fenvatia.scaleen.ble.device_found".equals(action) && scannerAdapter != null) {
			scannerAdapter.scanResult(6, bleDevice);
		} else if (connectAdapter != null) {
			if ("com.fenvatia.scaleen.ble.gatt_connected".equals(action)) {// 连接成功
				connectAdapter.notifyBleConnectResult(2, bleDevice);
			} else if ("com.fenvatia.scaleen.ble.gatt_disconnected".equals(action)) {// 连接断开
				connectAdapter.notifyBleConnectResult(5, bleDevice);
			} else if ("com.fenvatia.scaleen.ble.status_abnormal".equals(action)) {// 请求异常
				connectAdapter.notifyBleConnectResult(9, bleDevice);
			} else if ("com.fenvatia.scaleen.ble.request_failed".equals(action)) {// 请求异常
				// Only failed connection requests (REQUEST 1) are forwarded; other failed requests
				// are ignored.
				if(bundle.containsKey("REQUEST") && (Integer)bundle.get("REQUEST") == 1) {
					connectAdapter.notifyBleConnectResult(8, bleDevice);
				}
			} else if ("com.fenvatia.scaleen.ble.not_supported".equals(action) || "com.fenvatia.scaleen.ble.no_bt_adapter".equals(action)) {
				// 初始化错误
				connectAdapter.notifyBleConnectResult(1, bleDevice);
			} else if ("com.fenvatia.scaleen.ble.characteristic_read".equals(action) || "com.fenvatia.scaleen.ble.characteristic_changed".equals(action)) {// 特征值结果
				// The raw VALUE bytes are converted to a string by BleByteUtils and attached as
				// the device's result.
				String sources = BleByteUtils.byteToStr(bundle.getByteArray("VALUE"));
				AppLogger.debug("BleBroadcastReceiver", "tttt:sources result:" + sources+ " bean:" + bleDevice);
				if (bleDevice != null) {
					bleDevice.setResult(sources);
				}
				connectAdapter.notifyBleConnectResult(3, bleDevice);
			} else if ("com.fenvatia.scaleen.ble.off".equals(action)) {// 蓝牙关闭
				connectAdapter.notifyBleConnectResult(11, bleDevice);// 蓝牙关闭
			} else if ("com.fenvatia.scaleen.ble.service_discovered".equals(action)) {// 服务发现
				connectAdapter.notifyBleConnectResult(7, bleDevice);
			} else if ("com.fenvatia.scaleen.ble.on".equals(action)) {// 蓝牙打开
				connectAdapter.notifyBleConnectResult(0, bleDevice);// 蓝牙打开
			} else if ("com.fenvatia.scaleen.ble.characteristic_write".equals(action)) {// 特征值写入
				connectAdapter.notifyBleConnectResult(4, bleDevice);
			}

		}

	}

	/**
	 * Returns false only when context is null; on Android 13 and later the receiver is registered
	 * as not exported.
	 */
	public boolean registerBleBroadCast(Context context) {
		if (context != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(this, getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this, getIntentFilter());
			}
			return true;
		}
		return false;
	}

	public boolean unRegisterBleBroadCast(Context context) {
		if (context != null) {
			// If this receiver is not registered, the exception from unregisterReceiver reaches
			// the caller.
			context.unregisterReceiver(this);
			return true;
		}
		return false;
	}

}

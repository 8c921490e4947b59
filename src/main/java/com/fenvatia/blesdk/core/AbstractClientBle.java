/*
 * Base for one BLE client of a single smart type. It tracks the connection state, the current
 * queued request and the last connected address, and turns GATT events into broadcasts sent to
 * this app's own package. Subclasses report events through the notify* methods, which forward to
 * the on* handlers; each handler broadcasts an intent tagged with SMARTTYPE. Handlers for events
 * that complete a request also call requestProcessed, so BleRequestQueue's worker moves on.
 * askConnect sets CONNING, starts a 10-second timeout on BleManager's handler and calls
 * requestConnect; the connected, disconnected and failed handlers stop that timeout.
 */
package com.fenvatia.blesdk.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.UUID;

public abstract class AbstractClientBle implements BleClient,BleOperation {

	/**
	 * CONN means idle (also after stopScan), CONNING is set by askConnect, CONNED after a
	 * characteristic write or service discovery, and CONNFAIL after a disconnect or failed
	 * request.
	 */
	public static enum ConnState {
		CONN, CONNING, CONNED,CONNFAIL
	};

	private BleDevice currentDevice;// 当前设备
	private BleCharacteristic readWifiBGCharacteristic; // 无线读的特征值
	private BleCharacteristic sendBGCharacteristic;// 写写的特征值
	private BleCharacteristic readBGCharacteristic;
	private String specifiedMac;
	public UUID foundUuid = null;
	private BleRequest currentRequest = null;// 当前请求
	private boolean bindModel;// 是否是绑定
	/**
	 * Starting at CONN makes isNoStart true before the first attempt.
	 */
	private ConnState connState = ConnState.CONN;
	public int smartType;
	public BluetoothDevice device;
	private String notificationAddress;// 通知的地址
	private String lastBleAddress;
	private Context context;// 上下文

	protected void onCharacteristicNotification(String address, String uuid, boolean notification, int status) {
		Intent intent = new Intent("com.fenvatia.scaleen.ble.characteristic_notification");
		intent.putExtra("ADDRESS", address);
		intent.putExtra("UUID", uuid);
		intent.putExtra("VALUE", notification);
		intent.putExtra("STATUS", status);
		intent.putExtra("SMARTTYPE", smartType);
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
		// requestProcessed acts only if the current request has the matching type, so an
		// unrequested notification change is just broadcast.
		if (notification)
			requestProcessed(address, RequestType.CHARACTERISTIC_NOTIFICATION, true);
		else
			requestProcessed(address, RequestType.CHARACTERISTIC_STOP_NOTIFICATION, true);
		this.notificationAddress = address;
	}
	protected void onCharacteristicWrite(String address, String uuid, int status, BluetoothDevice device) {
		// 连接成功
		setConnState(ConnState.CONNED);
		// This address is what askConnect compares against before connecting to a different
		// device.
		lastBleAddress = address;
		Intent intent = new Intent("com.fenvatia.scaleen.ble.characteristic_write");
		intent.putExtra("ADDRESS", address);
		intent.putExtra("UUID", uuid);
		intent.putExtra("STATUS", status);
		intent.putExtra("DEVICE", device);
		intent.putExtra("SMARTTYPE", smartType);
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
		requestProcessed(address, RequestType.WRITE_CHARACTERISTIC, true);
	}
	protected void onCharacteristicRead(String address, String uuid, int status, byte[] value, BluetoothDevice device) {
		Intent intent = new Intent("com.fenvatia.scaleen.ble.characteristic_read");
		intent.putExtra("ADDRESS", address);
		intent.putExtra("UUID", uuid);
		intent.putExtra("STATUS", status);
		intent.putExtra("VALUE", value);
		intent.putExtra("DEVICE", device);
		intent.putExtra("SMARTTYPE", smartType);
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
		requestProcessed(address, RequestType.READ_CHARACTERISTIC, true);
	}
	/**
	 * No requestProcessed call here: a value change does not complete any queued request.
	 */
	protected void onCharacteristicChanged(String address, String uuid, byte[] value, BluetoothDevice device) {
		Intent intent = new Intent("com.fenvatia.scaleen.ble.characteristic_changed");
		intent.putExtra("ADDRESS", address);
		intent.putExtra("UUID", uuid);
		intent.putExtra("VALUE", value);
		intent.putExtra("SMARTTYPE", smartType);
		intent.putExtra("DEVICE", device);
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	protected void onCharacteristicIndication(String address, String uuid, int status) {
		Intent intent = new Intent("com.fenvatia.scaleen.ble.characteristic_indication");
		intent.putExtra("ADDRESS", address);
		intent.putExtra("UUID", uuid);
		intent.putExtra("STATUS", status);
		intent.putExtra("SMARTTYPE", smartType);
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
		requestProcessed(address, RequestType.CHARACTERISTIC_INDICATION, true);
		this.notificationAddress = address;
	}

	private Runnable connTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// On timeout the disconnect goes through BleManager, carrying DISSTYPE_TIMEOUT and
			// this client's smart type.
			BleManager.getInstance().disConnect(new DisconnectInfo(DissConnectType.DISSTYPE_TIMEOUT, smartType));
		}

	};

	/**
	 * Standard Client Characteristic Configuration descriptor UUID, used to enable notifications
	 * or indications.
	 */
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); // /描述

	public AbstractClientBle(Context context) {
		this.context = context;
	}

	public void addBleRequest(BleRequest request) {
		// The request is stamped with its owning client and type before it is queued.
		request.setSmartType(smartType);
		request.setBleClient(this);
		BleRequestQueue.getInstance(context).addBleRequest(request);
	}

	/**
	 * 连接 连接前停止超时计时 开始新的连接超时计时 由连接或连接失败移除计时
	 * 
	 * @param remoteAddress
	 *            mac地址
	 */
	public boolean askConnect(String remoteAddress, Runnable runnable) {
		// A null or empty address returns false without touching the state or the timer.
		if (remoteAddress == null || remoteAddress.equals("")) {
			AppLogger.error("kai", "askConnect addreStr macaddress null");
			return false;
		} else {
			// 正在连接
			if (ConnState.CONNING == connState) {
				AppLogger.error("kai", "askConnect connstate isConning");
			} else {
				// 连接前开始超时计时
				// 排除上次连接成功中断连接的操作
				if (lastBleAddress != null && !lastBleAddress.equals(remoteAddress)) {
					disconnect(lastBleAddress);
					AppLogger.debug("kai", "ask Connect ,disconnect  >>  " + lastBleAddress);
				}
				AppLogger.debug("kai", "ask connect >>  " + remoteAddress);
				setConnState(AbstractClientBle.ConnState.CONNING);
				// The caller's runnable runs after the state is CONNING but before the timeout
				// starts and the connect is requested.
				if (runnable != null) {
					runnable.run();
				}
				startConnTimeoutHandler();
				String mac = getSpecifiedMac();
				// 指定mac
				if (mac != null && mac.length() > 0) {
					AppLogger.debug("kai", "发现specified mac地址:" + mac);
					return requestConnect(mac);
				} else {
					return requestConnect(remoteAddress);
				}
			}
		}
		return false;
	}

	protected void onDeviceFound(BluetoothDevice device, int iRssi, byte[] scanRecord, int recordLen) {
		Intent intent = new Intent("com.fenvatia.scaleen.ble.device_found");

		intent.putExtra("DEVICE", device);
		intent.putExtra("RSSI", iRssi);
		intent.putExtra("SCAN_RECORD", scanRecord);
		intent.putExtra("SOURCE", recordLen);
		intent.putExtra("SMARTTYPE", smartType);
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	protected void onServiceDiscovered(BluetoothDevice device) {
		// 服务可用时 已连接
		setConnState(ConnState.CONNED);
		Intent intent = new Intent("com.fenvatia.scaleen.ble.service_discovered");
		intent.putExtra("DEVICE", device);
		intent.putExtra("SMARTTYPE", smartType);
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
		// device must not be null here, unlike onGattDisconnected, which accepts null.
		requestProcessed(device.getAddress(), RequestType.DISCOVER_SERVICE, true);
	}

	protected void onGattConnected(BluetoothDevice device)// 连接时对连接超时清除
	{
		stopConnTimeoutHandler();
		Intent intent = new Intent("com.fenvatia.scaleen.ble.gatt_connected");
		intent.putExtra("DEVICE", device);
		intent.putExtra("ADDRESS", device.getAddress());
		intent.putExtra("SMARTTYPE", smartType);
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
		// The stored device backs getCurrentConnectedDevice and disConnectBle.
		this.device = device;
		requestProcessed(device.getAddress(), RequestType.CONNECT_GATT, true);
	}

	protected void onGattDisconnected(BluetoothDevice device, int dissType)// 释放 连接断开同时清除连接超时计时
																			// 广播提醒其他地方使用链接
	{
		// CONNFAIL is set before broadcasting, so receivers already see isConned as false.
		setConnState(ConnState.CONNFAIL);
		AppLogger.debug("kai", "bleGattDisConnected smartType:" + (smartType == 1 ? "smartScale" : "smartBand") + " dissType:" + dissType);
		Intent intent = new Intent("com.fenvatia.scaleen.ble.gatt_disconnected");
		intent.putExtra("DEVICE", device);
		intent.putExtra("ADDRESS", device != null ? device.getAddress() : "");
		intent.putExtra("DISSTYPE", dissType);
		intent.putExtra("SMARTTYPE", smartType);
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
		// A false result on a pending CONNECT_GATT request goes through onRequestFailed. That adds
		// a request_failed broadcast with REQUEST 1 after gatt_disconnected.
		requestProcessed(device != null ? device.getAddress() : "", RequestType.CONNECT_GATT, false);
		stopConnTimeoutHandler();
	}

	public void disConnectBle(int dissType) {
		// This only acts once a request has been set; it disconnects that request's address and
		// reports the given disconnect type.
		if (currentRequest != null) {
			disconnect(currentRequest.address);
			onGattDisconnected(this.device, dissType);
		}
	}

	public ConnState getConnState() {
		return connState;
	}

	public BleDevice getCurrentConnectedDevice() {
		if (device != null) {
			// The BleDevice is built once from the name and address, with RSSI 0 and no scan
			// record, and then returned on every later call.
			if (currentDevice != null) {
				return currentDevice;
			}
			currentDevice = new BleDevice(device.getName(), device.getAddress(), 0, null);
			return currentDevice;
		}
		return null;
	}

	public BleRequest getCurrentRequest() {
		return currentRequest;
	}

	public UUID[] getFoundUUid() {
		// Always a one-element array; the element is null until foundUuid is set.
		return new UUID[] { foundUuid };
	}

	public String getLastBleaddress() {
		return lastBleAddress;
	}

	public String getNotificationAddress() {
		return notificationAddress;
	}

	public BleCharacteristic getReadBGCharacteristic() {
		return readBGCharacteristic;
	}

	public BleCharacteristic getReadWifiBGCharacteristic() {
		return readWifiBGCharacteristic;
	}

	public BleCharacteristic getSendBGCharacteristic() {
		return sendBGCharacteristic;
	}

	public String getSpecifiedMac() {
		// The MAC is read from BleManager on every call; the field only keeps the latest copy.
		specifiedMac = BleManager.getInstance().getSpecifiedMacByType(smartType);
		return specifiedMac;
	}

	public boolean isbindmodel() {
		return bindModel;
	}

	public boolean isConned() {
		if (connState == ConnState.CONNED)
			return true;
		return false;
	}

	public boolean isConnectingNow() {
		if (connState == AbstractClientBle.ConnState.CONNING)
			return true;
		return false;
	}

	public boolean isNoStart() {
		// CONNFAIL counts as not started, so a failed client can be connected again.
		if (connState == AbstractClientBle.ConnState.CONN || connState == AbstractClientBle.ConnState.CONNFAIL)
			return true;
		return false;
	}

	protected void onRequestFailed(String address, RequestType requestType, BleRequest.FailReason failReason) {
		setConnState(ConnState.CONNFAIL);
		Intent intent = new Intent("com.fenvatia.scaleen.ble.request_failed");
		intent.putExtra("ADDRESS", address);
		// REQUEST 1 marks a failed connection; BleBroadcastReceiver forwards only those.
		if (RequestType.CONNECT_GATT == requestType) {
			intent.putExtra("REQUEST", 1);
		} else {
			intent.putExtra("REQUEST", 0);
		}
		intent.putExtra("SMARTTYPE", smartType);
		// The reason is sent as its ordinal, so reordering FailReason changes the numbers
		// receivers get.
		intent.putExtra("REASON", failReason.ordinal());
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
		AppLogger.debug("kai", "bleRequestFailed stopConnTimeoutHandler......" + smartType);
		stopConnTimeoutHandler();
	}

	/**
	 * Acts only when the type matches the current request. A failure is reported; either way the
	 * queue's worker is woken for the next request.
	 */
	public void requestProcessed(String address, RequestType requestType, boolean result) {
		if (currentRequest != null) {
			if (currentRequest.requestType == requestType) {
				AppLogger.debug("AbstractClientBle", "-processrequest type " + requestType + " address " + address + " [success: " + result + "]");
				// onRequestFailed also sets CONNFAIL and stops the connection timeout.
				if (result == false) {
					onRequestFailed(currentRequest.address, currentRequest.requestType, BleRequest.FailReason.RESULT_FAILED);
				} else {
					AppLogger.debug("processrequest", "processrequest wakeupThread requestType:" + requestType);
				}
				// The queue worker is woken on success and failure alike, but only when the type
				// matched.
				BleRequestQueue.getInstance(context).wakeupThread();
			}
		}
	}

	// AndroidClientBle's gatt and scan callbacks report here.
	protected void notifyCharacteristicChanged(String address, String uuid, byte[] value, BluetoothDevice device) {
		onCharacteristicChanged(address, uuid, value, device);
	}

	protected void notifyCharacteristicRead(String address, String uuid, int status, byte[] value, BluetoothDevice device) {
		onCharacteristicRead(address, uuid, status, value, device);
	}

	protected void notifyCharacteristicWrite(String address, String uuid, int status, BluetoothDevice device) {
		onCharacteristicWrite(address, uuid, status, device);
	}

	protected void notifyConnected(BluetoothDevice device) {
		onGattConnected(device);
	}

	protected void notifyDisconnected(BluetoothDevice device, int dissType) {
		onGattDisconnected(device, dissType);
	}

	protected void notifyIndicationChanged(String address, String uuid, int status) {
		onCharacteristicIndication(address, uuid, status);
	}

	protected void notifyNotificationChanged(String address, String uuid, boolean notification, int status) {
		onCharacteristicNotification(address, uuid, notification, status);
	}

	protected void notifyServicesDiscovered(BluetoothDevice device) {
		onServiceDiscovered(device);
	}

	protected void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord, int recordLen) {
		onDeviceFound(device, rssi, scanRecord, recordLen);
	}

	@Override
	public void setBleRequest(BleRequest request) {
		// requestProcessed matches incoming results against the request stored here.
		currentRequest = request;
	}

	public void setConnState(ConnState connState) {
		this.connState = connState;
	}

	public void setIsBindmodel(boolean bindModel) {
		this.bindModel = bindModel;
	}

	public void setReadBGCharacteristic(BleCharacteristic readCharacteristic) {
		this.readBGCharacteristic = readCharacteristic;
	}

	public void setReadWifiBGCharacteristic(BleCharacteristic readWifiBGCharacteristic) {
		this.readWifiBGCharacteristic = readWifiBGCharacteristic;
	}

	public void setSendBGCharacteristic(BleCharacteristic sendCharacteristic) {
		this.sendBGCharacteristic = sendCharacteristic;
	}

	public void setSmartType(int smartType) {
		this.smartType = smartType;
	}

	public synchronized void startConnTimeoutHandler() {
		// Removing the callback first means repeated calls restart the 10000 ms window instead of
		// stacking timeouts.
		BleManager.getInstance().getHandler().removeCallbacks(connTimeoutRunnable);
		BleManager.getInstance().getHandler().postDelayed(connTimeoutRunnable, 1000 * 10);
	}

	@Override
	public boolean startScan() {
		// The base version does nothing and reports success.
		return true;
	}

	
	public synchronized void stopConnTimeoutHandler() {
		AppLogger.debug("kai", "stopConnTimeoutHandler......" + smartType);
		BleManager.getInstance().getHandler().removeCallbacks(connTimeoutRunnable);
	}

	@Override
	public void stopScan() {
		// Stopping a scan resets the state to CONN, which makes isNoStart true.
		setConnState(ConnState.CONN);
	}

	@Override
	public boolean writeCharacteristic(BleRequest paramBleRequest) {
		return false;
	}
}

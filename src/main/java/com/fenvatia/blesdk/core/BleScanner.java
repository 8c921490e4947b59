/*
 * Runs Bluetooth LE discovery for a single shared scanner and decides which scanned scale or band
 * device each connection client should connect to. Raw LE callbacks are re-sent as broadcasts, and
 * parsed devices come back through scanResult. There, isYMBle matches names or scan-record text,
 * and addDevices filters by scanConfig and keeps one list per type ordered by BleRssiComparator.
 * The first accepted hit posts AutoConnectRunnable or, when a filter is set, BindConnectRunnable.
 * Each picks the top device for currentSmartType and calls askConnect on the client of that type.
 * After a GATT success with several clients, connectNextTask moves currentSmartType to the next
 * client that has not started. init must run before scanning because it sets the context, adapter
 * and connect handler.
 */
package com.fenvatia.blesdk.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.fenvatia.blesdk.bluetooh.BleByteUtils;
import com.fenvatia.blesdk.bluetooh.BleRssiComparator;
import com.fenvatia.blesdk.bluetooh.BleResponseListener;
import com.fenvatia.blesdk.bluetooh.BleUtils;
import com.fenvatia.blesdk.bluetooh.bean.ConnFilter;
import com.fenvatia.blesdk.bluetooh.bean.ConnType;
import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;

// 根据参数选择连接不同的智能设备。

public class BleScanner implements BleResponseListener, ScanListener {

	// 单例连接器。
	public static final BleScanner instance = new BleScanner();

	// 上下文本。
	private Context context;

	// 蓝牙适配器。
	private BluetoothAdapter bluetoothAdapter;

	// 扫描状态。
	private boolean scanning = false;

	// 扫描超时。
	private int scanTimeout = 9000;

	// 扫描器处理器。
	private Handler scanHandler = new Handler();

	// 绑定模式下允许的最大手环设备数。
    public static  int maxBindDevices = 2;

	// 连接次数。
	private int connectAttempts = 0;

	// 连接处理器。
	private Handler handler;

	// 智能秤设备列表。
	private ArrayList<BleDevice> scaleDevices = null;

	// 智能手环设备列表。
	private ArrayList<BleDevice> bandDevices = null;

	// 当前客户端。
	private AbstractClientBle cachedClient;

	// 连接中的客户端。
	private AbstractClientBle connectingClient;

	// 自动连接处理任务。
	private AutoConnectRunnable autoConnectTask;

	// 扫描过滤配置。
	private ConnFilter scanConfig;

	// 绑定连接任务。
	private BindConnectRunnable bindConnectTask;

	// 是否有多个设备。
	private boolean isMultiDevice;

	// 未匹配上。
	private boolean noDevices = false;

	// 智能秤连接。
	private AbstractClientBle scaleClient;
	// 手环连接。
	private AbstractClientBle bandClient;
	// 连接对象列表
	private ArrayList<AbstractClientBle> clients = new ArrayList<AbstractClientBle>();

	// 当前连接类型。
	private int currentSmartType;

	// 加入手环列表。
	private void addBandClient(boolean bindModel) {
		// A fresh list drops earlier band results. clearSmartBandClient disconnects and removes
		// any existing type-2 client, so clients holds at most one band client; it also resets
		// currentSmartType to BleManager's first connection type.
		this.bandDevices = new ArrayList<BleDevice>();
		this.clearSmartBandClient(2);
		this.bandClient = new AndroidClientBle(this.context, this.bluetoothAdapter);
		this.bandClient.setSmartType(2);
		this.bandClient.setIsBindmodel(bindModel);
		this.bandClient.setConnState(AbstractClientBle.ConnState.CONNFAIL);
		this.clients.add(this.bandClient);
		AppLogger.debug("devlog", "is addBandInList!");
	}

	// 加入秤列表。
	private void addScaleClient() {
		// Same pattern as addBandClient: the scale list is replaced and any old type-1 client is
		// disconnected and removed before the new one is appended.
		this.scaleDevices = new ArrayList<BleDevice>();
		clearSmartBandClient(1);
		this.scaleClient = new AndroidClientBle(context, this.bluetoothAdapter);
		this.scaleClient.setSmartType(1);
		this.clients.add(this.scaleClient);
		AppLogger.debug("devlog", "is addScaleInList!");
	}

	/**
	 * Removing the pending task first makes a repeated call restart the countdown instead of
	 * stacking several timeouts.
	 */
	private void scheduleScanTimeout() {
		this.scanHandler.removeCallbacks(this.scanTimeoutTask);
		this.scanHandler.postDelayed(this.scanTimeoutTask, this.scanTimeout);
	}

	/**
	 * When the scan window ends, the scan is stopped. If any client still reports isNoStart, a new
	 * scan starts, which clears the device lists and arms another timeout, so scanning repeats
	 * until every client has started.
	 */
	private Runnable scanTimeoutTask = new Runnable() {
		@Override
		public void run() {
			BleScanner.this.stopScanDevices();
			if (BleScanner.this.hasNoStart()) {
				AppLogger.debug("AbstBleScanner", "scanDevicesRunnable restartScanDevices.....");
				BleScanner.this.startScanDevices();
			}
		}
	};

	/**
	 * Posted 5000 ms after a GATT success in multi-device mode. It switches currentSmartType to
	 * the first client not yet started and asks BleManager to start a BLECheckCONN timer with
	 * argument 10; with no such client it only logs.
	 */
	private Runnable connectNextTask = new Runnable() {
		@Override
		public void run() {
			AbstractClientBle ble = BleScanner.this.findIdleClient();
			if (ble != null) {
				AppLogger.debug("devlog", "发起下一个设备的连接咯......." + ble.smartType);
				BleScanner.this.setCurrentSmartType(ble.smartType);
				BleManager.getInstance().startConnTimer(10, ConnType.BLECheckCONN);
			} else {
				AppLogger.error("devlog", "all client is conned!");
			}

		}
	};

	/**
	 * Returns the first client, in list order, whose isNoStart is true; returns null when clients
	 * is null or empty, or when every client has started.
	 */
	private AbstractClientBle findIdleClient() {
		AbstractClientBle ble = null;
		if (this.clients != null) {
			Iterator<AbstractClientBle> iterator = this.clients.iterator();
			while (iterator.hasNext()) {
				ble = iterator.next();
				if (ble.isNoStart()) {
					return ble;
				}
			}
		}
		return null;
	}

	// 扫描回调。
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The callback does not call scanResult itself. It packs the device, RSSI, raw record
			// and source 0 into a broadcast, and drops the result when init has not yet set a
			// context.
			Intent intent = new Intent("com.fenvatia.scaleen.ble.device_found");
			intent.putExtra("DEVICE", device);
			intent.putExtra("RSSI", rssi);
			intent.putExtra("SCAN_RECORD", scanRecord);
			intent.putExtra("SOURCE", 0);
			if (BleScanner.this.context != null) {
				BleScanner.this.context.sendBroadcast(intent);
			}
		}
	};

	public static BleScanner getInstance() {
		return instance;
	}

	/**
	 * 添加设备，还未进入连接阶段
	 * 
	 * @param devicebean
	 * @return
	 */
	public boolean addDevices(BleDevice devicebean, boolean allowAdd, boolean isBand) {

		// Returns true only when the device was stored. Band devices pass no filter, while scale
		// devices pass the scanConfig checks below. On either path, an earlier entry with the same
		// address is replaced, so each list keeps one entry per address holding the latest
		// reading.
		boolean hasadd = false;
		if (isBand) {
			// A null list means addBandClient has not run, so band results are ignored.
			if (bandDevices == null) {
				return hasadd;
			}
			if (bandDevices != null && devicebean != null) {
				devicebean.setSmartType(2);
				// Example: list [A(-60), B(-70)] receives A(-80). The old A is removed, A(-80) is
				// appended, and the list is re-sorted by BleRssiComparator.
				if (bandDevices.size() > 0) {
					for (int i = 0; i < bandDevices.size(); i++) {
						if (bandDevices.get(i).getBleAddr().equals(devicebean.getBleAddr())) {
							bandDevices.remove(i);
							// Stepping i back keeps the index on the element that shifted into the
							// removed slot.
							i--;
						}
					}
					// This zero-RSSI check applies only when the list was non-empty. The old entry
					// is already gone, so a zero reading removes the address and returns false. On
					// an empty list, a zero-RSSI device is still added.
					if (devicebean.getBleRssi() == 0) {
						return false;
					}
					bandDevices.add(devicebean);
					// 排序
					Collections.sort(bandDevices, new BleRssiComparator());
					noDevices = false;
				} else {
					bandDevices.add(devicebean);
					noDevices = false;
				}
				AppLogger.debug("devlog", "保存扫描到的手环设备：" + bandDevices.size());
				hasadd = true;
			}
		} else {
			// A null scale list means addScaleClient has not run.
			if (scaleDevices == null) {
				return hasadd;
			}
			if (scaleDevices != null && devicebean != null) {
				devicebean.setSmartType(1);
				// With no scanConfig (auto mode), every scale candidate is stored without
				// filtering.
				if (scanConfig != null) {
					// 如果配置类型为指定
					if (scanConfig.isSpecific()) {
						int devicesType = BleUtils.getDevicesType(devicebean
								.getBleName());
						if (scanConfig.getType() >= 0
								&& devicesType != scanConfig.getType()) {
							AppLogger.debug("AbstBleScanner",
									"tttt: 和要连接的的设备比对类型  类型  类型不一致，剔除");
							return hasadd;
						}
						String macstr = scanConfig.getMathStr();
						if (macstr != null && macstr.length() > 0) {

							if (!devicebean.getBleAddr().equals(macstr)) {
								return hasadd;
							}
						}
					} else {
						// 获取设备蓝牙名中的类型
						int devicesType = BleUtils.getDevicesType(devicebean
								.getBleName());
						// With a type array, the device is accepted if its name contains at least
						// one entry. The loop does not break, so every matching entry is logged.
						String[] conntypes = scanConfig.getConnTypeArray();
						if (conntypes != null) {
							boolean cantype = false;
							for (int i = 0; i < conntypes.length; i++) {
								String conntype = conntypes[i];
								if (devicebean.getBleName().contains(conntype)) {
									AppLogger.debug("devlog", "compare:"
											+ devicebean.getBleName()
											+ " conntype:" + conntype);
									cantype = true;
								}
							}
							if (!cantype) {
								return hasadd;
							}
						} else {
							// 如果地址在已绑定列表中则剔除，否则是个新设备
							if (scanConfig.getExcludeStr() != null
									&& scanConfig.getExcludeStr().length() > 0) {

								// indexOf is a substring search, so the exclude string can list
								// several addresses side by side, and any address found in it is
								// rejected.
								if (scanConfig.getExcludeStr().indexOf(
									devicebean.getBleAddr()) != -1) {
									AppLogger.debug("AbstBleScanner",
									"tttt: 和已经绑定的设备比对数据一致，剔除");
									return hasadd;
								}
							}

							// allowAdd comes from isYMBle's isNewDevices flag, which scanResult
							// passes as true in bind mode, so the type mismatch check is skipped
							// there.
							if (scanConfig.getType() >= 0 && devicesType != scanConfig.getType() && !allowAdd) {
								AppLogger.debug("AbstBleScanner",
										"tttt: 和要连接的的设备比对类型  类型  类型不一致，剔除");
								return hasadd;
							}
						}
					}
				}
				AppLogger.debug("devlog", "保存扫描到的秤设备：" + devicebean.toString());
				// Same dedupe, zero-RSSI handling and sorting as the band branch.
				if (scaleDevices.size() > 0) {
					for (int i = 0; i < scaleDevices.size(); i++) {
						if (scaleDevices.get(i).getBleAddr()
								.equals(devicebean.getBleAddr())) {
							scaleDevices.remove(i);
							i--;
						}
					}
					if (devicebean.getBleRssi() == 0) {
						return false;
					}
					scaleDevices.add(devicebean);
					// 排序
					Collections.sort(scaleDevices, new BleRssiComparator());
					noDevices = false;
				} else {
					scaleDevices.add(devicebean);
					noDevices = false;
				}
				AppLogger.debug("devlog", "扫描到的秤zong zong zong 设备：" + scaleDevices.size());
				hasadd = true;
			}
		}
		return hasadd;
	}

	/**
	 * 检查client 是否在连接中
	 * 
	 * @return
	 */
	public boolean checkClientConning() {
		// prepareScan uses this check to refuse a scan while any client is connecting.
		for (int i = 0; i < this.clients.size(); i++) {
			if (this.clients.get(i).isConnectingNow()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检验client 是否存在
	 * 
	 * @return
	 */
	public boolean checkClientExits() {
		// Returns false if any slot holds null; an empty list yields true.
		for (int i = 0; i < this.clients.size(); i++) {
			if (this.clients.get(i) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 检查没有设备
	 * 
	 * @return
	 */
	public boolean checkNoDevices() {
		// noDevices is set by reset only when neither type is configured, and is cleared whenever
		// addDevices stores a device. This check also requires the scale list to be empty.
		if (this.noDevices && (this.scaleDevices == null || this.scaleDevices.size() == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * 清除扫描设备
	 */
	public void clearScanerDevices() {
		// Zeroing connectAttempts re-arms the one-shot connect trigger in scanResult. The lists
		// are cleared rather than set to null, so addDevices keeps accepting results.
		this.connectAttempts = 0;
		if (this.scaleDevices != null) {
			this.scaleDevices.clear();
		}
		if (this.bandDevices != null) {
			this.bandDevices.clear();
		}
	}

	/**
	 * 清除某一类手环
	 * 
	 * @param smartType
	 */
	public void clearSmartBandClient(int smartType) {
		if ((this.clients != null) && (this.clients.size() > 0)) {
			// Removing through the iterator avoids ConcurrentModificationException while the list
			// is walked. Each matching client is disconnected before removal.
			ListIterator<AbstractClientBle> iterator = this.clients.listIterator();
			while (iterator.hasNext()) {
				AbstractClientBle ble = iterator.next();
				if (ble.smartType == smartType) {
					ble.disConnectBle(DissConnectType.DISSTYPE_ONE_SMARTBAND_DISSCONNECT.getVal());
					iterator.remove();
				}
			}
		}
		// currentSmartType is reset even when nothing was removed.
		this.currentSmartType = BleManager.getInstance().getFitstConnType();
		AppLogger.debug("devlog", "clearSmartBandClient over,currentSmartType " + this.currentSmartType);
	}

	/**
	 * 断开所有客户端
	 * 
	 * @param DissConnType
	 */
	public void disAllConnectBle(int DissConnType) {
		for (AbstractClientBle ble : BleScanner.this.clients) {
			ble.disConnectBle(DissConnType);
		}
	}

	/**
	 * Returns the first client whose smartType matches, or null.
	 */
	public AbstractClientBle getClientBleBySmartType(int smartType) {
		AbstractClientBle ble = null;
		Iterator<AbstractClientBle> iterator = this.clients.iterator();
		while (iterator.hasNext()) {
			ble = iterator.next();
			if (ble.smartType == smartType) {
				return ble;
			}
		}
		return null;
	}

	/**
	 * 获取client 大小
	 * 
	 * @return
	 */
	public int getClientSize() {
		if (this.clients != null) {
			return this.clients.size();
		}
		return 0;
	}

	/**
	 * 获取要连接的设备地址
	 * 
	 * @return
	 */
	public BleDevice getConnectDeviceAddress() {
		// Returns the head of the scale list after sorting by BleRssiComparator, with no type
		// check. It returns null for a null or empty list.
		if (this.scaleDevices == null || this.scaleDevices.size() == 0) {
			return null;
		}
		BleDevice devicebean = null;
		AppLogger.debug("AbstBleScanner", "tttt:getConnectDeviceAddress size:"
				+ this.scaleDevices.size());
		synchronized (this.scaleDevices) {
			if (this.scaleDevices.size() > 1) {
				Collections.sort(this.scaleDevices, new BleRssiComparator());
				devicebean = this.scaleDevices.get(0);
			} else if (this.scaleDevices.size() == 1) {
				devicebean = this.scaleDevices.get(0);
			}
		}
		return devicebean;
	}

	/**
	 * 获取要连接的设备地址 -- 未设定秤范围的情况 或者指定连接几个秤
	 * 
	 * @return
	 */
	public BleDevice getConnectDeviceAddressByNomatchList() {
		// Needs a scanConfig. With several devices, it returns the first one in sorted order whose
		// name-derived type equals the configured type (when that is 0 or more), and otherwise the
		// head. A single device is returned without any type check. Example: [X type 3, Y type 5]
		// with configured type 5 returns Y, even though X sorts first.
		if (this.scaleDevices == null || this.scaleDevices.size() == 0
				|| this.scanConfig == null) {
			return null;
		}
		BleDevice devicebean = null;
		synchronized (this.scaleDevices) {
			if (this.scaleDevices.size() > 1) {
				Collections.sort(this.scaleDevices, new BleRssiComparator());

				// This raw-iterator loop only logs the sorted list.
				Iterator it = scaleDevices.iterator();
				while (it.hasNext()) {
					BleDevice device = (BleDevice) it.next();
					AppLogger.debug("tubage",
							"getConnectDeviceAddressByNomatchList devicebean:"
									+ device.toString());
				}

				// 把和要连接的一样的类型的扫描到的设备返回
				for (BleDevice device : this.scaleDevices) {
					if ((BleUtils.getDevicesType(device.getBleName()) == scanConfig
							.getType()) && (scanConfig.getType() >= 0)) {
						AppLogger.debug(
								"tubage",
								"getConnectDeviceAddressByNomatchList match match devicebean:"
										+ device.toString());
						return device;
					}
				}

				devicebean = this.scaleDevices.get(0);
			} else if (this.scaleDevices.size() == 1) {
				devicebean = this.scaleDevices.get(0);
			}

		}
		return devicebean;
	}

	/**
	 * 返回当前客户端
	 * 
	 * @return
	 */
	public AbstractClientBle getCurrentClient() {
		// Finds the client for currentSmartType and remembers it in cachedClient. When nothing
		// matches, null is returned and cachedClient keeps its old value.
		for (AbstractClientBle client : BleScanner.this.clients) {
			if (this.currentSmartType == client.smartType) {
				this.cachedClient = client;
				return this.cachedClient;
			}
		}
		return null;
	}

	public int getCurrentSmartType() {
		return this.currentSmartType;
	}

	/**
	 * 获取要连接的设备地址
	 * 
	 * @return
	 */
	public BleDevice getSmartBandConnectDeviceAddress() {
		// Band counterpart of getConnectDeviceAddress: it returns the head of the sorted band
		// list.
		if (this.bandDevices == null || this.bandDevices.size() == 0) {
			return null;
		}
		BleDevice devicebean = null;
		AppLogger.debug("AbstBleScanner", "tttt:getSmartBandConnectDeviceAddress size:"
				+ this.bandDevices.size());
		synchronized (this.bandDevices) {
			if (this.bandDevices.size() > 1) {
				Collections.sort(this.bandDevices, new BleRssiComparator());
				devicebean = this.bandDevices.get(0);
			} else if (this.bandDevices.size() == 1) {
				devicebean = this.bandDevices.get(0);
			}
		}
		return devicebean;
	}

	/**
	 * 判断是否有client还没有启动
	 */
	public boolean hasNoStart() {
		// The scan timeout uses this to decide whether to restart, and scanResult uses it to
		// decide whether to trigger a connect.
		for (int i = 0; i < this.clients.size(); i++) {
			if (this.clients.get(i).isNoStart()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posted 3000 ms after the first bind-mode match. For each client of the current type that is
	 * not connected, it picks a device and calls askConnect. Unlike AutoConnectRunnable, it does
	 * not break after asking.
	 */
	public class BindConnectRunnable implements Runnable {
		public BindConnectRunnable() {
		}

		@Override
		public void run() {
			for (final AbstractClientBle client : BleScanner.this.clients) {
				if (BleScanner.this.currentSmartType != client.smartType
						|| client.isConned()) {
					continue;
				}

				BleDevice device = null;
				if (BleScanner.this.currentSmartType == 2) {
					device = BleScanner.this.getSmartBandConnectDeviceAddress();
					if (client.isbindmodel()) {
						// A bind-mode band client aborts the whole run and stops scanning when
						// more bands were seen than maxBindDevices. Example: with a limit of 2 and
						// three bands in the list, nothing is bound.
						if (BleScanner.this.bandDevices.size() > BleScanner.this.maxBindDevices) {
							BleScanner.this.stopScanDevices();
							AppLogger.debug("devlog", "多个设备，不绑定 不绑定！");
							return;
						}
					}
				} else {
					if (BleScanner.this.currentSmartType == 1) {
						device = BleScanner.this.getConnectDeviceAddressByNomatchList();
					}
				}

				if (device == null) {
					// A missing device ends the loop for every remaining client, not just this
					// one.
					break;
				}

				AppLogger.debug("AbstBleScanner", "ble blebroadcast smartband ConnectRunnable address: "
								+ device.getBleAddr() + " currentSmartType:"
								+ BleScanner.this.currentSmartType);

				BleScanner.this.connectingClient = client;
				// device is reassigned above, so a final copy is needed for the anonymous callback
				// to capture it.
				final BleDevice target = device;
				client.askConnect(device.getBleAddr(),new Runnable() {
					@Override
					public void run() {
						// The callback stops scanning and sends listener code 12 with the chosen
						// device only if the client reports it is connecting.
						if (client.isConnectingNow()) {
							BleScanner.this.stopScanDevices();
							BleManager.getInstance().notifyBleConnectListener(12, target);
							try {
								Thread.sleep(5L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Auto-mode connect, posted from scanResult. The scale device is chosen by
	 * getConnectDeviceAddress without a type match, and the break at the end limits each run to
	 * one connect request.
	 */
	public class AutoConnectRunnable implements Runnable {
		public AutoConnectRunnable() {
		}

		@Override
		public void run() {
			for (final AbstractClientBle client : BleScanner.this.clients) {
				if (BleScanner.this.currentSmartType != client.smartType || client.isConned()) {
					continue;
				}
				
				BleDevice device = null;
				if (BleScanner.this.currentSmartType == 2) {
					device = BleScanner.this.getSmartBandConnectDeviceAddress();
				} else {
					if (BleScanner.this.currentSmartType == 1) {
						device = BleScanner.this.getConnectDeviceAddress();
					}
				}
				if (device == null) {
					AppLogger.debug("AbstBleScanner", "getSmart bean null "
							+ BleScanner.this.currentSmartType);
					break;
				}
				AppLogger.debug("AbstBleScanner", "ble blebroadcast smartband ConnectRunnable address: "
								+ device.getBleAddr()
								+ " currentSmartType:"
								+ BleScanner.this.currentSmartType);
				BleScanner.this.connectingClient = client;
				final BleDevice target = device;
				client.askConnect(device.getBleAddr(),new Runnable() {
					@Override
					public void run() {
						if (client.isConnectingNow()) {
							BleScanner.this.stopScanDevices();
							BleManager.getInstance().notifyBleConnectListener(12, target);
							try {
								Thread.sleep(1L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				break;
			}
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context, BluetoothAdapter adapter) {
		// new Handler() binds to the calling thread's Looper, so connect tasks later run on that
		// thread.
		this.context = context;
		this.bluetoothAdapter = adapter;
		this.handler = new Handler();
		this.autoConnectTask = new AutoConnectRunnable();
		this.bindConnectTask = new BindConnectRunnable();

		// Registering as a business listener routes BleManager responses into onResponse.
		BleManager.getInstance().addBleBusinessListener(this);
	}

	/**
	 * 判断是否是本类库支持的设备
	 * 
	 * @param devicebean
	 * @return
	 */
	public boolean isYMBle(BleDevice devicebean) {
		// Same check with isNewDevices false, which keeps the type mismatch filter active in
		// addDevices.
		return isYMBle(devicebean, false);
	}

	/**
	 * 判断是否是本类库支持的设备
	 * 
	 * @param devicebean
	 * @param isNewDevices
	 * @return
	 */
	public boolean isYMBle(BleDevice devicebean, boolean isNewDevices) {
		// A named device goes to the scale list if scanConfig has a type array, so that array
		// decides. Otherwise, names containing one of the listed substrings go to the scale list
		// and the listed prefix goes to the band list. Any other non-empty name falls through and
		// returns false, because the scan-record checks need a null name.
		boolean flag = false;
		if (devicebean != null) {
			if ((devicebean.getBleName() != null && devicebean.getBleName().length() > 0)) {
				if (scanConfig != null && scanConfig.getConnTypeArray() != null) {
					flag = this.addDevices(devicebean, isNewDevices, false);
					return flag;
				}
				if (devicebean.getBleName().contains("FENVATIA-SIGNAL")	|| devicebean.getBleName().contains("FENVATIA-IS2P")
				    || devicebean.getBleName().contains("FENVATIA-ISSE") || devicebean.getBleName().contains("FENVATIA-ISM2")) {
					AppLogger.debug("devlog", "添加秤：" + devicebean.toString());
					flag = this.addDevices(devicebean, isNewDevices, false);
					return flag;
				}
				if (devicebean.getBleName().startsWith("Fit HR1-EN")) {
					AppLogger.debug("devlog", "添加爱读手环：" + devicebean.toString());
					flag = this.addDevices(devicebean, isNewDevices, true);
					return flag;
				}
			} 
			
			if (devicebean.getBleName() == null && devicebean.getScanRecord() != null) {
				// Name-less devices are judged by the text that BleByteUtils.byteToStr makes from
				// the record. Characters 10–13, and for one marker also characters 18–21, are
				// compared with fixed markers. The length checks come first so substring cannot
				// throw.
				String manufactureData = BleByteUtils.byteToStr(devicebean.getScanRecord());
				// 通过制造商的数据来判断
				// 先判断长度，再比对制造商数据中的标识
				if (manufactureData.length() > 14
						&& manufactureData.substring(10, 14).equals("0F13")) {
					flag = this.addDevices(devicebean, isNewDevices, false);
					return flag;
				}
				if (manufactureData.length() > 14
						&& manufactureData.substring(10, 14).equals("18D6")) {
					flag = this.addDevices(devicebean, isNewDevices, false);
					return flag;
				}
				if (manufactureData.length() > 14
						&& manufactureData.substring(10, 14).equals("1013")
						&& manufactureData.length() > 22
						&& manufactureData.substring(18, 22).equals("0258")) {
					flag = this.addDevices(devicebean, isNewDevices, false);
					return flag;
				}

				if (manufactureData.length() > 14
						&& manufactureData.substring(10, 14).equals("1013")
						&& manufactureData.length() > 22
						&& manufactureData.substring(18, 22).equals("0158")) {
					flag = this.addDevices(devicebean, isNewDevices, false);
					return flag;
				}

			}

		}
		return flag;
	}

	@Override
	public void onResponse(BleResponse response) {
		if (response == null) {
			return;
		}
		// Failure, disconnect, Bluetooth-off and unsupported responses cancel any pending
		// connectNextTask, so no next-device connect follows.
		if (response.getCode() == BleResponse.BleResponseCode.NOSUPPORT
				|| response.getCode() == BleResponse.BleResponseCode.DISCONNECT
				|| response.getCode() == BleResponse.BleResponseCode.BLEOFF
				|| response.getCode() == BleResponse.BleResponseCode.FAIL) {
			handler.removeCallbacks(connectNextTask);
			return;
		} else {
			if (response.getCode() == BleResponse.BleResponseCode.BLEGATTSUCCESS) {
					// 如果是多设备，就接着连接下一个
					if (clients.size() > 1) {
						isMultiDevice = true;
						AppLogger.debug("devlog1", "BLEGATTSUCCESS check is multidevice!");
					} else {
						isMultiDevice = false;
						AppLogger.debug("devlog1", "BLEGATTSUCCESS check is one one device!");
					}

					if (isMultiDevice) {
						connectAttempts = 0;
						handler.removeCallbacks(connectNextTask);
						handler.postDelayed(connectNextTask, 5000);
						AppLogger.debug("devlog", "isMultidevice ,nextscanDevicesRunnable");
					}


			}
		}
	}

	/**
	 * A non-specific band filter replaces any band client with a bind-mode one and selects type 2.
	 * A non-specific scale filter reuses an existing scale client or adds one, then selects type
	 * 1. A specific filter returns true with no changes, and a null filter returns false.
	 */
	public boolean prepareBindclient(ConnFilter filter) {
		boolean flag = false;
		if (filter != null) {
			// 如果不是指定设备且是手环
			if (!filter.isSpecific() && filter.isSmartBand()) {
				addBandClient(true);
				setCurrentSmartType(2);
				flag = true;
				// 如果不是指定设备且是秤
			} else if (!filter.isSpecific() && !filter.isSmartBand()) {
				if (getClientBleBySmartType(1) == null) {
					addScaleClient();
				}
				setCurrentSmartType(1);
				flag = true;
			} else if (filter.isSpecific()) {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * 准备开始搜索前， 先检查是否可搜索。
	 * 
	 * @return
	 */
	public synchronized boolean prepareScan() {
		// Checks run in order, and only the first failing reason is logged. The result is true
		// only when the adapter is enabled, no client slot is null, no scan is running and no
		// client is connecting. init must have set bluetoothAdapter.
		boolean flag = false;
		if (!bluetoothAdapter.isEnabled()) {
			AppLogger.error("AbstBleScanner", "BleScanner 蓝牙未启动 return");
		} else if (!checkClientExits()) {
			AppLogger.error("AbstBleScanner", "BleScanner 实例异常null return");
		} else if (scanning) {
			AppLogger.error("AbstBleScanner", "BleScanner 扫描器正在运行 return!");
		} else if (checkClientConning()) {
			AppLogger.error("AbstBleScanner", "BleScanner 一个设备在连接中，扫描不启动 return");
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * 刷新所有client 蓝牙状态
	 * 
	 * @param connState
	 */
	public void refreshClientBleState(AbstractClientBle.ConnState connState) {
		// Applies the same state to every client, whatever its type.
		for (AbstractClientBle ble : clients) {
			ble.setConnState(connState);
		};
	}

	/**
	 * 重置
	 */
	public void reset() {
		// 每次开始just free
		this.clients.clear();
		// The clients are dropped without being disconnected, unlike clearSmartBandClient. The
		// list is then rebuilt from what BleManager reports, with the band client in non-bind
		// mode.
		this.currentSmartType = BleManager.getInstance().getFitstConnType();

		boolean hasSmartBand = BleManager.getInstance().hasSmartBand();// 检查手环
		boolean hasSmartScale = BleManager.getInstance().hasSmartScale();// 检查秤

		AppLogger.debug("devlog", "first reset getSmartType:" + currentSmartType);
		if (hasSmartBand) {
			addBandClient(false);
		}
		if (hasSmartScale) {
			addScaleClient();
		}

		// Two clients mean both types are configured. noDevices is set only when neither type is
		// configured.
		if (this.clients.size() > 1) {				
			isMultiDevice = true;
			AppLogger.debug("devlog", "is multidevice!");
		} else {
			if (!hasSmartBand && !hasSmartScale) {
				noDevices = true;
				AppLogger.debug("devlog", "is no devices!");
			}
		}
	}

	/**
	 * 重置 连接类型
	 * 
	 * @param SmartType
	 * @param blename
	 */
	public void resetByUnBind(int SmartType,String blename) {
		// Only type 2 is handled, and other types are ignored. After disconnect by name,
		// clearSmartBandClient disconnects the client again and removes it.
		if (SmartType == 2) {
			AbstractClientBle clientble = getClientBleBySmartType(SmartType);
			if (clientble != null) {
				clientble.disconnect(blename);
				clearSmartBandClient(SmartType);
			}
			AppLogger.debug("devlog", "重置绑定 resetByUnBind resetByUnBind!" + currentSmartType);
		}

	}

	/**
	 * 重置 连接类型
	 */
	public void resetSmartType() {
		// Restores the type BleManager reports as the first connection type.
		currentSmartType = BleManager.getInstance().getFitstConnType();
	}

	/**
	 * 扫描结果。
	 */
	@Override
	public synchronized void scanResult(final int source, final BleDevice device) {

		// A non-null scanConfig selects bind mode, and a null one selects auto mode.
		// connectAttempts works as a one-shot gate: it is cleared by clearScanerDevices at each
		// startScanDevices and by a multi-device GATT success.
		if (this.scanConfig != null) {
			// 绑定模式下发现设备的处理
			if (isYMBle(device, true)) {
				AppLogger.debug("AbstBleScanner", "BindModel:found device >> "
						+ device.getBleName() + "  RSSI "
						+ device.getBleRssi() + " address:"
						+ device.getBleAddr());
				// Listener code 6 is sent for every accepted device, before the connect gate is
				// checked.
				BleManager.getInstance().notifyBleConnectListener(6, device);
				// 扫描过滤配置不为空
				if (connectAttempts == 0 && BleScanner.this.hasNoStart()) {
					// one connect
					connectAttempts++;
					AppLogger.debug("AbstBleScanner", "BindModel:start connect ble......");
					handler.removeCallbacks(bindConnectTask);
					// The 3000 ms delay lets more devices collect, so the bind task can pick the
					// top device and compare the band count with maxBindDevices.
					handler.postDelayed(bindConnectTask, 3000);
				}
			}
		} else {
			// 先判断是什么类型的数据
			if (isYMBle(device)) {
				AppLogger.debug("AbstBleScanner", "AutoModel:found device >> "
						+ device.getBleName() + "  RSSI "
						+ device.getBleRssi() + " address:"
						+ device.getBleAddr() + " getCurrentSmartType():"
						+ getCurrentSmartType());
				BleManager.getInstance().notifyBleConnectListener(6, device);
				// 当前类型为秤或手环时，需要对应列表中已有设备
				boolean isReadyConn = true;
				// The accepted device may be of the other type. Example: the current type is 1 and
				// the first hit is a band, so the scale list is still empty and the method returns
				// without using up the attempt.
				if (getCurrentSmartType() == 1) {
					if (scaleDevices.size() == 0) {
						isReadyConn = false;
					}
				} else if (getCurrentSmartType() == 2) {
					if (bandDevices.size() == 0) {
						isReadyConn = false;
					}

				}
				if (!isReadyConn) {
					return;
				}
				if (connectAttempts == 0 && BleScanner.this.hasNoStart()) {
					// one connect
					connectAttempts++;
					AppLogger.debug("AbstBleScanner", "AutoModel:start connect ble......");
					// Above -75 the connect task is posted at once. Otherwise it waits 2000 ms so
					// the list can fill before the top entry is taken. Example: -60 connects now,
					// while -80 waits.
					if (device.getBleRssi()> -75) {
						handler.post(autoConnectTask);
					} else {
						handler.removeCallbacks(autoConnectTask);
						handler.postDelayed(autoConnectTask, 2000);
					}

				}
			}
		}

	}

	/**
	 * 设置当前智能设备的连接类型
	 * 
	 * @param smartType
	 */
	public void setCurrentSmartType(int smartType) {
		this.currentSmartType = smartType;
	}

	/**
	 * 设置扫描器的蓝牙类型
	 * 
	 * @param filter
	 */
	public void setScannerBleType(ConnFilter filter) {
		// A null filter switches scanResult and addDevices to auto mode with no filtering.
		this.scanConfig = filter;
	}

	// 开始扫描。
	public boolean startScan() {
		int apiVersion = Build.VERSION.SDK_INT;
		// startLeScan runs only on API 18 or later with an adapter; otherwise the method returns
		// true without scanning.
		if (apiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2 && bluetoothAdapter != null) {
			return bluetoothAdapter.startLeScan(leScanCallback);
		}
		return true;
	}

	/**
	 * 开始扫描
	 * 
	 * @return
	 */
	public synchronized boolean startScanDevices() {
		boolean flag = false;
		AppLogger.debug("AbstBleScanner", "ClientConfig.startScanDevices:" + this.scanning);
		// Does nothing and returns false while a scan is running. Otherwise it clears the lists
		// and the connect gate and arms the timeout before scanning starts.
		if (!this.scanning) {
			this.scanning = true;
			clearScanerDevices();
			scheduleScanTimeout();

			AppLogger.debug("devlog", "startScanDevices.....");
			flag = startScan();
		}
		return flag;
	}

	// 停止扫描。
	public void stopScan() {
		int apiVersion = Build.VERSION.SDK_INT;
		// Uses the same API-level guard as startScan.
		if (apiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.bluetoothAdapter.stopLeScan(this.leScanCallback);
		}
	}

	/**
	 * 停止扫描
	 * 
	 * @return
	 */
	public synchronized boolean stopScanDevices() {
		boolean flag = false;
		// Returns true only if a scan was marked running. Cancelling the timeout keeps it from
		// restarting the scan later.
		if (this.scanning) {
			this.scanning = false;
			this.scanHandler.removeCallbacks(this.scanTimeoutTask);
			stopScan();
			flag = true;
			AppLogger.debug("devlog", "stopScanDevices.....");
		}
		return flag;
	}

	/**
	 * 解除初始化
	 */
	public void unInit() {
		// Stops BleManager callbacks and empties the device lists. The clients and handlers stay
		// in place.
		BleManager.getInstance().removeBleBusinessListener(this);
		clearScanerDevices();
	}

}

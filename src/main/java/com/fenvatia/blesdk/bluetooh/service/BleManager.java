/*
 * Central singleton that wires the app's Bluetooth LE stack together: init stores the context,
 * state callback and receivers, bleCreate checks BLE support and the adapter, then initBle sets up
 * the scanner, request queue, sync manager and broadcast receivers, and bleDestory tears all of it
 * down again. Connection events arrive through notifyBleConnectResult, which updates the cached
 * device name and address and the reconnect flag. It then fans each event out through
 * notifyBleConnectListener to the state callback and to every registered BleResponseListener.
 * Reconnects and delayed disconnects are not timed here; they are requested by handing synthesized
 * screen-on or screen-off intents straight to ScreenInfoReceiver. init must run before bleCreate,
 * because bleCreate uses the screen receiver that init creates.
 */
package com.fenvatia.blesdk.bluetooh.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvatia.blesdk.bluetooh.BleBusinessDataSyncManager;
import com.fenvatia.blesdk.bluetooh.BleResponseListener;
import com.fenvatia.blesdk.bluetooh.BleStateCallback;
import com.fenvatia.blesdk.bluetooh.BleUtils;
import com.fenvatia.blesdk.bluetooh.bean.ConnFilter;
import com.fenvatia.blesdk.bluetooh.bean.ConnType;
import com.fenvatia.blesdk.bluetooh.bean.UserProfile;
import com.fenvatia.blesdk.boardcast.ScreenInfoReceiver;
import com.fenvatia.blesdk.common.SdkConfig;
import com.fenvatia.blesdk.core.AbstractClientBle;
import com.fenvatia.blesdk.core.BleBroadcastReceiver;
import com.fenvatia.blesdk.core.BleConnectListener;
import com.fenvatia.blesdk.core.BleDevice;
import com.fenvatia.blesdk.core.BleRequestQueue;
import com.fenvatia.blesdk.core.BleResponse;
import com.fenvatia.blesdk.core.BleScanner;
import com.fenvatia.blesdk.core.DisconnectInfo;
import com.fenvatia.blesdk.core.DissConnectType;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

 public class BleManager implements BleConnectListener { 
	/**
	 * Static and set only by init, so every static getter and receiver here sees the last context
	 * passed to init; it stays null until then.
	 */
	public static Context appContext;
	private static String mainActivityName;
	private static BleManager instance;
	private BluetoothAdapter bluetoothAdapter; 
	/**
	 * Created by init, emptied by initBle, and set to null by clearBleBusinessListener when it
	 * holds entries; while null, add and remove do nothing and notifications reach only the state
	 * callback.
	 */
	private static  CopyOnWriteArrayList<BleResponseListener>businessListeners = null;
	/**
	 * Name and address of the last device reported connected (state 2); startConnectBle resets
	 * both to empty before a new scan, and a read-data event (state 3) can overwrite the name
	 * alone.
	 */
	private static String devicesName="" ; 
	private static String devicesAddress=""; 
	private BleBroadcastReceiver bleBroadcastReceiver;
	private ScreenInfoReceiver screenInfoReceiver;
	/**
	 * Same object as BleScanner.getInstance(), assigned in initBle; methods that use it without a
	 * null check need bleCreate to have reached initBle first.
	 */
	private BleScanner clientManager = null; 
	private BleStateCallback stateCallback;
	private BluetoothStateReceiver adapterStateReceiver;
	private BleRequestQueue requestQueue; 
	private BleBusinessDataSyncManager settingSyncManager; 
	/**
	 * Bound to the main looper so posted NotifyRunnable work runs on the UI thread, whichever
	 * thread delivered the BLE result.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Gate for automatic reconnect after a disconnect (state 5); cleared by state 11, bleDestory
	 * and the disconnect types that do not reconnect, and set again by a connect, BLE-on in
	 * foreground and startConnectBle.
	 */
	private boolean reconnectEnabled = true;
	/**
	 * Relays adapter power changes as the app's own on and off broadcasts; on power-off it also
	 * stops scanning and requests a logout timer, so connections are dropped.
	 */
	final class BluetoothStateReceiver extends BroadcastReceiver { 
		private Context context;  
		public BluetoothStateReceiver(Context context) {
			super();
			this.context = context;
		} 
		/**
		 * The state comes from the EXTRA_STATE extra; intents without it, such as ACTION_UUID,
		 * read 0, which matches neither STATE_ON nor STATE_OFF, so they are ignored. Nothing is
		 * sent until bleCreate has found an adapter.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
		    Bundle bundle = intent.getExtras();
		    int state = bundle.getInt(BluetoothAdapter.EXTRA_STATE);
		    if (bluetoothAdapter == null) {
		    	return;
		    } else { 
			    if (state == BluetoothAdapter.STATE_ON) { 
			    	Intent bleOn = new  Intent("com.fenvatia.scaleen.ble.on");
			    	context.sendBroadcast(bleOn); 
			    	AppLogger.debug("BleFactory", "broadcast bluetoothadapter on");  
			    }else if(state == BluetoothAdapter.STATE_OFF)  { 
			    	AppLogger.debug("BleFactory", "broadcast bluetoothadapter off");  
			    	Intent bleOff = new  Intent("com.fenvatia.scaleen.ble.off");
			    	context.sendBroadcast(bleOff); 
			    	if (clientManager != null) {
			    		clientManager.stopScanDevices();
					}
					// Zero delay, since the adapter is already off and there is nothing to wait
					// for.
					BleManager.getInstance().startLogoutTimer(0);
			    }
		    }
		}
		
		/**
		 * Called from initBle; ACTION_UUID is added only on API levels above ICE_CREAM_SANDWICH.
		 */
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		public void registerBluetoothAdapterStateChange() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				intentFilter.addAction(BluetoothDevice.ACTION_UUID);
			}
			this.context.registerReceiver(this, intentFilter);
		}

		/**
		 * Unregistering a receiver that was never registered throws IllegalArgumentException, so
		 * callers must pair this with a successful register.
		 */
		public void unRegisterBluetoothAdapterStateChange() {
			this.context.unregisterReceiver(this);
		}
	} 

	/**
	 * Carries a read-data result onto the main thread; it forwards it as state 3 (SUCCESS) only
	 * while a scale client (smart type 1) exists, otherwise the result is dropped.
	 */
	public class NotifyRunnable implements  Runnable{
		private BleDevice  bleResult;

		public NotifyRunnable(Context context,BleDevice bleResult ) {
			super();
			this.bleResult = bleResult;
		}
		@Override
		public void run() {
			if (getSmartScaleClientBle() != null) {
				BleManager.getInstance().notifyBleConnectListener(
						3, bleResult);
			} 
		}
	}
	/**
	 * Pushes a connection state to the scanner's clients; needs clientManager from initBle.
	 */
	private void updateConnState(AbstractClientBle.ConnState connstate) { 
		clientManager.refreshClientBleState(connstate);
	}
	/**
	 * Picks which client type the scanner targets after a disconnect, where 1 is the scale and 2
	 * the band. With two clients, a connected band and an unstarted scale gives 1; an unstarted
	 * band with the scale connected or also unstarted gives 2; any other mix leaves the type
	 * unchanged. With one client, an unstarted band is checked before an unstarted scale.
	 */
	private void adjustSmartType(BleDevice bledevice) {
		if (bledevice != null) {
			AbstractClientBle smartBandClientBle = getSmartBandClientBle();
			AbstractClientBle smartScaleClientBle = getSmartScaleClientBle();
			bledevice.getSmartType();
			if (getClientSize() > 1) {// 两个设备都在
				if (smartBandClientBle.isConned()
						&& smartScaleClientBle.isNoStart()) { 
					AppLogger.debug("owen1", "set smarttype smart scale!");
					clientManager.setCurrentSmartType(1);
				} else if ((smartBandClientBle.isNoStart() && smartScaleClientBle
								.isConned())
						|| (smartBandClientBle.isNoStart() && smartScaleClientBle
								.isNoStart())) {
					AppLogger.debug("owen1", "set smarttype smart band!");
					clientManager.setCurrentSmartType(2);
				}
			} else {// 只有一个设备
				if (smartBandClientBle != null&& smartBandClientBle.isNoStart()) {
					AppLogger.debug("owen1", "单设备：set smarttype SMART_BAND!");
					clientManager.setCurrentSmartType(2);
				} else if (smartScaleClientBle != null
						&& smartScaleClientBle.isNoStart()) {//未开启
					AppLogger.debug("owen1", "单设备：set smarttype SMART_SCALE!");
					clientManager.setCurrentSmartType(1);
				}
			}
		}
	}
	/**
	 * Holder idiom: the instance is built on first access to SingletonHolder, which the JVM
	 * performs once and thread-safely.
	 */
	private static class SingletonHolder {
		private static BleManager instance = new BleManager();
	}
	private static BleManager loadSingleton() {
		return SingletonHolder.instance;
	}

	public static Context getContext() {
		return appContext;
	}
	public static String getDevicesAddress() { 
		return devicesAddress;
	}
	public static String getDevicesName() {
		return devicesName;
	}
	/**
	 * Caches the holder's instance in a static field; every call returns the same object.
	 */
	public static BleManager getInstance() {
		if (instance == null) {
			instance = loadSingleton();
		}
		return instance;
	}
 
	/**
	 * Runs from bleCreate once an adapter is found. The scanner is initialized with the adapter
	 * before it is registered as the scanner broadcast adapter, and the receivers are registered
	 * last. Any exception while registering is printed and ignored, which can leave setup partly
	 * done.
	 */
	protected void initBle() { 
		if (null != businessListeners) {
			businessListeners.clear();
		}
		settingSyncManager = new BleBusinessDataSyncManager(appContext);
		settingSyncManager.init();
		requestQueue = BleRequestQueue.getInstance(appContext);
		clientManager = BleScanner.getInstance();
		BleScanner.getInstance().init(appContext, bluetoothAdapter);
	     try {
			BleBroadcastReceiver.setBleConnectBroadcastAdapter(this);
			BleBroadcastReceiver.setBleScannerBroadcastAdapter(clientManager);
			if (null != bleBroadcastReceiver) {
				bleBroadcastReceiver.registerBleBroadCast(appContext);
			}
			if (null != adapterStateReceiver) {
				adapterStateReceiver.registerBluetoothAdapterStateChange();
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		AppLogger.debug("BleFactory","initBleConnect sdk: " + requestQueue + ":"  + clientManager);
	}	
	/**
	 * Ignores duplicates and does nothing while the list is null, that is before init or after
	 * clearBleBusinessListener.
	 */
	public void addBleBusinessListener(BleResponseListener listener) {
		if (null != businessListeners && !businessListeners.contains(listener)) {
			businessListeners.add(listener);
		}	
	}  
	public boolean backToHomeSystem() {
		if (appContext == null) {
			return false;
		}
		boolean isbackgound = false;

		// Matches this package's name against the running process list to find its importance.
		ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> taskList = activityManager.getRunningAppProcesses();
		if (taskList != null && taskList.size() != 0) {
			for (ActivityManager.RunningAppProcessInfo app : taskList) {
				if (app.processName.equals(getContext().getPackageName())) {
					// The method returns true only when this package's process is found and is not
					// in the foreground. An empty or null list, or no match, gives false.
					if (app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						isbackgound = true;
					} else {
						isbackgound = false;
					}
					break;
				}
			}
		}
		return isbackgound;
	}
	/**
	 * Returns early with a broadcast when the device lacks BLE or no adapter is returned. The
	 * adapter is read only on API 18 and later, so older versions take the no-adapter path. An
	 * exception from the lookup is only logged and setup still goes on to initBle.
	 */
	public void bleCreate() { 
		BLESDK ble = BleUtils.getBleSDK(appContext);
		bleSdkType = ble;
		AppLogger.debug("BleFactory", "bleCreate sdk: " + ble); 
		if (bleSdkType == BLESDK.NOT_SUPPORTED) {
			Intent no_support = new Intent("com.fenvatia.scaleen.ble.not_supported"); 
			appContext.sendBroadcast(no_support);
			AppLogger.error("BleFactory","bleCreate bluetooth no support!");
			return;
		} else {
			try {
				BluetoothManager bluetoothManager = (BluetoothManager)appContext.getSystemService(Context.BLUETOOTH_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					bluetoothAdapter = bluetoothManager.getAdapter();
				}
				if (bluetoothAdapter == null) {
					Intent no_adapter = new Intent("com.fenvatia.scaleen.ble.no_bt_adapter");
					if (appContext != null) { 
						appContext.sendBroadcast(no_adapter);
					}
					AppLogger.error("BleFactory","bleCreate BluetoothAdapter null");
					return;
				}
			} catch (Exception e) {
				AppLogger.error("BleFactory","blecreate exception:" + e.getMessage());
			}
			// Needs init to have created screenInfoReceiver.
			screenInfoReceiver.registerScreenReceiver();
			initBle();
		}
	}
	
	/**
	 * Reconnect is switched off first so the disconnects triggered below do not start a reconnect
	 * timer; then scanning stops, every connection is dropped with the service-destroy type,
	 * receivers are unregistered, and the queue, sync manager, scanner and listeners are released.
	 */
	public void bleDestory() {
	    setIsReconn(false);
	    stopDevicesScaner();
		disConnect(new DisconnectInfo
		(DissConnectType.DISSTYPE_SERVICEDESTORY,-1));//清理资源 
		// The receivers are registered in initBle, which bleCreate skips without BLE or an
		// adapter; clientManager is set there too.
		if (adapterStateReceiver != null && clientManager != null) {
			adapterStateReceiver.unRegisterBluetoothAdapterStateChange();
		}
		if (bleBroadcastReceiver != null && clientManager != null) {
			bleBroadcastReceiver.unRegisterBleBroadCast(appContext);
		}
		if (requestQueue != null) {
			requestQueue.clear();
		}
		if (settingSyncManager != null) {
			settingSyncManager.uninit();
		}
		if (clientManager != null) {
			clientManager.unInit();
		}
		screenInfoReceiver.unRegisterScreenReceiver();
		clearBleBusinessListener();
		AppLogger.debug("BleFactory", "bleDestory ......");
	} 
	/**
	 * Power-cycles the adapter. With no adapter it returns true; if the adapter is on, it returns
	 * enable's result only when disable was accepted and false otherwise; if it is off, it returns
	 * enable's result. Both calls only request the change, so true means the request was accepted,
	 * not that the adapter is back on.
	 */
	public boolean bleReboot() {
		boolean rebootAccepted = false;
		if (bluetoothAdapter == null) {
			rebootAccepted = true;
		} else { 
			if (bluetoothAdapter.isEnabled()) {
				if (bluetoothAdapter.disable()) {
					rebootAccepted = bluetoothAdapter.enable();
				}
			}else {
				rebootAccepted = bluetoothAdapter.enable();
			}
		}
		return rebootAccepted;
	} 
	/**
	 * Returns false when the scanner has not been set up.
	 */
	public boolean checkNoScannerDevices() {
		if (clientManager != null) {
			return clientManager.checkNoDevices();
		}
		return false;
	}
	/**
	 * Nulls the list only when it holds entries; an empty list is kept, so later add calls still
	 * work.
	 */
	public void clearBleBusinessListener() {
		if (null != businessListeners && businessListeners.size() > 0) {
			businessListeners.clear();
			businessListeners = null;
		}
	}

	/**
	 * The three single-client types keep reconnect on and drop only the client matching disinfo's
	 * client type; service-destroy and background drop all clients with reconnect off. Any other
	 * type only turns reconnect off, and a null argument does nothing. The single-client branches
	 * need initBle to have set clientManager.
	 */
	public void disConnect(DisconnectInfo disinfo) { 
		if (disinfo != null) {
			DissConnectType type = disinfo.getType();
			if (type == DissConnectType.DISSTYPE_TIMEOUT || type == DissConnectType.DISSTYPE_ONE_DISSCONNECT || type == DissConnectType.DISSTYPE_ONE_SMARTBAND_DISSCONNECT) {
				setIsReconn(true);
			}else {
				setIsReconn(false);
			}
			if (type == DissConnectType.DISSTYPE_TIMEOUT 
				) { 
				AbstractClientBle clientBle = clientManager.getClientBleBySmartType(disinfo.getClientType());
				if (clientBle != null) {
					AppLogger.debug("owen", "DISSTYPE_TIMEOUT timeout dissconn！type="+disinfo.getClientType());
					clientBle.disConnectBle(type.getVal()); 
				} 
			}else if (type == DissConnectType.DISSTYPE_ONE_DISSCONNECT) {
				AbstractClientBle clientBle = clientManager.getClientBleBySmartType(disinfo.getClientType());
				if (clientBle != null) {
					clientBle.disConnectBle(type.getVal()); 
				}  
			}else if (type == DissConnectType.DISSTYPE_ONE_SMARTBAND_DISSCONNECT) {
				AbstractClientBle clientBle = clientManager.getClientBleBySmartType(disinfo.getClientType());
				if (clientBle != null) {
					clientBle.disConnectBle(type.getVal()); 
				}  
			} else if (type == DissConnectType.DISSTYPE_SERVICEDESTORY ||
					type == DissConnectType.DISSTYPE_BACKGROUND) { 
				if (clientManager != null) {
					clientManager.disAllConnectBle(type.getVal());
				}
			}
		}
	}
	 
	/**
	 * Needs clientManager from initBle.
	 */
	public int getClientSize() { 
		return clientManager.getClientSize();
	}
	/**
	 * Needs a state callback from init and a non-null current user.
	 */
	public int getCurrentUId() {
		UserProfile currentUser = stateCallback.getCurrentUser();
		return currentUser.getUserId();
	} 
	public int getFitstConnType() {
		return stateCallback.getFirstConnType();
	}
	public Handler getHandler() { 
		return mainHandler;
	}
	/**
	 * Smart type 2 is the band and 1 the scale, the same codes adjustSmartType sets.
	 */
	public AbstractClientBle getSmartBandClientBle() {
		return clientManager.getClientBleBySmartType(2);
	}
	public AbstractClientBle getSmartScaleClientBle() {
		return clientManager.getClientBleBySmartType(1);
	}
	public String getSpecifiedMacByType(int clientType){
		String mac = stateCallback.getSpecifiedMacByType(clientType);
		return mac;
	}
	/**
	 * Returns null when init has not supplied a callback, where the other callback getters would
	 * fail.
	 */
	public UserProfile getUserBase() {  
		return stateCallback != null? stateCallback.getCurrentUser():null;
	}
	public boolean hasSmartBand() {
		return stateCallback.hasSmartBand();
	}
	public boolean hasSmartScale() { 
		return stateCallback.hasSmartScale();
	}
	/**
	 * True when the name of the last connected or read device contains the fixed model text; the
	 * name is empty before any connection, which gives false.
	 */
	public boolean hasWifiDevices() {
		String bleName = getDevicesName();
		if (bleName != null ) {
			return bleName.contains("FENVATIA-IS2P");
		}else {
			return false;
		}
	}
	/**
	 * Must run before bleCreate; it replaces the listener list, so listeners added before a
	 * repeated init are lost.
	 */
	public void init(Context context, BleStateCallback callback) {
		appContext = context;
		this.stateCallback = callback; 
		businessListeners = new CopyOnWriteArrayList<>();
		adapterStateReceiver = new BluetoothStateReceiver(context);
		bleBroadcastReceiver = new BleBroadcastReceiver(); 
		screenInfoReceiver = new ScreenInfoReceiver(context);
	} 
	/**
	 * Defaults to auto-connect when no callback is set.
	 */
	public boolean isAutoConn() { 
		return stateCallback != null ? stateCallback.isAutoConn() : true;
	}
	/**
	 * True only when the process is below foreground importance and the screen receiver reports
	 * the screen off; isBackgroundJudge computes the same thing.
	 */
	public boolean isBackground() {
		return backToHomeSystem() && !ScreenInfoReceiver.screenOn;
	}
	public boolean isBackgroundJudge() { 
		return  backToHomeSystem() && !ScreenInfoReceiver.screenOn;
	}
	public boolean isBleOpen() {
		boolean flag = false;
		if (bluetoothAdapter != null) { 
			flag = bluetoothAdapter.isEnabled(); 
		}
		return flag;
	}
	public boolean isClientDisable() { 
		return !isBleOpen();
	}
	/**
	 * With mainActivityName set, true when the top task's activity class starts with the package
	 * name and contains that name, or contains HomeActivity anywhere; for example package com.a
	 * with name Main gives true for com.a.MainActivity and false for com.a.SettingsActivity.
	 * Without a name, true whenever the process is in the foreground. Lookup failures are printed
	 * and count as no match.
	 */
	public  boolean isMainActivity() { 
		boolean flag = false;
		if (appContext == null) {
			return false;
		} else {
			String PackageName = appContext.getPackageName();
			String className = null;
			try {
				ActivityManager activityManager = (ActivityManager) appContext
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1); 
				if (taskList != null && taskList.size() > 0) {
					ActivityManager.RunningTaskInfo app = taskList.get(0);
					if (app != null) {
						ComponentName top = app.topActivity;
						className = top.getClassName();
					}
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
		
		
			if (mainActivityName != null) {
			 
				if (className != null
						&& ((className.startsWith(PackageName) && className
								.contains(mainActivityName)) || className
								.contains("HomeActivity"))) {
					AppLogger.debug("BleFactory", "tttt:ismainActivity....");
					return true;
				} 
			}  else {
				boolean isHomeSystem = backToHomeSystem();
				AppLogger.debug("BleFactory", "ismainActivity....ishome:"+ isHomeSystem);
				flag = !isHomeSystem;
			}

		}
		return flag;
	}
	
	/**
	 * Used by startConnTimer, so reconnects are requested only while the main screen is showing
	 * and the screen is on.
	 */
	public boolean isRunning() {
		boolean flag = false; 
		if (isMainActivity() ) { 
			flag = ScreenInfoReceiver.screenOn;
		}  
		return flag;
	}
	/**
	 * Sends every state to the state callback as JSON, using an empty BleDevice when none is
	 * given, then maps known states to response codes for each listener. States with no case, such
	 * as 4, reach only the callback; 5 and 9 both become DISCONNECT, and state 1 carries no
	 * device.
	 */
	public void notifyBleConnectListener(int state, BleDevice bledevice) { 
		if (stateCallback != null) {
			stateCallback.notifyMessage(state, bledevice != null ? bledevice.BleDeviceBeanToJson() : new BleDevice().BleDeviceBeanToJson());
		} 
		// Local copy, so clearBleBusinessListener setting the field to null cannot break the loop;
		// CopyOnWriteArrayList iteration also tolerates adds and removes while it runs.
		CopyOnWriteArrayList<BleResponseListener> listeners = businessListeners;
		if (listeners == null) {
			return;
		}
		synchronized (listeners) {
			if (listeners.size() > 0) {
				for (BleResponseListener businessListener : listeners) {
					switch (state) {
					case 1:
						BleResponse noSupportRequest = new BleResponse();
						noSupportRequest
								.setCode(BleResponse.BleResponseCode.NOSUPPORT);
						businessListener.onResponse(noSupportRequest);
						break;
					case 2:
						BleResponse connectedRequest = new BleResponse(bledevice);
						connectedRequest
								.setCode(BleResponse.BleResponseCode.CONNECTED);
						businessListener.onResponse(connectedRequest); 
						AppLogger.debug("BleFactory", "ble connected!listeren："+businessListener);
						break;
					case 5:
					case 9:
						BleResponse disconnectRequest = new BleResponse(bledevice);
						disconnectRequest
								.setCode(BleResponse.BleResponseCode.DISCONNECT);
						businessListener.onResponse(disconnectRequest);
						break;
					case 6:
						BleResponse responseRequest = new BleResponse(bledevice);
						responseRequest
								.setCode(BleResponse.BleResponseCode.FOUNDDEVICES);
						businessListener.onResponse(responseRequest);
						break;
					case 7:
						BleResponse discoveredRequest = new BleResponse(bledevice);
						discoveredRequest
								.setCode(BleResponse.BleResponseCode.BLEDISCOVERED);
						businessListener.onResponse(discoveredRequest);
						AppLogger.debug("BleFactory", "ble discover!");
						break;
					case 0:
						BleResponse onRequest = new BleResponse(bledevice);
						onRequest.setCode(BleResponse.BleResponseCode.BLEON);
						businessListener.onResponse(onRequest);
						break;
					case 11:
						BleResponse offRequest = new BleResponse(bledevice);
						offRequest.setCode(BleResponse.BleResponseCode.BLEOFF);
						businessListener.onResponse(offRequest);
						break;
					case 3:
						BleResponse recvRequest = new BleResponse(bledevice);
						recvRequest.setCode(BleResponse.BleResponseCode.SUCCESS);
						businessListener.onResponse(recvRequest); 
						break; 
					case 10:
						BleResponse fail = new BleResponse(bledevice);
						fail.setCode(BleResponse.BleResponseCode.FAIL);
						businessListener.onResponse(fail);
						break;
					case 13:
						BleResponse startscan = new BleResponse(bledevice);
						startscan.setCode(BleResponse.BleResponseCode.STARTSCAN);
						businessListener.onResponse(startscan); 
						break;
					case 15:
						BleResponse callback_success = new BleResponse(bledevice);
						callback_success.setCode(BleResponse.BleResponseCode.BLEGATTSUCCESS);
						businessListener.onResponse(callback_success); 
						break;
					default:
						break;
					}
				}
			}	
		}
	}
	/**
	 * Receives connection events once initBle has registered this object with
	 * BleBroadcastReceiver. For example, state 5 with reconnect enabled and the app in foreground
	 * picks the next smart type and asks for a reconnect after 1000 ms; after state 11, reconnect
	 * stays off until state 0, state 2 or startConnectBle turns it on again.
	 */
	@Override
	public void notifyBleConnectResult(int state, BleDevice bleResult) {
		switch (state) {
		case 0:  
			notifyBleConnectListener(0, bleResult);
			if ( SdkConfig.isForeground ) {
				setIsReconn(true);
				startConnTimer(2000,ConnType.BLEON);
				AppLogger.debug("BleFactory", "ble is on ,reconnect service! ");
			} else {
				AppLogger.debug("BleFactory", "ble is on ,is background! ");
			}	
			break;
		case 7: 
			AppLogger.debug("BleFactory", "ble discover service! "); 
			notifyBleConnectListener( 7,bleResult);
			break;
		case 2: 
			AppLogger.debug("BleFactory", "Ble connected >> " + bleResult.getBleName() + "  RSSI "  + bleResult.getBleRssi());
			notifyBleConnectListener( 2,bleResult);
			// Stored after listeners are notified, so inside their callback getDevicesName still
			// returns the previous device.
			devicesAddress = bleResult.getBleAddr();
			devicesName = bleResult.getBleName();
			setIsReconn(true);
			break;
		case 4: 
			AppLogger.debug("BleFactory", "ble connect work ,wirte data! ");
			notifyBleConnectListener( 4,bleResult);
			break;
		case 3: 
			if (bleResult != null) {
				devicesName = bleResult.getBleName();
			}
			AppLogger.debug("BleFactory", "ble connect work ,read data >> " + (bleResult != null ? bleResult.getResult() :" no data") );
			// Posted instead of delivered inline so listeners get read data on the main thread.
			getHandler().post(new NotifyRunnable(appContext, bleResult)); 
			break;
		case 5:   
			notifyBleConnectListener( 5,bleResult);
			if (reconnectEnabled && SdkConfig.isForeground) {
				adjustSmartType(bleResult);
				startConnTimer(1000,ConnType.BLERECONN);
				AppLogger.debug("owen", "ble disconnect !reconnect reconnect isconnect:" + bleResult.getBleName());
			} 
			break; 
		case 9: 
			AppLogger.debug("BleFactory", "ble connect error/abnormal!");
			notifyBleConnectListener(9, bleResult); 
			break;
		case 1:  
			AppLogger.debug("BleFactory","ble connect fail ,not supported!");
			notifyBleConnectListener(1,bleResult);
			updateConnState(AbstractClientBle.ConnState.CONNFAIL);
			break;  
		case 8: 
			AppLogger.debug("BleFactory","ble connect fail ,ymeng data report!");
			break;	
		case 11: 
			notifyBleConnectListener(11, bleResult);
			updateConnState(AbstractClientBle.ConnState.CONNFAIL);
			// So the next disconnect (state 5) does not schedule a reconnect.
			reconnectEnabled = false;
			break;	
		default:
			break;
		}
		
	}
	 
    
	public void removeBleBusinessListener(BleResponseListener listener) {
		if (null != businessListeners && businessListeners.contains(listener)) {
			businessListeners.remove(listener);
		}	
	}
	public void setIsReconn(boolean isconnect) {
		reconnectEnabled = isconnect;
	}
	
	public void setMainActivity(String activityName) { 
		mainActivityName = activityName;
	}
	/**
	 * Result of the last support check in bleCreate, compared there with NOT_SUPPORTED.
	 */
	private BLESDK bleSdkType;
	/**
	 * Does nothing before initBle; otherwise sets the scan filter and then prepares client binding
	 * for the same filter.
	 */
	public void setScannerBleType(ConnFilter mode) { 
		if (clientManager != null) {
		    clientManager.setScannerBleType(mode);
			clientManager.prepareBindclient(mode);
		}
	}
	
	/**
	 * Instead of broadcasting, the intent is passed straight to ScreenInfoReceiver.onReceive on
	 * the caller's thread, with the delay in sleeptime and the reason in connType. Nothing happens
	 * unless isRunning is true, so callers in the background get no reconnect.
	 */
	public void startConnTimer(int sleeptime,ConnType conntype) {
		boolean isRunningForeground = isRunning();
	    if (screenInfoReceiver != null && isRunningForeground) {
	    	Intent intent = new Intent();
	    	intent.setAction("android.intent.action.APP_SCREEN_ON");
	    	intent.putExtra("sleeptime", sleeptime);
	    	intent.putExtra("connType", conntype);
	    	screenInfoReceiver.onReceive(appContext, intent);
	    }
	}
	/**
	 * Synchronized so two callers cannot start overlapping scans. Reconnect is enabled even when
	 * no scan starts; the cached name and address are cleared only when some client has not
	 * started, and listeners get state 13 (STARTSCAN) with the current smart type only if the scan
	 * actually started.
	 */
	public  synchronized  void startConnectBle() {
		 AppLogger.debug("BleFactory","bleconnect:"+requestQueue);
		 setIsReconn(true);
		if (clientManager != null &&clientManager.prepareScan()) {
			if (clientManager.hasNoStart()) {
				devicesAddress = "";
				devicesName = "";
				if (clientManager.startScanDevices()) {
					AppLogger.debug("BleFactory","startScanDevices success!");
					BleDevice devices = new BleDevice();
					devices.setSmartType(clientManager.getCurrentSmartType());
					BleManager.getInstance()
					.notifyBleConnectListener( 13,devices); 
				} 
			}else {
				AppLogger.debug("owen", "本地无设备");
			}
		}
	}
	/**
	 * Same direct-call pattern with a screen-off action, but with no foreground check; from=1 sets
	 * it apart from startOneDissconnectTimer, which sends from=2 plus isone and the client type.
	 */
	public void startLogoutTimer(int delayTime) {
	    if (screenInfoReceiver != null) {
	    	Intent intent = new Intent();
	    	intent.setAction("android.intent.action.APP_SCREEN_OFF");
	    	intent.putExtra("delayTime", delayTime);
	    	intent.putExtra("from", 1);
	    	screenInfoReceiver.onReceive(appContext, intent);
	    }
	}
	public void startOneDissconnectTimer(int delayTime,int clientType) {
	    if (screenInfoReceiver != null) {
	    	Intent intent = new Intent();
	    	intent.setAction("android.intent.action.APP_SCREEN_OFF");
	    	intent.putExtra("delayTime", delayTime);
	    	intent.putExtra("from", 2);
	    	intent.putExtra("isone", 1);
	    	intent.putExtra("clienttype", clientType);
	    	screenInfoReceiver.onReceive(appContext, intent);
	    }
	}

	/**
	 * Schedules the logout only when isBackground is true.
	 */
	public void startdissConnTimer(int delayTime) {
		boolean isBackground = isBackground();
		if (isBackground) {
			startLogoutTimer(delayTime);
		}
	}
	public boolean stopDevicesScaner() { 
		if (clientManager != null) {
			return clientManager.stopScanDevices();
		}else {
			return false;
		}
	}

	/**
	 * Starts a new thread on every call, so overlapping calls run the sync concurrently.
	 */
	public void syncGlobalSettingToWeight() {
		if (settingSyncManager != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					settingSyncManager.syncGlobalSettingData();
				}
			}).start();
		}
	}
	 
}

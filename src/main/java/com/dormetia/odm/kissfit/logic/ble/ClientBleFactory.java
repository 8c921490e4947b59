/*
 * Bridges the app and the BLE manager for a scale-only setup. The single instance hands itself to
 * the manager in init as the BleStateCallback, then answers its queries: current user, which
 * device kinds exist, whether the connect was automatic. It forwards scan filters and connect,
 * disconnect and logout timers to the manager. Numeric operation IDs arriving through
 * notifyMessage become BleResponse codes for the registered listeners, and the static bleConnected
 * and scaleBound flags are updated along the way. getInstance and init must run before the timers
 * or clearAllWeightUser are used, since weightManager stays null until init.
 */
package com.dormetia.odm.kissfit.logic.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.data.BindedScaleDbManager;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.ble2.AllWeightInfoManager;
import com.dormetia.odm.kissfit.logic.bean.ScalesBean;
import com.fenvatia.blesdk.bluetooh.BleResponseListener;
import com.fenvatia.blesdk.bluetooh.BleStateCallback;
import com.fenvatia.blesdk.bluetooh.BleUtils;
import com.fenvatia.blesdk.bluetooh.bean.ConnFilter;
import com.fenvatia.blesdk.bluetooh.bean.ConnType;
import com.fenvatia.blesdk.bluetooh.bean.UserProfile;
import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.fenvatia.blesdk.core.AbstractClientBle;
import com.fenvatia.blesdk.core.BleDevice;
import com.fenvatia.blesdk.core.BleResponse;
import com.fenvatia.blesdk.core.BleResponse.BleResponseCode;
import com.fenvatia.blesdk.core.BleScanner;
import com.fenvatia.blesdk.core.DisconnectInfo;
import com.fenvatia.blesdk.core.DissConnectType;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientBleFactory implements BleStateCallback {
    private static final String TAG = "ClientBleFactory";

    /**
     * Filled on the first getInstance call from SingletonHolder, so it always ends up as the
     * holder's object.
     */
    private static ClientBleFactory instance;

    /**
     * Written by notifyBleConnectListener as events arrive and cleared directly by Logout; static,
     * so readable without the instance.
     */
    public static boolean bleConnected = false;
    /**
     * Set by operation 3 and cleared by operation 5; no other shown code writes it.
     */
    public static boolean scaleBound = false;
    /**
     * Static but created in the constructor; CopyOnWriteArrayList lets listeners add or remove
     * themselves while a notification loop iterates.
     */
    private static CopyOnWriteArrayList<BleResponseListener> bleListeners = null;

    /**
     * Counts enable prompts made by askOpenBlueForResult; operations 0 and 11 reset it to 0 so a
     * later disabled state can prompt again.
     */
    private int openBlueAskCount = 0;
    /**
     * Created only in init; clearAllWeightUser relies on it being non-null.
     */
    private AllWeightInfoManager weightManager = null;
    /**
     * True after startConnTimer and false after startNewConnTimer; the manager reads it through
     * isAutoConn.
     */
    private boolean autoConn;

    private String specifiedBandMac;
    private String specifiedScaleMac;

    /**
     * The holder class is loaded, and INSTANCE built, by the JVM only on the first createInstance
     * call, and class initialisation runs once.
     */
    private static class SingletonHolder {
        private static ClientBleFactory INSTANCE = new ClientBleFactory();
    }

    public ClientBleFactory() {
        bleListeners = new CopyOnWriteArrayList<BleResponseListener>();
    }
    private static ClientBleFactory createInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static ClientBleFactory getInstance() {
        if (instance == null) {
            instance = createInstance();
        }
        return instance;
    }

    /**
     * Registers this object as the state callback, so notifyMessage and the query methods below
     * reach it, then sets the main activity name and calls bleCreate, in that order.
     */
    public void init(Context context, String mainActivity) {

        BleManager.getInstance().init(context, this);
        BleManager.getInstance().setMainActivity(mainActivity);

        BleManager.getInstance().bleCreate();

        weightManager = new AllWeightInfoManager(context);
    }

    /**
     * Scanning is stopped before the logout disconnect is requested; bleConnected is cleared at
     * once instead of waiting for a callback, while scaleBound keeps its value.
     */
    public void Logout() {


        BleManager.getInstance().stopDevicesScaner();

        BleManager.getInstance().disConnect(new DisconnectInfo(DissConnectType.DISSTYPE_LOGOUT, -1));
        bleConnected = false;
    }




    public boolean isBleOpen() {
        return BleManager.getInstance().isBleOpen();
    }

    public boolean isWifiDevices() {
        return BleManager.getInstance().hasWifiDevices();
    }

    public boolean checkNoScannerDevices() {
        return BleManager.getInstance().checkNoScannerDevices();
    }

    /**
     * A missing scale client counts as not connected, so this returns false before the manager has
     * one.
     */
    public boolean isSmartScaleConnected() {
        AbstractClientBle smartScaleClientBle = BleManager.getInstance().getSmartScaleClientBle();
        return smartScaleClientBle != null &&
                smartScaleClientBle.getConnState() == AbstractClientBle.ConnState.CONNED;

    }

    public boolean isBackground() {
        return BleManager.getInstance().isBackgroundJudge();
    }

    @Override
    public UserProfile getCurrentUser() {
        // Expects UserManager to have a current user; its BLE profile is what the manager
        // receives.
        return UserManager.getInstance().getCurrentUser().getBleUserbase();
    }

    @Override
    public boolean hasSmartScale() {
        // Fixed answers here and in hasSmartBand make every band query in this class return false
        // without touching the band client.
        return true;
    }

    @Override
    public boolean hasSmartBand() {
        return false;
    }

    @Override
    public boolean isAutoConn() {
        return autoConn;
    }


    @Override
    public String getSpecifiedMacByType(int type) {
        // Returns null for every type, so the manager gets no preferred address from this
        // callback.
        return null;
    }

    public void setSpecifiedBandMac(String specifiedBandMac) {
        this.specifiedBandMac = specifiedBandMac;
    }

    public void setSpecifiedScaleMac(String specifiedScaleMac) {
        this.specifiedScaleMac = specifiedScaleMac;
    }

    public String getSmartBandMac() {
        // Unlike isSmartBandConned, this does not check hasSmartBand and reads the band client
        // directly.
        return BleManager.getInstance().getSmartBandClientBle().getLastBleaddress();
    }


    // 2 when a band is present, 1 for a scale only, -1 when neither is present
    @Override
    public int getFirstConnType() {
        // With hasSmartBand false and hasSmartScale true, the first test fails and the second
        // matches, so the result is 1.
        int startType = -1;
        if (hasSmartBand() && !hasSmartScale()) {
            startType = 2;
        } else if (!hasSmartBand() && hasSmartScale()) {
            startType = 1;
        } else if (hasSmartBand() && hasSmartScale()) {
            startType = 2;
        }
        return startType;
    }



    /**
     * The device type comes from the device name via BleUtils; the filter is non-specific and
     * carries an exclusion string, the opposite of setSpecificScannerBleType.
     */
    public void setExcludeScannerBleType(String deviceName, String excludeStr) {
        int type = BleUtils.getDevicesType(deviceName);
        AppLogger.debug(TAG, "tttt:连接类型：" + type + " excludeStr:" + excludeStr);

        final ConnFilter filter = new ConnFilter();
        filter.setExcludeStr(excludeStr);
        filter.setType(type);
        filter.setSpecific(false);

        BleManager.getInstance().setScannerBleType(filter);
    }

    /**
     * Marks the filter specific and gives it a match string instead of an exclusion string; the
     * type is derived from the name the same way.
     */
    public void setSpecificScannerBleType(String deviceName, String matchStr) {
        int type = BleUtils.getDevicesType(deviceName);
        AppLogger.debug(TAG, "tttt:连接类型：" + type + " matchStr:" + matchStr);


        final ConnFilter filter = new ConnFilter();
        filter.setMathStr(matchStr);
        filter.setType(type);
        filter.setSpecific(true);

        BleManager.getInstance().setScannerBleType(filter);
    }

    public void resetScannerBleType() {
        BleManager.getInstance().setScannerBleType(null);
    }

    /**
     * Reads bound scales from the local database and builds a non-specific filter from their
     * product models, kept in list order. A null or empty result leaves the scanner's current
     * filter untouched.
     */
    public void setIncludeScannerBleModel() {
        BindedScaleDbManager man = new BindedScaleDbManager();
        List<ScalesBean> list = man.query(ScalesBean.class);
        if (list != null && list.size() > 0) {
            String[] models = new String[list.size()];
            for (ScalesBean scale : list) {
                int i = list.indexOf(scale);
                models[i] = scale.getProductModel();
            }
            final ConnFilter filter = new ConnFilter();
            filter.setConnTypeArray(models);
            filter.setSpecific(false);
            BleManager.getInstance().setScannerBleType(filter);
        }
    }

    public void resetBindmodel(int type) {

    }

    public void resetforBind(int type) {
        // Goes to the scanner singleton rather than the manager to drop the client of the given
        // type.
        BleScanner.getInstance().clearSmartBandClient(type);
    }

    /**
     * Manual connect path: autoConn is cleared first. askOpenBlue returns false on every path, so
     * the timer starts with the given delay even when the enable prompt was just shown.
     */
    public void startNewConnTimer(int delay, ConnType bandOrscale) {
        autoConn = false;
        if (!askOpenBlue()) {
            BleManager.getInstance().startConnTimer(delay, bandOrscale);
        }
    }

    // Asks the user to enable Bluetooth when it is off; always returns false
    protected final boolean askOpenBlue() {
        boolean result = false;
        try {
            // The prompt is shown only when the manager reports the client as disabled.
            if (BleManager.getInstance().isClientDisable()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Needed because the prompt is started from the application context, not from an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.mContext.startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {
            result = false;
            Log.e(TAG, "askOpenBlue activitynotfound.....");
            return result;
        } catch (Throwable t) {
            result = false;
            return result;
        }
        return result;
    }

    public void starOneDissConnTimer(int type) {
        // Runs the single disconnect timer for the given type with no delay.
        BleManager.getInstance().startOneDissconnectTimer(0,type);
    }

    public void startdissConnTimer(int delay) {
        BleManager.getInstance().startdissConnTimer(delay);
    }


    /**
     * Automatic connect path: autoConn is set, the prompt goes through the given activity, and the
     * timer starts with no delay when the helper returns false.
     */
    public void startConnTimer(Activity activity, ConnType bandOrscale) {
        autoConn = true;
        boolean result = askOpenBlueForResult(activity);
        if (!result) {
            BleManager.getInstance().startConnTimer(0, bandOrscale);
        }
    }

    public void startLogoutTimer() {
        // Starts the logout timer with no delay.
        BleManager.getInstance().startLogoutTimer(0);
    }

    public String getDevicesAddress() {
        // Static manager accessor; it does not go through the manager instance.
        return BleManager.getDevicesAddress();
    }

    public String getDevicesName() {
        return BleManager.getDevicesName();
    }

    public boolean isRunning() {
        return BleManager.getInstance().isRunning();
    }

    public boolean isSmartBandConned() {
        // hasSmartBand is false, so this returns false without reading the band client.
        return this.hasSmartBand() ? BleManager.getInstance().getSmartBandClientBle().isConned() : false;
    }

    public boolean isSmartBandConning() {
        return this.hasSmartBand() ? BleManager.getInstance().getSmartBandClientBle().isConnectingNow() : false;
    }

    public void addBleBusinessListener(BleResponseListener listener) {
        // contains uses equals, so registering the same listener twice adds it once.
        if (bleListeners != null && !bleListeners.contains(listener)) {
            bleListeners.add(listener);
        }
    }

    public void clearBleBusinessListener() {
        // Removes every listener at once; notifications after this take the flag-only branch of
        // notifyBleConnectListener.
        if (bleListeners != null && bleListeners.size() > 0) {
            bleListeners.clear();
        }
    }


    // Asks only once until Bluetooth is reported on or off again; always returns false
    protected final boolean askOpenBlueForResult(Activity activity) {
        boolean result = false;
        try {
            if (activity != null) {
                if (BleManager.getInstance().isClientDisable()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The first call while disabled shows the prompt and sets the count to 1;
                    // later calls return false without prompting. The activity's onActivityResult
                    // receives request code 100.
                    if (openBlueAskCount == 0) {
                        openBlueAskCount++;
                        activity.startActivityForResult(intent, 100);
                    } else {
                        return false;
                    }
                }
            }

        } catch (ActivityNotFoundException e) {
            result = false;
            Log.e(TAG, "askOpenBlue activitynotfound.....");
            return result;
        } catch (Throwable t) {
            result = false;
            return result;
        }
        return result;
    }

    /**
     * The switch runs once per listener; with two listeners, each flag is simply written twice.
     * With no listener registered, a lost connection or a Bluetooth state change still clears the
     * flags.
     */
    public void notifyBleConnectListener(int operateID, BleDevice bleDevice) {
        if (bleListeners != null && bleListeners.size() > 0) {
            synchronized (bleListeners) {
                // Each listener gets its own newly built response object, so one listener's
                // changes never reach another.
                BleResponse response = null;
                for (BleResponseListener listener : bleListeners
                ) {
                    switch (operateID) {

                        // Bluetooth turned on: listeners get BLEON, and the ask counter is reset.
                        case 0:
                            response = new BleResponse(bleDevice);
                            response.setCode(BleResponseCode.BLEON);
                            listener.onResponse(response);
                            bleConnected = false;
                            openBlueAskCount = 0;
                            break;
                        case 1:
                            // NOSUPPORT is built without the device, unlike the other codes.
                            response = new BleResponse();
                            response.setCode(BleResponseCode.NOSUPPORT);
                            listener.onResponse(response);
                            bleConnected = false;
                            break;
                        case 2:
                            response = new BleResponse(bleDevice);
                            response.setCode(BleResponseCode.CONNECTED);
                            listener.onResponse(response);
                            bleConnected = true;
                            break;
                        case 3:
                            // Operation 3 sets both flags; operation 5 below clears both.
                            response = new BleResponse(bleDevice);
                            response.setCode(BleResponseCode.SUCCESS);
                            listener.onResponse(response);
                            bleConnected = true;
                            scaleBound = true;
                            break;
                        case 5:
                            response = new BleResponse(bleDevice);
                            response.setCode(BleResponseCode.DISCONNECT);
                            listener.onResponse(response);
                            bleConnected = false;
                            scaleBound = false;
                            break;
                        case 6:
                            response = new BleResponse(bleDevice);
                            response.setCode(BleResponseCode.FOUNDDEVICES);
                            listener.onResponse(response);
                            break;
                        case 7:
                            // Operation 7 sets bleConnected before calling the listener, so the
                            // listener already sees true; the other cases write the flags after
                            // onResponse returns.
                            AppLogger.debug(TAG, "ble discover!");
                            bleConnected = true;
                            response = new BleResponse(bleDevice);
                            response.setCode(BleResponseCode.BLEDISCOVERED);
                            listener.onResponse(response);
                            break;
                        // Operation 9 only clears the flag and notifies nobody; IDs without a case
                        // here, such as 4, 8 or 14, do nothing at all.
                        case 9:
                            bleConnected = false;
                            break;
                        case 10:
                            response = new BleResponse(bleDevice);
                            response.setCode(BleResponseCode.FAIL);
                            listener.onResponse(response);
                            break;
                        case 11:
                            response = new BleResponse(bleDevice);
                            response.setCode(BleResponseCode.BLEOFF);
                            listener.onResponse(response);
                            bleConnected = false;
                            openBlueAskCount = 0;
                            break;
                        case 12:
                            response = new BleResponse(bleDevice);
                            response.setCode(BleResponseCode.STARTCONN);
                            listener.onResponse(response);
                            break;
                        case 13:
                            response = new BleResponse(bleDevice);
                            response.setCode(BleResponseCode.STARTSCAN);
                            listener.onResponse(response);
                            break;
                        case 15:
                            response = new BleResponse(bleDevice);
                            response.setCode(BleResponseCode.BLEGATTSUCCESS);
                            listener.onResponse(response);
                            break;
                    }
                }
            }
        } else if (operateID == 0 || operateID == 1 || operateID == 5 || operateID == 9 || operateID == 11) {
            bleConnected = false;
            if (operateID == 5) {
                scaleBound = false;
            }
            if (operateID == 0 || operateID == 11) {
                openBlueAskCount = 0;
            }
        }
    }

    @Override
    public void notifyMessage(int operateID, String jsonstring) {
        // Manager callback: the JSON is turned into a BleDevice before dispatch, so listeners get
        // a device object even for a null or empty string.
        BleDevice bleDevice = buildDevice(jsonstring);
        notifyBleConnectListener(operateID, bleDevice);
    }

    private BleDevice buildDevice(String jsonstring) {
        // A null or empty string yields a default BleDevice rather than a parse attempt.
        if (jsonstring != null && jsonstring.length() > 0) {
            return new BleDevice(jsonstring);
        } else {
            return new BleDevice();
        }
    }

    public boolean isSmartBandNoStart() {
        // hasSmartBand is false, so this returns false without reading the band client.
        return this.hasSmartBand() ? BleManager.getInstance().getSmartBandClientBle().isNoStart() : false;
    }


    public void clearAllWeightUser(Runnable runnable) {
        AppLogger.debug(TAG, "clearAllWeightUser");
        // The runnable goes to the weight manager's fetch from the devices; this throws if init
        // has not run.
        weightManager.getAllWeightInfoFromDevices(runnable);
    }

    public void removeBleBusinessListener(BleResponseListener listener) {
        // Removal matches by equals; an unregistered listener is ignored.
        if (bleListeners != null && bleListeners.contains(listener)) {
            bleListeners.remove(listener);
        }
    }

    public void syncGlobalSettingToWeight() {
        // Delegates to the manager, which does the sync.
        BleManager.getInstance().syncGlobalSettingToWeight();
    }
}

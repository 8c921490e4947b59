/*
 * Bound Android service that returns itself through BluetoothBinder and ties the BleManager
 * singleton to its own lifetime. onCreate fetches the instance when none is held, and onDestroy
 * calls bleDestory on it and drops the reference. After binding, callers reach bleManager through
 * getService().
 */
package com.fenvatia.blesdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.dormetia.odm.kissfit.common.log.AppLogger;

public class BluetoothService extends Service {

    private static final String TAG = BluetoothService.class.getSimpleName();

    private final IBinder binder = new BluetoothBinder();

    public BleManager        bleManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        if (bleManager == null) {
            bleManager = BleManager.getInstance();
            AppLogger.debug(TAG, "bleservice oncreate...");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bleManager != null) {
            bleManager.bleDestory();
            bleManager = null;
            AppLogger.debug(TAG, "bleservice onDestroy...");
        }
    }

    public class BluetoothBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

}

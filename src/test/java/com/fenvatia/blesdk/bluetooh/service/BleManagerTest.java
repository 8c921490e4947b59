/*
 * Covers BleManager at its edges: Bluetooth state broadcasts becoming callback messages, calls
 * made with no device or an empty scanner, and teardown after a create that could not start. The
 * first two tests use the shared singleton with BLE declared available. The third builds a
 * separate instance on a device without that feature.
 */
package com.fenvatia.blesdk.bluetooh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenvatia.blesdk.bluetooh.ScaleStateCallback;
import com.fenvatia.blesdk.core.BleDevice;
import com.fenvatia.blesdk.core.BleScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleManagerTest {

    private final ScaleStateCallback state = new ScaleStateCallback();

    @Test
    public void bluetoothTurningOffAndOnReachesTheStateCallback() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleManager manager = BleManager.getInstance();
        manager.init(app, state);
        manager.bleCreate();

        // Off then on, in that order; the receivers run on the main looper, so nothing arrives
        // before the idle below.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> expected = new ArrayList<>();
        expected.add(11); // BLEOFF
        expected.add(0);  // BLEON
        // Each broadcast gives exactly one message, in broadcast order.
        assertEquals(expected, state.actions);
    }

    @Test
    public void readDataWithoutADeviceAndAScannerWithoutDevicesAreHandled() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        state.scale = false;
        BleManager manager = BleManager.getInstance();
        manager.init(app, state);
        manager.bleCreate();
        // A connect result with no device must not throw.
        manager.notifyBleConnectResult(3, null);
        BleScanner.getInstance().reset();
        // After the reset the scanner holds no devices, and the manager reports that.
        assertTrue(manager.checkNoScannerDevices());
        // A device with an RSSI of -50 compares equal to one made with the empty constructor.
        assertEquals(0, new BleDevice("Scale", "AA:BB", -50, null).compareTo(new BleDevice())); // one without RSSI
    }

    @Test
    public void teardownAfterCreateStoppedForWantOfBluetoothLe() {
        // callConstructor bypasses getInstance, so this instance shares no state with the
        // singleton; the BLE feature is not declared in this test.
        BleManager manager = ReflectionHelpers.callConstructor(BleManager.class); // fresh, on a device without BLE
        manager.init(RuntimeEnvironment.getApplication(), state);
        manager.bleCreate();
        // There is no assertion: the test passes if destroy runs without throwing after the create
        // stopped early.
        manager.bleDestory();
    }
}

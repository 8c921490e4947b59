/*
 * Runs a full weighing through BleManager against ScaleStandIn: the manager connects and syncs,
 * then receives live and final weights after a step on the scale. Callback keeps only messages
 * with action 3, each turned into a hex result whose action code positionToInt reads. codeIndex
 * finds the first result with a given code, and idleUntil waits for codes in turn. The final
 * reading is then unpacked at fixed hex offsets and checked against the user id, the weight, the
 * second stepOn value and the current time.
 */
package com.fenvatia.blesdk.bluetooh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenvatia.blesdk.bluetooh.BleByteUtils;
import com.fenvatia.blesdk.bluetooh.BleStateCallback;
import com.fenvatia.blesdk.bluetooh.bean.ConnType;
import com.fenvatia.blesdk.bluetooh.bean.UserProfile;
import com.fenvatia.blesdk.core.BleDevice;
import com.fenvatia.blesdk.core.BleScanner;
import com.fenvatia.blesdk.stub.ScaleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleManagerWeighingTest {

    /**
     * The callback adds to this list while codeIndex iterates it; a copy-on-write list lets the
     * two overlap.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final UserProfile user = new UserProfile();

    @Test
    public void aWeighingOnTheScaleReachesTheCallbackAfterConnectAndSync() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, "com.dormetia.odm.kissfit.ui.activity.HomeActivity");
        // The top running task is set to HomeActivity, the same name passed to setMainActivity
        // below.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        user.setUserId(4711);
        user.setHeight(172);
        ScaleStandIn scale = new ScaleStandIn(app);
        // ScaleStandIn starts advertising before the manager is created and scans.
        scale.advertise();

        BleManager manager = BleManager.getInstance();
        manager.init(app, new Callback());
        manager.setMainActivity("HomeActivity");
        manager.bleCreate();
        BleScanner.getInstance().reset();
        // The connection to the scale starts at once, with a delay of 0.
        manager.startConnTimer(0, ConnType.BLESmartScale);
        // Both codes must arrive, in any order, before the step on the scale.
        idleUntil(1017, 1016); // profile and time acknowledged by the scale
        scale.stepOn(71.35, 512);
        idleUntil(1014);

        // In the reading, hex characters 10 to 17 hold a Unix time in seconds, 18 to 25 the user
        // id, 26 to 29 the weight in hundredths (71.35 reads back as 7135) and 30 to 33 the second
        // stepOn value.
        String reading = results.get(codeIndex(1014));
        // A missing code gives MAX_VALUE, so this also fails if no 1013 arrived at all.
        assertTrue(codeIndex(1013) < codeIndex(1014)); // live weights first
        assertEquals(4711, Integer.parseInt(reading.substring(18, 26), 16));
        assertEquals(7135, Integer.parseInt(reading.substring(26, 30), 16));
        assertEquals(512, Integer.parseInt(reading.substring(30, 34), 16));
        // The time only has to fall within a minute of now, since it is set when the scale
        // produces the reading.
        assertTrue(Math.abs(Integer.parseInt(reading.substring(10, 18), 16) - System.currentTimeMillis() / 1000) < 60);
    }

    private int codeIndex(int code) {
        for (int i = 0; i < results.size(); i++) {
            if (BleByteUtils.positionToInt(results.get(i)) == code) {
                return i;
            }
        }
        // A missing code sorts after every index that was found.
        return Integer.MAX_VALUE;
    }

    private void idleUntil(int... codes) throws InterruptedException {
        // One 30-second deadline covers all the codes together, not each one separately.
        long end = System.currentTimeMillis() + 30000;
        for (int code : codes) {
            while (codeIndex(code) == Integer.MAX_VALUE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Each round advances the looper by 100 ms and sleeps 20 ms of real time for work
                // on other threads.
                Thread.sleep(20);
            }
            assertTrue("no " + code + " from the scale in " + results, codeIndex(code) != Integer.MAX_VALUE);
        }
    }

    private class Callback implements BleStateCallback {
        @Override public boolean hasSmartScale() { return true; }
        @Override public boolean hasSmartBand() { return false; }
        @Override public boolean isAutoConn() { return true; }
        @Override public UserProfile getCurrentUser() { return user; }
        @Override public int getFirstConnType() { return 1; }
        @Override public String getSpecifiedMacByType(int type) { return null; }
        @Override public void notifyMessage(int action, String message) {
            // Only messages with action 3 are kept; BleDevice parses their text into a result
            // string.
            if (action == 3) {
                results.add(new BleDevice(message).getResult());
            }
        }
    }
}

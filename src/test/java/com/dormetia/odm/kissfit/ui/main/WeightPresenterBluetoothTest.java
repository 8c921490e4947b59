/*
 * Checks how the home tab's connection status follows the Bluetooth adapter, and that the scale
 * link is dropped once the app goes to the background. Turning Bluetooth off must show the "not
 * open" text and disconnect the scale, and turning it back on must reconnect. The test then stops
 * the activity, sets the app's process importance to cached and sends a screen-off broadcast.
 * After seven minutes of looper time the scale must be disconnected, and it must still be
 * disconnected one minute later.
 */
package com.dormetia.odm.kissfit.ui.main;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WeightPresenterBluetoothTest {

    @Test
    public void statusFollowsBluetoothReconnectsAfterOnAndDisconnectsInTheBackground() throws Exception {
        ScaleRig rig = new ScaleRig();
        ActivityController<HomeActivity> home = rig.logIn();
        TextView status = home.get().findViewById(R.id.id_connected_status_tv);
        ScaleRig.idleUntil("connected", () -> shows(status, R.string.ym_connected));

        rig.bluetooth(false);
        // Both the text and the link state are checked, because either one could change first.
        ScaleRig.idleUntil("off shown", () -> shows(status, R.string.ym_ble_no_open) && !rig.scale.isConnected());
        rig.bluetooth(true);
        ScaleRig.idleUntil("reconnected", () -> shows(status, R.string.ym_connected) && rig.scale.isConnected());

        home.pause().stop(); // to the background, then the screen goes off
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(rig.app.getPackageName(), 1, null);
        // Robolectric reports no running processes by default. Listing this app as cached is how
        // the code can tell it has gone to the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) rig.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        rig.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Advancing the looper clock by seven minutes lets delayed main-thread tasks posted after
        // screen-off run without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        ScaleRig.idleUntil("disconnected", () -> !rig.scale.isConnected());
        // Another minute with no reconnection shows the disconnect is not undone by a timer still
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(rig.scale.isConnected());
    }

    /**
     * The status text is compared with the resolved string resource, so the check works in any
     * locale the test runs under.
     */
    private static boolean shows(TextView status, int text) {
        return status.getText().toString().equals(status.getContext().getString(text));
    }
}

/*
 * Checks that leaving the home tab and coming back pauses and then resumes its scale connection
 * handling. The test logs in, waits for the scale to connect and keeps the presenter and the
 * shared handler. Switching to the data tab must post the presenter's `stopConnTimerRunnable` on
 * that handler. With Bluetooth then turned off, returning to the home tab must ask the user to
 * enable Bluetooth and must remove that runnable again.
 */
package com.dormetia.odm.kissfit.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;
import com.dormetia.odm.kissfit.ui.main.WeightPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void backOnTheHomeTabItResumesAndReconnects() throws Exception {
        ScaleRig rig = new ScaleRig();
        HomeActivity home = rig.logIn().get();
        ScaleRig.idleUntil("connected", () -> rig.scale.isConnected());
        WeightPresenter presenter = (WeightPresenter) ((HomeTab) home.getSupportFragmentManager().getFragments().get(0)).getPresenter();
        Handler handler = ActivityHandlerManager.getInstance().getHandler();

        home.findViewById(R.id.id_data_layout).performClick();
        // The handler comes from ActivityHandlerManager, so it is the same one the presenter posts
        // its stop timer to.
        assertTrue(handler.hasCallbacks(presenter.stopConnTimerRunnable)); // the tab was paused
        rig.bluetooth(false);
        // The test waits for the scale to really drop the link, so the home tab resumes with no
        // connection.
        ScaleRig.idleUntil("disconnected", () -> !rig.scale.isConnected());
        home.findViewById(R.id.id_home_layout).performClick();
        ScaleRig.idleUntil("asked to turn Bluetooth on", () -> {
            // `getNextStartedActivity` removes each intent as it returns it. Every poll therefore
            // drains the queue, and the lambda only sees intents started since the last poll.
            for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction())) {
                    return true;
                }
            }
            return false;
        });
        // Once the tab has resumed, the stop timer posted on pause must be gone.
        assertFalse(handler.hasCallbacks(presenter.stopConnTimerRunnable));
    }
}

/*
 * Checks with Robolectric that BluetoothService, bound while HomeActivity is alive, holds the
 * BleManager singleton and a receiver for the scale's device-found broadcast. It also checks that
 * both are released once the activity is destroyed and the service is destroyed with it.
 */
package com.fenvatia.blesdk.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.fenvatia.blesdk.bluetooh.service.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

    @Test
    public void boundWhileTheHomeScreenLivesItHoldsTheBleManagerAndReleasesItOnDestroy() throws Exception {
        ScaleRig rig = new ScaleRig();
        ActivityController<HomeActivity> home = rig.logIn();
        ScaleRig.idleUntil("connected", () -> rig.scale.isConnected());
        // onBind is called directly on the running service, only to reach its instance through the
        // binder.
        BluetoothService service = ((BluetoothService.BluetoothBinder) rig.bleService.get().onBind(new Intent())).getService();
        assertSame(BleManager.getInstance(), service.bleManager);
        Intent scaleData = new Intent("com.fenvatia.scaleen.ble.device_found");
        // hasReceiverForIntent looks at the receivers registered on the application for this
        // action; the assertFalse after destroy shows that the service unregistered its receiver.
        assertTrue(shadowOf(rig.app).hasReceiverForIntent(scaleData));

        home.pause().stop().destroy(); // unbinds; the host destroys the service
        rig.hostServices();
        assertNull(service.bleManager);
        assertFalse(shadowOf(rig.app).hasReceiverForIntent(scaleData));
    }
}

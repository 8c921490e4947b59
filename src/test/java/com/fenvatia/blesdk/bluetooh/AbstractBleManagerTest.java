/*
 * Checks the send and resend logic of AbstractBleManager through Command, a minimal subclass that
 * counts how often a frame is built. Each test first sets up the BleManager singleton with a scale
 * client that has write and notify characteristics and is marked connected. It then starts
 * commands and advances the main looper's clock so the resends run. The rule under test is one
 * send at start plus getResendTimes resends, getResendSleepTime apart, with failure reported and
 * nothing sent once the scale is not connected or no longer present.
 */
package com.fenvatia.blesdk.bluetooh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.fenvatia.blesdk.core.AbstractClientBle;
import com.fenvatia.blesdk.core.BleCharacteristic;
import com.fenvatia.blesdk.core.BleScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractBleManagerTest {

    /**
     * Success flags from the result callbacks, in the order they arrive.
     */
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Passed to BleManager.init so that scaleGoesAway can turn its scale flag off.
     */
    private final ScaleStateCallback state = new ScaleStateCallback();

    @Test
    public void aCommandToAScaleNotYetConnectedReportsFailure() {
        // The client is set back to connecting after setup, so the command is refused and reports
        // false at once, with no looper time needed.
        connectedScale().setConnState(AbstractClientBle.ConnState.CONNING);
        new Command(false).startHandleData(1, null, (success, action) -> results.add(success));
        assertEquals(Arrays.asList(false), results);
    }

    @Test
    public void aCommandOrAResendAfterTheScaleWentAwayReportsFailure() {
        connectedScale();
        Command command = new Command(false);
        command.startHandleData(1, null, null);
        Command resending = new Command(true);
        resending.startHandleData(1, null, null);
        // From here the callback reports no scale and the scanner holds no devices.
        scaleGoesAway();
        command.startHandleData(1, null, (success, action) -> results.add(success));
        idle(3000);
        // Only the late command reports, and it fails. The resending command sent its first frame
        // before the scale went away and no resend afterwards, so its count stays at 1.
        assertEquals(Arrays.asList(false), results);
        assertEquals(1, resending.sent);
    }

    @Test
    public void eachStartResendsInFull() {
        connectedScale();
        Command command = new Command(true); // two resends, 100 ms apart
        command.startHandleData(1, null, null);
        idle(3000);
        command.startHandleData(1, null, null);
        idle(3000);
        // Each start sends once and resends twice, at 0, 100 and 200 ms, so two starts give 2 × 3
        // = 6 frames.
        assertEquals(6, command.sent);
    }

    @Test
    public void aStartJustAfterTheLastResendIsNotCancelled() {
        connectedScale();
        Command command = new Command(true);
        command.startHandleData(1, null, null);
        // 2150 ms falls inside the 200 + 2000 ms window, so the second start arrives before the
        // first loop ends and must still send its own three frames.
        idle(2150); // the last resend was at 200 ms; its loop ends 2 s later
        command.startHandleData(1, null, null);
        idle(3000);
        assertEquals(6, command.sent);
    }

    /** A scale client that is connected and has its characteristics, as after a connection's set-up. */
    private AbstractClientBle connectedScale() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleManager.getInstance().init(app, state);
        BleManager.getInstance().bleCreate();
        // Clears devices left in the shared scanner.
        BleScanner.getInstance().reset();
        AbstractClientBle client = BleManager.getInstance().getSmartScaleClientBle();
        // Random UUIDs are enough to give the client a writable and a notifying characteristic.
        client.setSendBGCharacteristic(new BleCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0)));
        client.setReadBGCharacteristic(new BleCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)));
        client.setConnState(AbstractClientBle.ConnState.CONNED);
        return client;
    }

    private void scaleGoesAway() {
        state.scale = false;
        BleScanner.getInstance().reset();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock, running every delayed resend due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static class Command extends AbstractBleManager {
        private final boolean resend;
        /**
         * Counts calls to buildSendData, one per frame sent or resent.
         */
        int sent;

        Command(boolean resend) {
            this.resend = resend;
        }

        @Override
        protected byte[] buildSendData() {
            sent++;
            // No test reads these bytes; only the call count matters.
            return new byte[]{0x0D, 0x04, 0x17, 0x13};
        }

        @Override
        public boolean isResend() {
            return resend;
        }

        @Override
        public int getResendTimes() {
            return 2;
        }

        @Override
        public int getResendSleepTime() {
            return 100;
        }
    }
}

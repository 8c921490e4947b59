/*
 * Tests, under Robolectric, how AndroidClientBle runs its BLE request queue. Each test uses a
 * Client subclass whose GATT overrides only record, in this test's fields, what reached them. One
 * test checks that a four-argument write still passes the caller's flags on. The other makes a
 * write fail to start after it has queued a read, then waits to see whether that read is still
 * dispatched.
 */
package com.fenvatia.blesdk.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dormetia.odm.kissfit.ScaleRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleRequestQueueTest {

    /**
     * The characteristic is built from a bare BluetoothGattCharacteristic with a random UUID and
     * no GATT connection behind it, so the Client overrides answer every call that would otherwise
     * reach the radio.
     */
    private final BleCharacteristic characteristic = new BleCharacteristic(
            new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
    private int flags;
    /**
     * Volatile so that a write to read made on whatever thread runs the queue is seen by the test
     * thread polling it through idleUntil.
     */
    private volatile boolean read;

    @Test
    public void aWriteKeepsTheCallersFlags() {
        // The four-argument call has to reach the five-argument override with its 2 as flags; if
        // it went elsewhere, flags would still be 0.
        new Client().requestWriteCharacteristic("AA:BB:CC:DD:EE:FF", characteristic, "", 2);
        assertEquals(2, flags);
    }

    @Test
    public void theRequestAfterAWriteThatFailedToStartStillRuns() {
        BleRequest write = new BleRequest(RequestType.WRITE_CHARACTERISTIC, "AA:BB:CC:DD:EE:FF", characteristic);
        write.bytes = new byte[]{0x0D, 0x04, 0x17, 0x13};
        // Adding the write leads to writeCharacteristic, which queues a read and then reports
        // failure; read can only become true if the queue goes on to that read anyway.
        new Client().addBleRequest(write);
        ScaleRig.idleUntil("the read queued behind the write", () -> read);
    }

    private class Client extends AndroidClientBle {
        Client() {
            super(RuntimeEnvironment.getApplication(), null);
        }

        @Override
        public boolean requestWriteCharacteristic(String address, BleCharacteristic characteristic, String value, int flags, int action) {
            BleRequestQueueTest.this.flags = flags;
            return true;
        }

        @Override
        public boolean writeCharacteristic(String address, BleCharacteristic characteristic) {
            // The read is added while the write is still in progress, so it waits behind it in the
            // queue.
            addBleRequest(new BleRequest(RequestType.READ_CHARACTERISTIC, address, characteristic)); // queued meanwhile
            return false; // e.g. the link dropped
        }

        @Override
        public boolean readCharacteristic(String address, BleCharacteristic characteristic) {
            // This is the only place that sets read, so the condition in the second test turns
            // true only once the queued read is dispatched.
            read = true;
            return true;
        }
    }
}

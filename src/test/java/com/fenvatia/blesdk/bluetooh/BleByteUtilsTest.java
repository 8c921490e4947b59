/*
 * Pins three results of BleByteUtils: how a password packet is cut into pieces, the action code
 * for one Wi-Fi frame, and one byte of the clock frame.
 */
package com.fenvatia.blesdk.bluetooh;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleByteUtilsTest {

    @Test
    public void aPasswordPacketSplitsIntoWhole20BytePieces() {
        // Fifteen password characters plus five more bytes fill exactly one 20-byte piece, with no
        // empty piece after it.
        List<byte[]> twenty = BleByteUtils.getPasswrodByte(1, "abcdefghijklmno"); // 15 + 5 bytes
        assertEquals(1, twenty.size());
        assertEquals(20, twenty.get(0).length);
        List<byte[]> fortyFive = BleByteUtils.getPasswrodByte(1, "abcdefghijklmnopqrstuvwxyzabcdefghijklmn"); // 40 + 5
        // Forty-five bytes make two full 20-byte pieces and a last piece holding the remaining 5.
        assertEquals(3, fortyFive.size());
        assertEquals(5, fortyFive.get(2).length);
    }

    @Test
    public void wifiType34HasItsOwnCode() {
        assertEquals(1034, BleByteUtils.positionToInt("0D1E053400"));
    }

    @Test
    public void anOpenClockCarriesAnAfternoonHour() {
        // Hours 7 and 15 give different values in byte 3, 87 and 95, so the hour reaches that
        // byte.
        assertEquals(87, BleByteUtils.setWifiClockToDevices(true, 7, 30, 0, 0)[3]);
        assertEquals(95, BleByteUtils.setWifiClockToDevices(true, 15, 30, 0, 0)[3]);
    }
}

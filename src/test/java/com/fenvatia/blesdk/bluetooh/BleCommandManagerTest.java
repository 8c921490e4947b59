/*
 * Sends commands through the app's BLE path to ScaleRig's scale and checks, from the raw frames
 * the scale received, that each one is well formed. understood parses each hex frame and keeps the
 * type of those that pass the scale's checks, so a test can wait until every expected type has
 * arrived. Logging the rig in already makes the app send profile, time and global settings.
 */
package com.fenvatia.blesdk.bluetooh;


import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BleCommandManagerTest {

    private ScaleRig rig;

    /** Frames of these types the scale got, as it reads them: 0D, length, ..., XOR of the middle. */
    private List<String> understood(String... types) {
        return rig.scale.framesReceived().stream().filter(hex -> {
            // BigInteger returns the original bytes because every frame starts with 0x0D: its top
            // bit is clear, so no sign byte is added and no leading byte is lost.
            byte[] f = new BigInteger(hex, 16).toByteArray();
            byte x = 0;
            // The XOR covers every byte between the first and the last.
            for (int i = 1; i < f.length - 1; i++) {
                x ^= f[i];
            }
            return f[0] == 0x0D && f[1] == f.length && f[f.length - 1] == x && Arrays.asList(types).contains(hex.substring(4, 6));
        }).map(hex -> hex.substring(4, 6)).distinct().sorted().collect(Collectors.toList());
    }

    @Test
    public void commandsReachTheScaleAsFramesItUnderstands() throws Exception {
        rig = new ScaleRig("FENVATIA-IS2P-01"); // the account's scale is the Wi-Fi model
        // The first product is changed to the Wi-Fi model and the wave range weight to 25 before
        // login, so the settings sent at login carry these values.
        rig.server.products.getJSONObject(0).put("productModel", "FENVATIA-IS2P");
        rig.server.waveRangeWeight = 25;
        rig.logIn();
        ScaleRig.idleUntil("profile, time, global settings", () -> understood("10", "17", "11").size() == 3);
        ScaleRig.idleUntil("global settings from the server", () -> rig.scale.framesReceived().stream()
                .anyMatch(f -> f.startsWith("0D0D11") && f.substring(14, 16).equals("19"))); // its waveRangeWeight, 25

        UserBase ann = UserManager.getInstance().getCurrentUser(); // unit to lb, as the me tab does
        ann.setUnit((short) 2);
        BleUtils.setUserUnitByBle(rig.app, null, ann.getBleUserbase());
        // Waits until the scale's first user holds the new unit.
        ScaleRig.idleUntil("unit on the scale", () -> rig.scale.users().get(0).unit == 2);

        Object[] params = {null, new int[]{1, 10}, BleByteUtils.getPasswrodByte(1, "secret12").get(0), 1, 1, new int[]{1, 7, 30, 1, 1}, null, 1};
        for (int i = 0; i < params.length; i++) { // Wi-Fi state/list/password/connect, screen, clock set/get/sound
            // Actions 100 to 107 each get a new manager and their own entry from the array, null
            // where none is needed.
            new BleCommandManager(rig.app).startHandleData(100 + i, params[i], null);
        }
        ScaleRig.idleUntil("Wi-Fi, screen and clock frames", () -> understood("20", "21", "22", "23", "24", "25", "26", "27").size() == 8);
    }
}

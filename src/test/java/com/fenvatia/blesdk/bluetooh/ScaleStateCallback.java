/*
 * A fixed BleStateCallback that tests share to answer the SDK's questions and to record the action
 * of every message it sends.
 */
package com.fenvatia.blesdk.bluetooh;

import com.fenvatia.blesdk.bluetooh.bean.UserProfile;

import java.util.ArrayList;
import java.util.List;

/** The app's side of the SDK in tests: a scale while {@code scale} holds, no band, no user, and each message's action kept. */
public class ScaleStateCallback implements BleStateCallback {
    /**
     * Tests set this to false so the SDK sees no scale.
     */
    public boolean scale = true;
    /**
     * Actions in the order notifyMessage received them.
     */
    public final List<Integer> actions = new ArrayList<>();

    @Override public boolean hasSmartScale() { return scale; }
    @Override public boolean hasSmartBand() { return false; }
    @Override public boolean isAutoConn() { return true; }
    @Override public UserProfile getCurrentUser() { return null; }
    @Override public int getFirstConnType() { return 0; }
    @Override public String getSpecifiedMacByType(int type) { return null; }
    @Override public void notifyMessage(int action, String message) { actions.add(action); }
}

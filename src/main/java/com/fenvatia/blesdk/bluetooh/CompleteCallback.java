/*
 * Reports whether a command went out, along with its action number.
 */
package com.fenvatia.blesdk.bluetooh;

public interface CompleteCallback {
    public void complete(boolean isSuc, int action);
}

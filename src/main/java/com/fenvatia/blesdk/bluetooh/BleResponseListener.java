/*
 * Single callback through which both managers here receive BleResponse objects.
 */
package com.fenvatia.blesdk.bluetooh;

import com.fenvatia.blesdk.core.BleResponse;

public interface BleResponseListener {
    public void onResponse(BleResponse resp);
}

/*
 * Checks that a connection-state notice arriving with no listener attached resets the static
 * connected and bound flags on ClientBleFactory.
 */
package com.dormetia.odm.kissfit.logic.ble;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ClientBleFactoryTest {

    /** The scale goes away while no screen listens: the flags must not go on reporting it. */
    @Test
    public void aDisconnectWithNoListenerClearsTheFlags() {
        ClientBleFactory factory = new ClientBleFactory();
        // Both flags are static, so they are set directly before the call, and whatever the call
        // leaves in them outlasts this test object.
        ClientBleFactory.bleConnected = true;
        ClientBleFactory.scaleBound = true;
        // State 5 is passed with a null listener. The test shows only that this pair clears both
        // flags.
        factory.notifyBleConnectListener(5, null);
        assertFalse(ClientBleFactory.bleConnected);
        assertFalse(ClientBleFactory.scaleBound);
    }
}

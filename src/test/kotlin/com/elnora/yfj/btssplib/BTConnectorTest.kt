/*
 * Checks under Robolectric that BTConnector.reconnect closes the socket of the link it replaces.
 * The first socket is kept before the shadow devices are reset, so it can be checked once the new
 * link is up.
 */
package com.elnora.yfj.btssplib

import android.bluetooth.BluetoothAdapter
import com.elnora.yfj.StubApi.idleUntil
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
class BTConnectorTest {

    @Test
    fun aReconnectClosesTheLinkItReplaces() {
        val connector = BTConnector()
        connector.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:02"))
        idleUntil { connector.isConnected() }
        val first = connector.bluetoothSocket!!
        ShadowBluetoothDevice.reset() // Robolectric gives every device one socket; the new link gets its own
        connector.reconnect()
        idleUntil { connector.isConnected() }
        assertFalse(first.isConnected)
    }
}

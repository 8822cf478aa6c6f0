/*
 * Binds PrintService by hand under Robolectric and connects a printer through its binder,
 * recording the listener's calls in order. The test waits for "complete", then checks that the
 * calls came as start, next, complete, that the service holds a connected socket for that device,
 * and that destroying the service closes the socket.
 */
package com.elnora.yfj.service

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.elnora.yfj.StubApi.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrintServiceTest {

    @Test
    fun theBoundServiceConnectsAPrinterForItsCaller() {
        val controller = Robolectric.buildService(PrintService::class.java).create()
        val service = controller.get()
        // onBind is called directly, with an empty intent, and its result cast to the service's
        // binder.
        val binder = service.onBind(Intent()) as PrintService.MyBinder
        val printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:01")
        val calls = mutableListOf<String>()
        binder.connectBluetoothDevice(printer, object : PrintService.PrintServiceListener<Any> {
            override fun onStart() { calls += "start" }
            override fun onNext(result: Any) { calls += "next" }
            override fun onError(error: Throwable) { calls += "error" }
            override fun onComplete() { calls += "complete" }
        })
        idleUntil { "complete" in calls }
        assertEquals(listOf("start", "next", "complete"), calls)
        assertTrue(service.printSocket!!.isConnected)
        assertEquals(printer, service.bluetoothDeviceConnected)
        // The socket is kept before destroy so it can still be checked once the service is gone.
        val socket = service.printSocket!!
        controller.destroy()
        assertFalse("the service's link ends with it", socket.isConnected)
    }
}

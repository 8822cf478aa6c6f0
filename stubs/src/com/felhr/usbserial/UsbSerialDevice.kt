/*
 * Stand-in for felHR85 UsbSerial (com.felhr.usbserial, not served): a serial device over a USB
 * connection. open() claims the first interface and finds its bulk IN endpoint; read() starts a
 * thread that queues a UsbRequest of one packet on that endpoint, waits for it and hands each
 * packet to the callback; close() stops it and releases the device.
 */
package com.felhr.usbserial

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbRequest
import java.nio.ByteBuffer

class UsbSerialDevice private constructor(private val device: UsbDevice, private val connection: UsbDeviceConnection) {

    private var inEndpoint: UsbEndpoint? = null

    @Volatile
    private var reader: Thread? = null

    fun open(): Boolean {
        if (device.interfaceCount == 0) return false
        val usbInterface = device.getInterface(0)
        connection.claimInterface(usbInterface, true)
        inEndpoint = (0 until usbInterface.endpointCount).map { usbInterface.getEndpoint(it) }
                .firstOrNull { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_IN }
        return inEndpoint != null
    }

    fun read(callback: UsbSerialInterface.UsbReadCallback): Boolean {
        val endpoint = inEndpoint ?: return false
        val request = UsbRequest()
        if (!request.initialize(connection, endpoint)) return false
        val thread = Thread {
            val buffer = ByteBuffer.allocate(endpoint.maxPacketSize)
            while (reader === Thread.currentThread()) {
                buffer.clear()
                if (request.queue(buffer) && connection.requestWait() === request && buffer.position() > 0) {
                    callback.onReceivedData(buffer.array().copyOf(buffer.position()))
                }
            }
            request.close()
        }
        reader = thread
        thread.isDaemon = true
        thread.start()
        return true
    }

    fun close() {
        reader = null
        if (device.interfaceCount > 0) connection.releaseInterface(device.getInterface(0))
        connection.close()
    }

    companion object {
        @JvmStatic
        fun createUsbSerialDevice(device: UsbDevice, connection: UsbDeviceConnection?): UsbSerialDevice? =
                connection?.let { UsbSerialDevice(device, it) }
    }
}

/*
 * Holds one shared printer link, either a Bluetooth socket or a USB connection with its interface
 * and endpoint, in public mutable fields that callers set and read. Every caller reaches the same
 * object through `instance`. `connectOrClose` connects a socket so that a failed one is released
 * before the error goes on.
 */
package com.elnora.yfj.util

import android.bluetooth.BluetoothSocket
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface

class PrintBluetoothUtils private constructor() {
    var bluetoothSocket: BluetoothSocket? = null
    var usbDeviceConnection: UsbDeviceConnection? = null
    var usbInterface: UsbInterface? = null
    var endpoint: UsbEndpoint? = null
    /**
     * `instance` returns the same object on every access.
     */
    companion object {
        val instance: PrintBluetoothUtils
            get() = BluetoothHolder.utils
    }

    /**
     * The holder is initialised by the JVM on first access to `instance`, which creates the single
     * object lazily.
     */
    private object BluetoothHolder {
        val utils = PrintBluetoothUtils()
    }

    fun claimInterface() {
    }

    /**
     * Only drops the reference and does not close the socket, so call `close` first if the
     * connection should end.
     */
    fun clearBluethoothSocket(){
        bluetoothSocket = null
    }

    /**
     * Closes the output stream before the socket itself and prints and swallows any exception. The
     * field keeps its reference afterwards, so `clearBluethoothSocket` is what forgets it.
     */
    fun close() {
        try {
            if (null != bluetoothSocket) {
                bluetoothSocket?.outputStream?.close()
                bluetoothSocket?.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Connects the socket, blocking; one whose connect fails is closed, not leaked, and the failure
 * goes on to the caller.
 */
fun BluetoothSocket.connectOrClose() {
    try {
        connect()
    } catch (e: Exception) {
        close()
        throw e
    }
}

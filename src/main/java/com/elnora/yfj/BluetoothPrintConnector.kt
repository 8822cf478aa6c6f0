/*
 * Opens an RFCOMM socket to the given device's address using the service UUID from Contants, then
 * closes it again in finally. It is a Callable, so an executor or stream can run the connect
 * attempt off the main thread. Success means connect() returned; any exception is printed and
 * rethrown to the caller.
 */
package com.elnora.yfj

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.elnora.yfj.util.Contants
import com.tencent.bugly.crashreport.BuglyLog
import java.util.UUID
import java.util.concurrent.Callable

class BluetoothPrintConnector(private val device: BluetoothDevice) : Callable<Unit> {
    override fun call() {
        connectPrinter()
    }

    /**
     * Connect failures are printed and rethrown, so the caller's stream reports them.
     */
    fun connectPrinter() {
        var socket: BluetoothSocket? = null
        try {
            BuglyLog.d(DebugActivity.TAG, "正在连接蓝牙打印设备：" + device.address)
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // Looks the device up again by address on the default adapter, so the passed device is
            // used only for its address.
            val printDevice = bluetoothAdapter.getRemoteDevice(device.address)
            socket = printDevice?.createRfcommSocketToServiceRecord(UUID
                    .fromString(Contants.PRINT_UUID))
            socket?.connect()
            BuglyLog.d(DebugActivity.TAG, "成功连接蓝牙打印设备")
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            BuglyLog.d(DebugActivity.TAG, "关闭连接蓝牙打印设备")
            if (socket != null) {
                socket.close()
            }
        }
    }
}

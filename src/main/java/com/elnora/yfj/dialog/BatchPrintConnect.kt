/*
 * Opens or reuses the printer socket kept in PrintBluetoothUtils.instance, as the source of an
 * RxJava Observable for batch printing. If the kept socket is missing or not connected, it builds
 * an RFCOMM socket to address with Contants.PRINT_UUID, calls connectOrClose, then stores it in
 * place of the old one. Otherwise the kept socket is used as is. One isConnected value is emitted,
 * followed by onComplete.
 */
package com.elnora.yfj.dialog

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import com.elnora.yfj.ui.bluetooth.BlueToothSetActivity
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.connectOrClose
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.UUID

internal class BatchPrintConnect(private val address: String) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(observableEmitter: ObservableEmitter<Boolean>) {
        try {
            BuglyLog.d(BlueToothSetActivity.TAG, "正在连接打印设备")
            val socket: BluetoothSocket?
            if (PrintBluetoothUtils.instance.bluetoothSocket?.isConnected != true) {
                val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                socket = device?.createRfcommSocketToServiceRecord(UUID.fromString(Contants.PRINT_UUID))
                socket?.connectOrClose()
                socket?.let {
                    // The holder is closed and replaced only when a new socket was created.
                    PrintBluetoothUtils.instance.close()
                    PrintBluetoothUtils.instance.bluetoothSocket = it
                }
            } else {
                socket = PrintBluetoothUtils.instance.bluetoothSocket
            }
            // A null device or socket makes this throw, so the failure reaches onError like any
            // connection exception.
            val isConnected = socket!!.isConnected
            BuglyLog.d(BlueToothSetActivity.TAG, "连接打印成功")
            observableEmitter.onNext(isConnected)
        } catch (e: Exception) {
            BuglyLog.d(BlueToothSetActivity.TAG, "连接打印失败")
            e.printStackTrace()
            if (!observableEmitter.isDisposed) {
                observableEmitter.onError(e)
            }
        } finally {
            // finally runs on both paths, and each emitter call first checks that the subscriber
            // has not disposed.
            if (!observableEmitter.isDisposed) {
                observableEmitter.onComplete()
            }
        }

    }
}

/*
 * Runs the save-and-print printer connection check as an Observable source and emits the socket's
 * isConnected value. A connected socket on PrintBluetoothUtils.instance is kept. Otherwise a new
 * RFCOMM socket to the address with Contants.PRINT_UUID replaces it there, after close() is called
 * on the shared instance. Exactly one Boolean and completion follow, or an error if anything
 * throws.
 */
package com.elnora.yfj.ui.sortingmain

import android.bluetooth.BluetoothAdapter

import com.elnora.yfj.ui.bluetooth.BlueToothSetActivity
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.connectOrClose
import com.tencent.bugly.crashreport.BuglyLog

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.util.UUID

/**
 * 保存并打印，连接检测订阅者
 */
class SaveAndPrintConnect(private val address: String) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(observableEmitter: ObservableEmitter<Boolean>) {
        try {
            BuglyLog.d(BlueToothSetActivity.TAG, "正在连接打印设备")
            //连接打印机，尝试建立socket连接
            //连接
            PrintBluetoothUtils.instance.run {
                var socket = bluetoothSocket
                println("=====================================.onNext(GridAdapter,socket=${socket},connected=${socket?.isConnected}")
                // A null socket makes isConnected null, which fails the true check, so it is
                // rebuilt just like a disconnected socket.
                if (true != socket?.isConnected) {
                    println("=====================================.onNext(GridAdapter,重新创建=")
                    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    socket = device?.createRfcommSocketToServiceRecord(UUID.fromString(Contants.PRINT_UUID))
                    socket?.connectOrClose()
                    socket?.let {
                        close()
                        bluetoothSocket = it
                    }
                }
                // A socket that could not be created makes !! throw, which ends in onError instead
                // of an emitted value.
                socket!!.isConnected.apply {
                    BuglyLog.d(BlueToothSetActivity.TAG, "连接打印成功")
                    observableEmitter.onNext(this)
                }
            }
        } catch (e: Exception) {
            BuglyLog.d(BlueToothSetActivity.TAG, "连接打印失败")
            e.printStackTrace()
            if (!observableEmitter.isDisposed)
                observableEmitter.onError(e)
        } finally {
            // After onError the emitter is already disposed, so onComplete runs only on the
            // success path.
            if (!observableEmitter.isDisposed)
                observableEmitter.onComplete()
        }
    }
}

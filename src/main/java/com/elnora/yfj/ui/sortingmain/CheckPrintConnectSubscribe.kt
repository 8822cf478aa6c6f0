/*
 * Checks the shared printer Bluetooth connection inside an RxJava Observable and emits whether it
 * is connected. The socket held by PrintBluetoothUtils.instance is reused if it reports connected.
 * Otherwise a new RFCOMM socket is opened to the given address with Contants.PRINT_UUID and stored
 * back on that shared instance. One Boolean is emitted and then completion, or an error if any
 * step throws.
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

class CheckPrintConnectSubscribe(private val address:String): ObservableOnSubscribe<Boolean> {
    //参数 ObservableEmitter 事件发射器
    override fun subscribe(observableEmitter: ObservableEmitter<Boolean>) {
        try {
            BuglyLog.d(BlueToothSetActivity.TAG, "正在连接打印设备")
            //连接打印机，尝试建立socket连接
            //连接
            PrintBluetoothUtils.instance.run {
                var socket = bluetoothSocket
                println("=====================================.onNext(onCheckPrint,socket=${socket},connected=${socket?.isConnected}")
                // A null socket gives a null isConnected, which is not true, so a missing socket
                // is rebuilt the same way as a disconnected one.
                if (true != socket?.isConnected) {
                    println("=====================================.onNext(onCheckPrint,重新创建=")
                    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    socket = device?.createRfcommSocketToServiceRecord(UUID.fromString(Contants.PRINT_UUID))
                    socket?.connectOrClose()
                    socket?.let {
                        close()
                        bluetoothSocket = it
                    }
                }

                // If no socket could be created, !! throws and the catch turns it into onError;
                // otherwise the emitted value may still be false.
                socket!!.isConnected.apply {
                    BuglyLog.d(BlueToothSetActivity.TAG, "连接打印成功" )
                    observableEmitter.onNext(this)
                }
            }
        } catch (e: Exception) {
            BuglyLog.d(BlueToothSetActivity.TAG, "连接打印失败")
            e.printStackTrace()
            // 发射器回调错误方法
            if (!observableEmitter.isDisposed)
                observableEmitter.onError(e)
        } finally {
            // onError disposes the emitter, so this check skips onComplete after a failure.
            if (!observableEmitter.isDisposed)
                observableEmitter.onComplete()
        }
    }

}

/*
 * Keeps one RFCOMM socket to a Bluetooth printer for the bound client. The binder's
 * connectBluetoothDevice opens the socket on an IO thread and stores it in printSocket. It reports
 * progress to an optional listener on the main thread and records the device only after
 * completion. Listener callbacks stop once the service emits UNBIND, and onDestroy closes whatever
 * socket is held.
 */
package com.elnora.yfj.service

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.tencent.bugly.crashreport.BuglyLog
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.elnora.yfj.exception.AppRuntimeException
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.connectOrClose

import java.util.UUID

class PrintService : RxService() {

    companion object{
        val TAG = "PrintService"
    }

    /**
     * Callbacks mirror the Rx subscriber: onStart on subscription, then onNext followed by
     * onComplete after a successful connect, or onError alone.
     */
    interface PrintServiceListener<T>{
        fun onStart()
        fun onNext(result: T)
        fun onError(error: Throwable)
        fun onComplete()
    }

    private var binder: MyBinder?=null

    /**
     * Synchronized because printSocket is written on the IO thread and bluetoothDeviceConnected on
     * the main thread, while other callers may read either.
     */
    @get:Synchronized @set:Synchronized
    var bluetoothDeviceConnected: BluetoothDevice?=null

    @get:Synchronized @set:Synchronized
    var printSocket: BluetoothSocket?=null

    override fun onCreate() {
        super.onCreate()
        BuglyLog.d(TAG,"onCreate")
        binder = MyBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        BuglyLog.d(TAG,"onStartCommand：intent=$intent,flags=$flags,startId=$startId")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        BuglyLog.d(TAG,"onDestroy")
        // Closed before super.onDestroy, which emits DESTROY to lifecycle subscribers.
        printSocket?.close()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder {
        BuglyLog.d(TAG,"onBind")
        return binder!!
    }

    inner class MyBinder:Binder(){

        fun connectBluetoothDevice(bluetoothDevice: BluetoothDevice, printServiceListener: PrintServiceListener<Any>?){
            BuglyLog.d(TAG,"connectBluetoothDevice")
            val observable = Observable.fromCallable {
                BuglyLog.d(TAG,"正在连接蓝牙打印设备：${bluetoothDevice.address}")
                val bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString(Contants.PRINT_UUID))
                bluetoothSocket.connectOrClose()
                // Stored only after connect() returns without throwing; a failed attempt leaves
                // the previous socket, and a new one closes the one it replaces.
                printSocket?.close()
                printSocket = bluetoothSocket
                BuglyLog.d(TAG,"成功连接蓝牙打印设备")
            }
            observable.bindUntilEvent(this@PrintService,ServiceEvent.UNBIND)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Receives Unit, the value of the callable's last statement.
                    printServiceListener?.onNext(it)
                },{
                    it.printStackTrace()
                    // The underlying cause is only printed, and the listener gets a fixed message.
                    printServiceListener?.onError(AppRuntimeException("连接蓝牙打印设备失败，请确保设备在附近且已打开"))
                },{
                    //连接成功
                    bluetoothDeviceConnected = bluetoothDevice
                    // Runs on the main thread after onNext, so bluetoothDeviceConnected is set
                    // only once the socket has been stored.
                    printServiceListener?.onComplete()
                },{
                    printServiceListener?.onStart()
                })
        }


    }


}

/*
 * Click handler that first runs an RxJava retry test, subscribing DelayedErrorSource with a
 * RetryCounter. It then scans the bonded Bluetooth devices and passes the one with a fixed address
 * to BTManager.connect.
 */
package com.elnora.yfj

import android.bluetooth.BluetoothAdapter
import android.view.View
import com.elnora.yfj.btssplib.BTManager
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ConnectWeighClickListener(private val btManager: BTManager) : View.OnClickListener {
    override fun onClick(it: View) {
        println("connectWeigh2")
        println("当前线程：" + Thread.currentThread())
        val flowable2 = Flowable.create(DelayedErrorSource, BackpressureStrategy.BUFFER)
        println("flowable=$flowable2")
        val flowable1 = Flowable.timer(1L, TimeUnit.SECONDS).doOnSubscribe(SubscriptionLogger).map(TimerMapper)
        println("flowable1=$flowable1")
        // The source runs on the io scheduler and the callbacks run on the main thread. Each click
        // gets a fresh RetryCounter, so the source is resubscribed three times: four runs of about
        // 3 s each come before the final error reaches RetryErrorLogger.
        flowable2.retryUntil(RetryCounter()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(RetryNextLogger, RetryErrorLogger)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val devices = adapter.bondedDevices

        for (device in devices) {
            if ("20:17:09:01:11:12" == device.address) {
                btManager.connect(device)
            }
        }
    }
}

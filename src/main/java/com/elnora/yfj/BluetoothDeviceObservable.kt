/*
 * Turns one blocking BluetoothPrintConnector.call() into an RxJava source that emits the result
 * once and completes.
 */
package com.elnora.yfj

import android.bluetooth.BluetoothDevice
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Connects the Bluetooth device and reports done, or the failure.
 */
class BluetoothDeviceObservable(private val device: BluetoothDevice) : ObservableOnSubscribe<Unit> {
    override fun subscribe(emitter: ObservableEmitter<Unit>) {
        try {
            emitter.onNext(BluetoothPrintConnector(device).call())
            emitter.onComplete()
        } catch (e: Exception) {
            // tryOnError drops the error instead of throwing when the subscriber has already been
            // disposed.
            emitter.tryOnError(e)
        }
    }
}

/*
 * Click handler that reads the saved printer address from the preferences and gets that device
 * from the default Bluetooth adapter. It runs the connection through BluetoothDeviceObservable on
 * the io scheduler, and the Connect*Logger objects receive its callbacks on the main thread.
 */
package com.elnora.yfj

import android.bluetooth.BluetoothAdapter
import android.view.View
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Connects the printer chosen in the printer settings, off the main thread.
 */
object BluetoothConnectListener : View.OnClickListener {
    override fun onClick(view: View) {
        val address = SPUtils.get(view.context, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "").toString()
        // Without a saved address the click does nothing, since getRemoteDevice accepts only a
        // valid hardware address.
        if (address.isBlank()) return
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        Observable.create(BluetoothDeviceObservable(device))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ConnectNextLogger, ConnectErrorLogger, ConnectCompleteLogger, ConnectSubscribeLogger)
    }
}

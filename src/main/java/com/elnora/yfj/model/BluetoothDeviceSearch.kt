/*
 * Pairs an Android BluetoothDevice with list state: connected, bonded, a connect in progress, and
 * a device type that starts as Contants.UNKNOW_TYPE. getUiName falls back to the address when the
 * name is null or blank, and returns an empty string when device is null.
 */
package com.elnora.yfj.model

import android.bluetooth.BluetoothDevice
import com.elnora.yfj.util.Contants
import java.io.Serializable

class BluetoothDeviceSearch (
        var device:BluetoothDevice?,
        var isConneted:Boolean,
        var bonded:Boolean): Serializable {

    var deviceType:Int? = Contants.UNKNOW_TYPE
    var isConnecting:Boolean = false       //是否正在连接中
    /**
     * The name shown for the device: its own name, else its address.
     */
    fun getUiName(): String = device?.name?.takeIf { it.isNotBlank() } ?: device?.address.orEmpty()

    override fun toString(): String {
        return "BluetoothDeviceSearch(device=$device, isConneted=$isConneted, bonded=$bonded, deviceType=$deviceType, isConnecting=$isConnecting)"
    }


}

/*
 * Receives USB detach broadcasts. An accessory detach is only logged. A device detach is logged,
 * and when the device's vendor and product ids match the fixed pair checked below, the USB
 * connection held by PrintBluetoothUtils.instance is cleared.
 */
package com.elnora.yfj.ui.sortingmain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

import com.elnora.yfj.util.PrintBluetoothUtils

class UsbDetachReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (UsbManager.ACTION_USB_ACCESSORY_DETACHED == action) {
            println("onReceive  accessory:")
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
            // A missing extra throws here, so the null check below never sees null.
            val device: UsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
            println("onReceive  detached  device:" + device)
            if (device != null && device.vendorId == 26728 && device.productId == 1280) {
                // Any other detached device leaves the stored connection as it is.
                PrintBluetoothUtils.instance.usbDeviceConnection = null
            }
        }
    }
}

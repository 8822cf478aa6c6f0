/*
 * Handles the broadcast whose action equals the owner's ACTION_USB_PERMISSION. When the grant flag
 * is set, it shows a toast with the device's vendor id. Only for the device matching the checked
 * vendor and product id pair does it ask the owner to create a USB printer with the system
 * UsbManager.
 */
package com.elnora.yfj

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.widget.Toast

class UsbPermissionReceiver(private val owner: DebugActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (owner.ACTION_USB_PERMISSION == action) {         //接收到自定义广播
            synchronized(this) {
                val usbDevice: UsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)

                // A missing grant extra defaults to false, so a denied or incomplete broadcast
                // does nothing.
                if (intent

                        .getBooleanExtra(
                                UsbManager.EXTRA_PERMISSION_GRANTED, false
                        )
                ) {  //允许权限申请
                    Toast.makeText(context, "授权成功:" + usbDevice!!.vendorId, Toast.LENGTH_SHORT).show()
                    if (usbDevice != null && usbDevice.vendorId == 26728 && usbDevice.productId == 1280) {
                        owner.createUsbPrint(context.getSystemService(Context.USB_SERVICE) as UsbManager, usbDevice)
                    }

                }
            }
        }
    }
}

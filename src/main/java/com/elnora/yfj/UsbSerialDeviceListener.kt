package com.elnora.yfj

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.view.View
import android.widget.Toast
import com.felhr.usbserial.UsbSerialDevice
import java.util.LinkedList

/**
 * Opens the attached USB serial device (the scale) and shows its readings in dataTextView; sets up
 * the USB label printer for the test print.
 */
class UsbSerialDeviceListener(override val activity: DebugActivity) : View.OnClickListener, DebugSerialOwner {

    override fun onClick(view: View?) {
        val manager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        activity.manager = manager
        for (usbDevice in manager.deviceList.values) {
            activity.usbDevice = usbDevice
            // The label printer, as on the sorting screen: used at once with permission, else
            // asked for; UsbPermissionReceiver takes the answer.
            if (usbDevice.vendorId == 26728 && usbDevice.productId == 1280) {
                if (manager.hasPermission(usbDevice)) {
                    activity.createUsbPrint(manager, usbDevice)
                } else {
                    manager.requestPermission(usbDevice, PendingIntent.getBroadcast(activity, 0, Intent(activity.ACTION_USB_PERMISSION), 0))
                }
                continue
            }
            val serial = UsbSerialDevice.createUsbSerialDevice(usbDevice, manager.openDevice(usbDevice))
            activity.serial = serial
            if (serial != null && serial.open()) {
                serial.read(DebugUsbReadCallback(LinkedList(), this))
                Toast.makeText(activity, "已打开USB设备：" + usbDevice.deviceName, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

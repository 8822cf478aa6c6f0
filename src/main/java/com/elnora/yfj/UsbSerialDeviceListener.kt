package com.elnora.yfj

import android.content.Context
import android.hardware.usb.UsbManager
import android.view.View
import android.widget.Toast
import com.felhr.usbserial.UsbSerialDevice
import java.util.LinkedList

/**
 * Opens the attached USB serial device (the scale) and shows its readings in dataTextView.
 */
class UsbSerialDeviceListener(override val activity: DebugActivity) : View.OnClickListener, DebugSerialOwner {

    override fun onClick(view: View?) {
        val manager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        activity.manager = manager
        for (usbDevice in manager.deviceList.values) {
            activity.usbDevice = usbDevice
            val serial = UsbSerialDevice.createUsbSerialDevice(usbDevice, manager.openDevice(usbDevice))
            activity.serial = serial
            if (serial != null && serial.open()) {
                serial.read(DebugUsbReadCallback(LinkedList(), this))
                Toast.makeText(activity, "已打开USB设备：" + usbDevice.deviceName, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

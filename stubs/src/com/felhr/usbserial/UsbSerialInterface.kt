/* Stand-in for felHR85 UsbSerial (com.felhr.usbserial, not served): the read callback. */
package com.felhr.usbserial

interface UsbSerialInterface {
    interface UsbReadCallback {
        fun onReceivedData(data: ByteArray)
    }
}

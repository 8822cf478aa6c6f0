/* Stand-in for felHR85 UsbSerial (com.felhr.usbserial, not served): the read callback. */
package com.felhr.usbserial;

public interface UsbSerialInterface {
    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}

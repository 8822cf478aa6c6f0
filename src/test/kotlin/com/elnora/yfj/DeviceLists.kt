package com.elnora.yfj

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.os.Parcelable
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.elnora.yfj.StubApi.dialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

/** The devices, and the device settings screens' lists and confirm dialogs, as their tests reach them. */
object DeviceLists {

    /** A Bluetooth device as the adapter reports it, paired or not. */
    fun device(address: String, name: String, bonded: Boolean): BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).also {
        shadowOf(it).setName(name)
        shadowOf(it).setBondState(if (bonded) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE)
        shadowOf(it).setCreatedBond(bonded)
    }

    /** A USB device as UsbManager reports it, with the endpoints of its interface 0. */
    fun usbDevice(vendorId: Int, productId: Int, vararg endpoints: UsbEndpoint): UsbDevice = Shadow.newInstanceOf(UsbDevice::class.java).also {
        mapOf("mName" to "/dev/bus/usb/$vendorId/$productId", "mVendorId" to vendorId, "mProductId" to productId, "mConfigurations" to arrayOf<UsbConfiguration>(),
                "mInterfaces" to arrayOf(UsbInterface(0, 0, null, 255, 255, 255).apply { setEndpoints(arrayOf<Parcelable>(*endpoints)) }))
                .forEach { (field, value) -> ReflectionHelpers.setField(it, field, value) }
    }

    fun FragmentActivity.list(id: Int): ListView = findViewById<ListView>(id).apply { measure(0, 0); layout(0, 0, 800, 2000) }

    fun FragmentActivity.row(id: Int, position: Int): View = list(id).getChildAt(position)

    fun FragmentActivity.text(id: Int, position: Int, view: Int) = row(id, position).findViewById<TextView>(view).text.toString()

    fun FragmentActivity.tapRow(id: Int, position: Int) {
        val list = list(id)
        list.performItemClick(list.getChildAt(position), position, 0)
        StubApi.idle()
    }

    /** Answers OK in the confirm dialog of that action type, once it shows. */
    fun FragmentActivity.confirm(tag: String) {
        dialog(tag).view!!.findViewById<View>(R.id.okButton).performClick()
        StubApi.idle()
    }
}

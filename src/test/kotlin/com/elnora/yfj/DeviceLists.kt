package com.elnora.yfj

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** The device settings screens' lists and confirm dialogs, as their tests reach them. */
object DeviceLists {

    /** A Bluetooth device as the adapter reports it, paired or not. */
    fun device(address: String, name: String, bonded: Boolean): BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).also {
        shadowOf(it).setName(name)
        shadowOf(it).setBondState(if (bonded) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE)
        shadowOf(it).setCreatedBond(bonded)
    }

    fun FragmentActivity.list(id: Int): ListView = findViewById<ListView>(id).apply { measure(0, 0); layout(0, 0, 800, 2000) }

    fun FragmentActivity.row(id: Int, position: Int): View = list(id).getChildAt(position)

    fun FragmentActivity.text(id: Int, position: Int, view: Int) = row(id, position).findViewById<TextView>(view).text.toString()

    fun FragmentActivity.tapRow(id: Int, position: Int) {
        val list = list(id)
        list.performItemClick(list.getChildAt(position), position, 0)
        StubApi.idle(300)
    }

    fun FragmentActivity.confirm(tag: String) {
        val dialog = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single { it.arguments?.getString("actionType") == tag }
        dialog.view!!.findViewById<View>(R.id.okButton).performClick()
        StubApi.idle(300)
    }
}

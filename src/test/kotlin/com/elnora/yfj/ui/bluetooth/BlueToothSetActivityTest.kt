/*
 * Drives the Bluetooth settings screen under Robolectric, with the ApiServer and services from
 * StubApi.startApp. Each test enables the default adapter with one bonded printer, builds the
 * screen and keeps its controller, which stop pauses, stops and destroys before the server is
 * stopped. One test picks the device's kind, connects and disconnects it, checking what the screen
 * writes through SPUtils; the other makes the connection fail and checks that nothing is saved.
 */
package com.elnora.yfj.ui.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.elnora.yfj.DeviceLists
import com.elnora.yfj.DeviceLists.tapRow
import com.elnora.yfj.R
import com.elnora.yfj.StubApi
import com.elnora.yfj.StubApi.idleUntil
import com.elnora.yfj.dialog.SelectDeviceTypeDialogFragment
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BlueToothSetActivityTest {

    private val server = StubApi.startApp()

    /** The screen, stopped after each test so that no later test hears its service and events. */
    private var controller: ActivityController<BlueToothSetActivity>? = null

    @After
    fun stop() {
        controller?.pause()?.stop()?.destroy()
        server.stop()
    }

    @Test
    fun aDeviceGetsItsKindThenConnectsAndDisconnects() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val printer = adapter.getRemoteDevice("00:00:00:00:00:01")
        shadowOf(printer).setName("GP-3120")
        // Only bonded devices are listed under the pairing container, so the printer is given a
        // name and a bonded state before the screen is built.
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(printer))
        val screen = Robolectric.buildActivity(BlueToothSetActivity::class.java).setup().also { controller = it }.get()
        // Runs what the screen posted while starting, such as filling the paired list.
        StubApi.idle()
        // The list is measured and laid out so that it has child rows to read and click.
        val list = screen.findViewById<ListView>(R.id.mPairingEquipmentContainer).apply { measure(0, 0); layout(0, 0, 800, 2000) }
        assertEquals("GP-3120", list.getChildAt(0).findViewById<TextView>(R.id.mConnectedDeviceName).text.toString())

        list.performItemClick(list.getChildAt(0), 0, 0)
        StubApi.idle()
        val kind = screen.supportFragmentManager.fragments.filterIsInstance<SelectDeviceTypeDialogFragment>().single()
        // Picks the printer kind; the print label is expected to take the chosen colour at once.
        kind.view!!.findViewById<View>(R.id.mSelectPrintType).performClick()
        assertEquals(0xff74bd4c.toInt(), kind.view!!.findViewById<TextView>(R.id.mBluePrintName).currentTextColor)
        kind.view!!.findViewById<View>(R.id.okButton).performClick()
        // Waits until the connection has saved the printer's address; the kind is stored under the
        // address itself as the key.
        idleUntil { SPUtils.get(screen, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "") == "00:00:00:00:00:01" }
        assertEquals(Contants.PRINT_TYPE, SPUtils.get(screen, "00:00:00:00:00:01", Contants.UNKNOW_TYPE))

        // Tapping the now connected row asks before disconnecting, in a dialog whose actionType is
        // "disConnectBlue".
        list.performItemClick(list.getChildAt(0), 0, 0)
        StubApi.idle()
        val confirm = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single { it.arguments?.getString("actionType") == "disConnectBlue" }
        confirm.view!!.findViewById<View>(R.id.okButton).performClick()
        // Confirming clears the saved address at once, with no wait.
        assertEquals("", SPUtils.get(screen, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, ""))
    }

    @Test
    fun aPrinterThatDoesNotAnswerIsNotSaved() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val printer = DeviceLists.device("00:00:00:00:00:01", "GP-3120", true)
        // Robolectric's socket fails its connect once closed, as a printer that is off.
        printer.createRfcommSocketToServiceRecord(UUID.randomUUID()).close()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(printer))
        val screen = Robolectric.buildActivity(BlueToothSetActivity::class.java).setup().also { controller = it }.get()
        StubApi.idle()
        screen.tapRow(R.id.mPairingEquipmentContainer, 0)
        val kind = screen.supportFragmentManager.fragments.filterIsInstance<SelectDeviceTypeDialogFragment>().single()
        kind.view!!.findViewById<View>(R.id.mSelectPrintType).performClick()
        kind.view!!.findViewById<View>(R.id.okButton).performClick()
        // Waits for either the failure toast or a saved address, so the wait ends as soon as the
        // screen decides, and the assertion below tells which way it went.
        idleUntil { ShadowToast.getTextOfLatestToast() == "请检查蓝牙打印设备" || SPUtils.get(screen, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "") != "" }
        assertEquals("", SPUtils.get(screen, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, ""))
    }
}

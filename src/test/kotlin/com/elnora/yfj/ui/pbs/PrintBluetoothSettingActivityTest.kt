/*
 * Drives the print settings screen on its Bluetooth tab under Robolectric, and the USB detach path
 * of PrintBluetoothUtils. open enables the default adapter, sets the bonded devices and builds the
 * screen with the Bluetooth label index, keeping the controller for stop. Rows are read and tapped
 * through DeviceLists helpers by list id, position and view id. PrintBluetoothUtils.instance is
 * shared by all tests, so stop clears its socket after ending the screen and the server.
 */
package com.elnora.yfj.ui.pbs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.TextView
import com.elnora.yfj.DeviceLists
import com.elnora.yfj.R
import com.elnora.yfj.StubApi
import com.elnora.yfj.StubApi.idleUntil
import com.elnora.yfj.dialog.PrintPreviewDialogFragment
import com.elnora.yfj.model.BluetoothDeviceRecord
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.save
import com.elnora.yfj.DeviceLists.confirm
import com.elnora.yfj.DeviceLists.device
import com.elnora.yfj.DeviceLists.list
import com.elnora.yfj.DeviceLists.row
import com.elnora.yfj.DeviceLists.tapRow
import com.elnora.yfj.DeviceLists.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrintBluetoothSettingActivityTest {

    private val server = StubApi.startApp()
    private val adapter = BluetoothAdapter.getDefaultAdapter()

    /** The screen, stopped after each test so that no later test hears its service and events. */
    private var controller: ActivityController<PrintBluetoothSettingActivity>? = null

    @After
    fun stop() {
        controller?.pause()?.stop()?.destroy()
        server.stop()
        // Without this the next test would find the printer socket this one left behind.
        PrintBluetoothUtils.instance.bluetoothSocket = null
    }

    private lateinit var screen: PrintBluetoothSettingActivity

    private fun open(vararg bonded: BluetoothDevice) {
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(bonded.toSet())
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), PrintBluetoothSettingActivity::class.java)
                .putExtra(PrintBluetoothSettingActivity.EXTRAS_KEY_LABEL_INDEX, PrintBluetoothSettingActivity.LABEL_INDEX_BT)
        screen = Robolectric.buildActivity(PrintBluetoothSettingActivity::class.java, intent).setup().also { controller = it }.get()
        // Runs what the screen posted on creation, so the bonded lists are filled before a test
        // reads them.
        StubApi.idle()
    }

    @Test
    fun bondedDevicesShowTheirKindAndAPrinterConnects() {
        // The record marks 02 as a weighing device before the screen opens, so its row shows that
        // kind, while 01, with no record, gets a connect button.
        BluetoothDeviceRecord(address = "00:00:00:00:00:02", name = "Scale", type = "WEIGH").save()
        open(device("00:00:00:00:00:01", "GP-3120", true), device("00:00:00:00:00:02", "Scale", true))
        val pairs = R.id.mPairingEquipmentContainer
        assertEquals(listOf("Scale", "GP-3120"), (0..1).map { screen.text(pairs, it, R.id.mConnectedDeviceName) })
        assertEquals("（称重设备）", screen.text(pairs, 0, R.id.connectionTypeTextView))
        assertEquals(View.VISIBLE, screen.row(pairs, 1).findViewById<View>(R.id.connectButton).visibility)

        // Tapping the printer connects it: the screen saves its address and a connected flag,
        // marks the row connected and shows its disconnect button.
        screen.tapRow(pairs, 1)
        idleUntil { SPUtils.get(screen, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "") == "00:00:00:00:00:01" }
        assertEquals(true, SPUtils.get(screen, Contants.PRINT_BLUETHOOTH_CONNECTED, false))
        assertEquals("已连接", screen.text(pairs, 1, R.id.connectionStatusTextView))
        assertTrue(PrintBluetoothUtils.instance.bluetoothSocket!!.isConnected)
        assertEquals(View.VISIBLE, screen.row(pairs, 1).findViewById<View>(R.id.disconnectButton).visibility)

        val first = PrintBluetoothUtils.instance.bluetoothSocket!!
        ShadowBluetoothDevice.reset() // Robolectric gives every device one socket; the next printer gets its own
        // Tapping the scale row asks whether to make it the printer ("changeToPrintDevice");
        // confirming saves the new address and blanks the row's kind label.
        screen.tapRow(pairs, 0)
        screen.confirm("changeToPrintDevice")
        idleUntil { SPUtils.get(screen, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "") == "00:00:00:00:00:02" }
        // As a set, the types for address 02 show that no WEIGH record is left beside the PRINT
        // one.
        assertEquals(setOf("PRINT"), BluetoothDeviceRecord().queryAll().filter { it.address == "00:00:00:00:00:02" }.map { it.type }.toSet())
        assertEquals("", screen.text(pairs, 0, R.id.connectionTypeTextView))
        // The first socket was kept before the switch, so it can be seen closed afterwards.
        assertFalse("the first printer's link is closed, not kept for the second", first.isConnected)

        screen.findViewById<View>(R.id.printPreviewGroupView).performClick()
        // The count must be exactly one, so a second preview opened by the same click fails the
        // test.
        assertTrue(idleUntil { screen.supportFragmentManager.fragments.filterIsInstance<PrintPreviewDialogFragment>().size == 1 })
    }

    @Test
    fun aPrinterWithoutANameConnects() {
        val printer = device("00:00:00:00:00:01", "", true)
        // The name is set to null after creation, so the connect path runs with no name at all
        // rather than an empty one.
        shadowOf(printer).setName(null)
        open(printer)
        screen.tapRow(R.id.mPairingEquipmentContainer, 0)
        assertTrue(idleUntil { SPUtils.get(screen, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "") == "00:00:00:00:00:01" })
    }

    @Test
    fun refreshFindsADeviceThatPairsAndAPairedOneUnpairs() {
        val printer = device("00:00:00:00:00:01", "GP-3120", true)
        open(printer)
        screen.findViewById<View>(R.id.btnBluetoothRefresh).performClick()
        assertTrue(adapter.isDiscovering)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.mBluetoothRefreshTitle).visibility)
        val found = device("00:00:00:00:00:03", "GP-2120", false)
        // Discovery results are broadcast by the test itself, a found device and then the end of
        // discovery; the screen is expected to list the device under other devices and hide the
        // refreshing title.
        screen.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found))
        screen.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        StubApi.idle()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mBluetoothRefreshTitle).visibility)
        assertEquals("GP-2120", screen.text(R.id.mOtherEquipmentContainer, 0, R.id.mConnectedDeviceName))

        screen.tapRow(R.id.mOtherEquipmentContainer, 0)
        assertEquals("配对中...", ShadowToast.getTextOfLatestToast())
        // The bond is completed by setting the shadow's bond state and sending the bond-state
        // broadcast by hand.
        shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED)
        screen.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
        StubApi.idle()
        assertEquals("配对成功", ShadowToast.getTextOfLatestToast())
        // Once bonded, the new device heads the paired list and the other list is empty.
        assertEquals("GP-2120", screen.text(R.id.mPairingEquipmentContainer, 0, R.id.mConnectedDeviceName))
        assertEquals(0, screen.list(R.id.mOtherEquipmentContainer).adapter.count)

        // Row 1 is now GP-3120, pushed down by the new device; unpairing it after the
        // "cancelMatch" confirmation leaves one paired row and moves GP-3120 to the other list.
        screen.row(R.id.mPairingEquipmentContainer, 1).findViewById<View>(R.id.dontMatchButton).performClick()
        screen.confirm("cancelMatch")
        assertEquals("解除配对成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, screen.list(R.id.mPairingEquipmentContainer).adapter.count)
        assertEquals("GP-3120", screen.text(R.id.mOtherEquipmentContainer, 0, R.id.mConnectedDeviceName))
    }

    @Test
    fun unpluggingTheUsbPrinterDropsItsConnection() {
        // The connection is set directly and the detach broadcast goes to the application with no
        // screen open; the test waits until PrintBluetoothUtils has cleared the connection.
        PrintBluetoothUtils.instance.usbDeviceConnection = Shadow.newInstanceOf(UsbDeviceConnection::class.java)
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, DeviceLists.usbDevice(26728, 1280)))
        idleUntil { PrintBluetoothUtils.instance.usbDeviceConnection == null }
        assertEquals(null, PrintBluetoothUtils.instance.usbDeviceConnection)
    }
}

/*
 * Tests the weighing-device settings screen under Robolectric. Each test first sets the enabled
 * state on the shadow of the default Bluetooth adapter, and open sets the bonded devices and
 * builds the screen on one tab. The test then acts on the screen's lists through the DeviceLists
 * helpers. It checks row texts, the addresses stored through SPUtils, the saved
 * BluetoothDeviceRecord types and the toasts. stop tears down the activity controller and the
 * server that StubApi.startApp returned, so nothing from one test reaches the next.
 */
package com.elnora.yfj.ui.wbs

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.hardware.usb.UsbManager
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import com.elnora.yfj.DeviceLists
import com.elnora.yfj.R
import com.elnora.yfj.StubApi
import com.elnora.yfj.StubApi.idleUntil
import com.elnora.yfj.model.BluetoothDeviceRecord
import com.elnora.yfj.util.Contants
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WeighBluetoothSettingActivityTest {

    /**
     * JUnit builds a fresh instance of the class for every test method, so each test gets its own
     * server from StubApi.startApp, and stop ends it.
     */
    private val server = StubApi.startApp()
    /**
     * Each test configures this adapter's shadow before calling open, so the screen finds the
     * enabled state and bonded set already in place.
     */
    private val adapter = BluetoothAdapter.getDefaultAdapter()

    /** The screen, stopped after each test so that no later test hears its service and events. */
    private var controller: ActivityController<WeighBluetoothSettingActivity>? = null

    @After
    fun stop() {
        // Runs the lifecycle down in order: pause, stop, destroy. The safe calls skip all three
        // when a test never called open.
        controller?.pause()?.stop()?.destroy()
        server.stop()
    }

    /**
     * Assigned only by open; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var screen: WeighBluetoothSettingActivity

    private fun open(tab: Int, usbConnected: Boolean, vararg bonded: BluetoothDevice) {
        // The bonded set is replaced, not added to, and it is set before the activity is built,
        // because setup runs the screen from onCreate through onResume.
        shadowOf(adapter).setBondedDevices(bonded.toSet())
        // The tab index and the USB flag travel as intent extras under the screen's own keys.
        val intent = Intent(RuntimeEnvironment.getApplication(), WeighBluetoothSettingActivity::class.java)
                .putExtra(WeighBluetoothSettingActivity.EXTRAS_KEY_LABEL_INDEX, tab)
                .putExtra(WeighBluetoothSettingActivity.EXTRAS_KEY_USB_CONNECTED, usbConnected)
        // The controller is kept so that stop can tear the screen down, and StubApi.idle is called
        // before any check reads the screen.
        screen = Robolectric.buildActivity(WeighBluetoothSettingActivity::class.java, intent).setup().also { controller = it }.get()
        StubApi.idle()
    }

    /**
     * Reads every stored record and keeps those at the given address, collecting their types into
     * a set. Duplicate types therefore collapse, and a result of setOf("WEIGH") means that at
     * least one record exists there and all of them have that type.
     */
    private fun weighRecords(address: String) = BluetoothDeviceRecord().queryAll().filter { it.address == address }.map { it.type }.toSet()

    @Test
    fun aScaleConnectsAndAPrinterBecomesTheScale() {
        shadowOf(adapter).setEnabled(true)
        // The first address starts as a saved printer, both as a PRINT record and as the stored
        // printer address, so the second half of the test can turn it into the scale.
        BluetoothDeviceRecord(address = "00:00:00:00:00:01", name = "GP-3120", type = "PRINT").save()
        SPUtils.put(RuntimeEnvironment.getApplication(), Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "00:00:00:00:00:01")
        open(WeighBluetoothSettingActivity.LABEL_INDEX_BT, false, device("00:00:00:00:00:01", "GP-3120", true), device("00:00:00:00:00:02", "Scale", true))
        val pairs = R.id.mPairingEquipmentContainer
        // The paired list shows the other bonded device before the saved printer, the reverse of
        // the order the bonded devices were passed in. Only the printer row carries the
        // connection-type text.
        assertEquals(listOf("Scale", "GP-3120"), (0..1).map { screen.text(pairs, it, R.id.mConnectedDeviceName) })
        assertEquals("（打印设备）", screen.text(pairs, 1, R.id.connectionTypeTextView))
        assertEquals(listOf("未连接", "未连接"), (0..1).map { screen.text(pairs, it, R.id.mBlueUnSelectedLabel) })
        assertEquals(View.VISIBLE, screen.row(pairs, 0).findViewById<View>(R.id.connectButton).visibility)

        // Tapping the first row connects it as the scale. The test waits until the stored weight
        // address becomes that device's address, and that record is then saved with type WEIGH.
        screen.tapRow(pairs, 0)
        idleUntil { SPUtils.get(screen, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "") == "00:00:00:00:00:02" }
        assertEquals("已连接", screen.text(pairs, 0, R.id.connectionStatusTextView))
        assertEquals(setOf("WEIGH"), weighRecords("00:00:00:00:00:02"))

        ShadowBluetoothDevice.reset() // Robolectric gives every device one socket, closed with the first scale
        // Tapping the printer row asks for confirmation under the key changeToWeighDevice. Once
        // confirmed, the weight address moves to the printer's address, the stored printer address
        // is cleared to empty, and every record at that address has type WEIGH.
        screen.tapRow(pairs, 1)
        screen.confirm("changeToWeighDevice")
        idleUntil { SPUtils.get(screen, Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS, "") == "00:00:00:00:00:01" }
        assertEquals("", SPUtils.get(screen, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, ""))
        assertEquals(setOf("WEIGH"), weighRecords("00:00:00:00:00:01"))
        assertEquals("已连接", screen.text(pairs, 1, R.id.connectionStatusTextView))
    }

    @Test
    fun refreshFindsADeviceThatPairsAsAScaleAndUnpairs() {
        shadowOf(adapter).setEnabled(true)
        open(WeighBluetoothSettingActivity.LABEL_INDEX_BT, false)
        // With the adapter enabled, opening the Bluetooth tab has already started discovery.
        assertTrue(adapter.isDiscovering)
        val found = device("00:00:00:00:00:03", "Scale-2", false)
        // An ACTION_FOUND broadcast for an unbonded device puts it as the first row of the
        // other-devices list.
        screen.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found))
        StubApi.idle()
        screen.tapRow(R.id.mOtherEquipmentContainer, 0)
        assertEquals("配对中...", ShadowToast.getTextOfLatestToast())
        // The shadow's bond state and createdBond flag are set before the broadcast, so the screen
        // sees BOND_BONDED both from the intent extra and from the device itself.
        shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(found).setCreatedBond(true)
        screen.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
        StubApi.idle()
        // After bonding, the device is the first row of the paired list, not yet connected.
        assertEquals("Scale-2", screen.text(R.id.mPairingEquipmentContainer, 0, R.id.mConnectedDeviceName))
        assertEquals("未连接", screen.text(R.id.mPairingEquipmentContainer, 0, R.id.connectionStatusTextView))

        // Unpairing goes through the row's dontMatchButton and a confirmation under cancelMatch.
        // The paired list ends empty and the device is back in the other-devices list.
        screen.row(R.id.mPairingEquipmentContainer, 0).findViewById<View>(R.id.dontMatchButton).performClick()
        screen.confirm("cancelMatch")
        assertEquals("解除配对成功", ShadowToast.getTextOfLatestToast())
        assertEquals(0, screen.list(R.id.mPairingEquipmentContainer).adapter.count)
        assertEquals("Scale-2", screen.text(R.id.mOtherEquipmentContainer, 0, R.id.mConnectedDeviceName))
    }

    @Test
    fun theUsbPanelShowsTheScaleUntilItIsDetachedAndBluetoothOffAsksToEnable() {
        // The adapter is off and the screen opens on the USB tab with the connected flag set.
        shadowOf(adapter).setEnabled(false)
        open(WeighBluetoothSettingActivity.LABEL_INDEX_USB, true)
        val panel = screen.findViewById<ViewSwitcher>(R.id.viewSwitcher)
        // The connected flag alone selects the connected panel, and the Bluetooth refresh button
        // is gone on this tab.
        assertEquals(R.id.usbConnectedTextView, panel.currentView.id)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnBluetoothRefresh).visibility)
        // A detach broadcast carrying a USB device switches the panel to the not-connected view.
        screen.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, DeviceLists.usbDevice(0x0403, 0x6001)))
        StubApi.idle()
        assertEquals(R.id.usbNotConnectedTextView, panel.currentView.id)

        // With the adapter off, the screen has by now asked to enable Bluetooth through
        // startActivityForResult. Answering RESULT_CANCELED makes it finish.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertTrue(screen.isFinishing)
    }
}

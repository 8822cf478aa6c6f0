/*
 * Drives the sorting screen end to end under Robolectric at a fixed 1280 by 800 dp size, logged in
 * through the login screen against the ApiServer from StubApi.startApp. Each test opens the screen
 * and acts on grid cells, the number keyboard, the split dialog and popup menus, then checks the
 * server's seed data through line, not only the screen. Scales feed frames through a Scale writing
 * into a Bluetooth socket's input or a USB connection, and printer tests read labels from the
 * socket's output. stop ends the scale, the screen and the server, and clears the shared
 * PrintBluetoothUtils socket.
 */
package com.elnora.yfj.ui.sortingmain

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import android.widget.TextView
import com.elnora.yfj.DeviceLists
import com.elnora.yfj.R
import com.elnora.yfj.Printer
import com.elnora.yfj.Scale
import com.elnora.yfj.StubApi
import com.elnora.yfj.StubApi.dialog
import com.elnora.yfj.StubApi.idleUntil
import com.elnora.yfj.StubApi.shown
import com.elnora.yfj.api.ApiManager
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.dialog.ConfirmSortingFragment
import com.elnora.yfj.dialog.ContentDetailDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.dialog.SplitDialogFragment
import com.elnora.yfj.ui.wbs.WeighBluetoothSettingActivity
import com.fasterxml.jackson.databind.node.ObjectNode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class SortingALineTest {

    /**
     * The server starts for each test instance, so every test begins from fresh seed data and
     * freshly bound services.
     */
    private val server = StubApi.startApp()

    /** The stand-in scale of a test, stopped with the screen after it so that no later test hears it. */
    private var scale: Scale? = null

    @After
    fun stop() {
        scale?.interrupt()
        screen?.pause()?.stop()?.destroy()
        server.stop()
        // PrintBluetoothUtils.instance outlives the test, so a socket connected here would
        // otherwise be found by the next test.
        PrintBluetoothUtils.instance.bluetoothSocket = null
    }

    private lateinit var main: SortingCommodityMainActivity
    private var screen: ActivityController<SortingCommodityMainActivity>? = null

    private fun open() {
        // Logs in through the login screen first, so the sorting screen starts with a token saved.
        StubApi.login()
        screen = Robolectric.buildActivity(SortingCommodityMainActivity::class.java).setup()
        main = screen!!.get()
        // Waits until the grid has an adapter, the point from which a test can read its cells.
        idleUntil { grid().adapter != null }
    }

    private fun grid() = main.findViewById<GridView>(R.id.mSortingCommodityGridView)

    private fun adapter() = grid().adapter as SortingCommodityGridAdapter

    /** The grid cell of row position, as the screen lays it out. */
    private fun cell(position: Int): View {
        // Lets posted and delayed work on the main looper run for 100 ms of looper time, so the
        // grid shows the latest data before a cell is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A GridView holds child views only for visible rows, so the position is shifted by the
        // first visible one: position 5 with first visible 3 is child 2.
        return grid().getChildAt(position - grid().firstVisiblePosition)
    }

    private fun count(position: Int) = cell(position).findViewById<TextView>(R.id.mEditCount)

    private fun keyboard() = main.shown<NumberKeyboardDialogFragment>()

    /**
     * Each key is looked up in the keyboard dialog now shown, waiting for it if it has not opened
     * yet.
     */
    private fun keys(vararg ids: Int) = ids.forEach { keyboard().view!!.findViewById<View>(it).performClick() }

    /** Opens the keyboard on the first row's count and presses keys. */
    private fun typeCount(vararg ids: Int) {
        count(0).performClick()
        keys(*ids)
    }


    /**
     * Reads a line from the server's "orders" array, so assertions check what was saved rather
     * than what the screen shows.
     */
    private fun line(id: String) = server.data.get("orders").first { it.path("id").asText() == id }

    @Test
    fun theKeyboardEditsTheCountAndWarnsOutsideTheLimits() {
        open()
        // Typing 120.5 is expected to exceed the line's upper limit, warn by toast and mark the
        // count activated; deleting a digit leaves "120." with the mark gone, and 79 is expected
        // to fall under the lower limit.
        typeCount(R.id.oneButton, R.id.twoButton, R.id.zeroButton, R.id.pointButton, R.id.fiveButton)
        assertEquals("120.5", count(0).text.toString())
        assertEquals("分配数大于上限值", ShadowToast.getTextOfLatestToast())
        assertTrue(count(0).isActivated)
        keys(R.id.deleteButton)
        assertEquals("120.", count(0).text.toString())
        assertEquals(false, count(0).isActivated)
        keys(R.id.clearButton, R.id.sevenButton, R.id.nineButton)
        assertEquals("分配数小于下限值", ShadowToast.getTextOfLatestToast())
        keys(R.id.closeButton)
        // Closing the keyboard removes its dialog; the wait returns whether it did.
        assertTrue(idleUntil { main.supportFragmentManager.fragments.none { it is NumberKeyboardDialogFragment } })
    }

    @Test
    fun savingARowRecordsItMovesOnAndAsksBeforeSavingASortedRowAgain() {
        open()
        // The close key is typed with the digits, so the keyboard is gone before the save is
        // tapped.
        typeCount(R.id.nineButton, R.id.eightButton, R.id.closeButton)
        cell(0).findViewById<View>(R.id.mGridItemSave).performClick()
        // A save shows on the server as updateStatus 1, here with the typed count 98.
        idleUntil { line("10001").path("updateStatus").asInt() == 1 }
        assertEquals(98.0, line("10001").path("count").asDouble(), 0.0)
        idleUntil { adapter().selectedItem?.id == "10002" }
        assertEquals("10002", adapter().selectedItem?.id)
        // After the save the selection moves to the next line and the counter reads "1/3".
        assertEquals("1/3", main.findViewById<TextView>(R.id.textNum).text.toString())

        // Selecting the saved line again and saving asks first ("CheckSortingCommodityStatus");
        // cancelling is expected to move the selection on to 10002.
        cell(0).findViewById<View>(R.id.gridGroup).performClick()
        idleUntil { adapter().selectedItem?.id == "10001" }
        cell(0).findViewById<View>(R.id.mGridItemSave).performClick()
        main.dialog("CheckSortingCommodityStatus").view!!.findViewById<View>(R.id.cancelButton).performClick()
        idleUntil { adapter().selectedItem?.id == "10002" }
        assertEquals("10002", adapter().selectedItem?.id)
    }

    /**
     * A second user's token, fetched on first use by a direct login call, so lock checks are made
     * as someone else.
     */
    private val helper by lazy { ApiManager.getApiService().login("helper", "654321").execute().body()!!.data!!.accessToken!! }

    /** Another user's lock request on a line, straight to the server: its answer code. */
    private fun helperLocks(id: String): Int? = ApiManager.getApiService().lockGoods(helper, id).execute().body()!!.code

    /** Whether another user finds a line locked, by its status, which locks nothing. */
    private fun lockedForHelper(id: String) = ApiManager.getApiService().toFreshSortingStatus(helper, "", "", "", "", "0", id).execute().body()!!.code == 525

    @Test
    fun selectingARowLocksItAndLeavingItUnlocks() {
        open()
        // Once the screen's lock state reaches 1 on the first line, the helper's own lock request
        // on it is refused with 525.
        idleUntil { adapter().goodsLock.lockState == 1 }
        assertEquals(525, helperLocks("10001"))
        cell(1).findViewById<View>(R.id.gridGroup).performClick()
        // The wait uses the status call rather than helperLocks, since a lock request that
        // succeeds would itself hold the line, as the next test shows.
        idleUntil { !lockedForHelper("10001") && lockedForHelper("10002") }
        assertEquals(200, helperLocks("10001"))
        assertEquals(525, helperLocks("10002"))
    }

    @Test
    fun aRowLockedByAnotherUserIsShownLockedAndNotSaved() {
        // The helper locks 10001 before the screen opens, so the screen finds the first line held
        // by another user: lock state 2, the cell hovered and a toast.
        assertEquals(200, helperLocks("10001"))
        open()
        idleUntil { adapter().goodsLock.lockState == 2 }
        assertTrue(cell(0).findViewById<View>(R.id.gridGroup).isHovered)
        assertEquals("该商品正在被李分拣分拣", ShadowToast.getTextOfLatestToast())
        typeCount(R.id.nineButton, R.id.closeButton)
        // Toasts are reset so the wait below sees only the toast from this save attempt.
        ShadowToast.reset()
        cell(0).findViewById<View>(R.id.mGridItemSave).performClick()
        idleUntil { ShadowToast.shownToastCount() > 0 }
        assertEquals("该商品正在被李分拣分拣", ShadowToast.getTextOfLatestToast())
        // The locked line stays unsaved and the selection is expected to move to 10002.
        assertEquals(0, line("10001").path("updateStatus").asInt())
        idleUntil { adapter().selectedItem?.id == "10002" }
        assertEquals("10002", adapter().selectedItem?.id)
    }

    /**
     * Taps a button in the dialog of that actionType, waiting for it to show, then runs what the
     * tap posted.
     */
    private fun answer(tag: String, button: Int) {
        main.dialog(tag).view!!.findViewById<View>(button).performClick()
        StubApi.idle()
    }

    @Test
    fun batchSortingSavesTheOpenRowsWithTheirOrderedCounts() {
        open()
        // Batch sorting is confirmed, printing chosen and the printer question cancelled; all
        // three open lines are expected saved, 10001 with 100, and the name field to read 上海青.
        main.findViewById<View>(R.id.btnBatchSorting).performClick()
        answer("ButtonBatchSorting", R.id.okButton)
        answer("SortingPrint", R.id.okButton)
        answer("PrintConnectListener", R.id.cancelButton)
        idleUntil { main.findViewById<TextView>(R.id.mSortingCommodityName).text.toString() == "上海青" }
        for (id in listOf("10001", "10002", "10003")) assertEquals(1, line(id).path("updateStatus").asInt())
        assertEquals(100.0, line("10001").path("count").asDouble(), 0.0)
        assertEquals("上海青", main.findViewById<TextView>(R.id.mSortingCommodityName).text.toString())
    }

    @Test
    fun saveAndPrintWithoutAPrinterAsksAndCancelSavesWithoutPrinting() {
        open()
        typeCount(R.id.nineButton, R.id.fiveButton, R.id.closeButton)
        // Save and print with no printer set up asks about connecting one
        // ("PrintConnectListener"); cancelling still saves the typed 95.
        cell(0).findViewById<View>(R.id.mGridItemSaveAndPrint).performClick()
        answer("PrintConnectListener", R.id.cancelButton)
        idleUntil { line("10001").path("updateStatus").asInt() == 1 }
        assertEquals(95.0, line("10001").path("count").asDouble(), 0.0)
    }

    /** Opens the split dialog on the open line of 上海青 (no aux unit) through the cell's menu. */
    private fun openSplit(): SplitDialogFragment {
        open()
        // The goods list is laid out so its second item has a view holder to tap; selecting it
        // makes 10005 the selected line, shown in grid cell 1.
        val goods = main.findViewById<RecyclerView>(R.id.mSortingCommodityListView).apply { measure(0, 0); layout(0, 0, 400, 4000) }
        goods.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.mSortingGridItem).performClick()
        idleUntil { adapter().selectedItem?.id == "10005" }
        cell(1).findViewById<View>(R.id.mSplitPrint).performClick()
        // The popup is reached through the application's shadow, and the menu's first entry opens
        // the split dialog.
        val menu = shadowOf(main.application).latestPopupWindow.contentView as RecyclerView
        menu.apply { measure(0, 0); layout(0, 0, 200, 400) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return main.shown()
    }

    /**
     * The parcel list is laid out on each call, since adding or deleting parcels changes its rows
     * and holders exist only for laid-out positions.
     */
    private fun parcel(split: SplitDialogFragment, position: Int): View {
        val list = split.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 800, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(split: SplitDialogFragment, id: Int) = split.view!!.findViewById<TextView>(id).text.toString()

    @Test
    fun parcelsAreAddedStashedAndTheirSumSubmitted() {
        var split = openSplit()
        assertEquals("包裹数：2", text(split, R.id.mParcelNum))
        parcel(split, 2).findViewById<View>(R.id.mSplitAdd).performClick()
        assertEquals("包裹数：3", text(split, R.id.mParcelNum))
        parcel(split, 2).findViewById<View>(R.id.ivDelete).performClick()
        assertEquals("包裹数：2", text(split, R.id.mParcelNum))
        parcel(split, 1).findViewById<View>(R.id.mEditCount).performClick()
        parcel(split, 1).findViewById<View>(R.id.mEditCount).performClick()
        keys(R.id.threeButton, R.id.closeButton)
        // The total is 12.5 with parcel 1 empty, as the clear test below shows, so typing 3 into
        // it gives 15.5.
        assertEquals("合计：15.5斤", text(split, R.id.textView))
        // Cancel stashes the parcels, shown by a toast and the dialog closing, and the cell's
        // count takes the total 15.5.
        split.view!!.findViewById<View>(R.id.cancelButton).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "数据暂存成功" && main.supportFragmentManager.fragments.none { it is SplitDialogFragment } })
        assertEquals("15.5", count(1).text.toString())

        // Tapping the count reopens the split dialog, now expected to show 3 parcels; OK submits
        // 15.5 as the line's count.
        count(1).performClick()
        split = main.shown()
        assertEquals("包裹数：3", text(split, R.id.mParcelNum))
        split.view!!.findViewById<View>(R.id.okButton).performClick()
        idleUntil { line("10005").path("updateStatus").asInt() == 1 }
        assertEquals(15.5, line("10005").path("count").asDouble(), 0.0)
        idleUntil { main.supportFragmentManager.fragments.none { it is SplitDialogFragment } }
        assertTrue(main.supportFragmentManager.fragments.none { it is SplitDialogFragment })
    }

    @Test
    fun aParcelInsertedAboveShiftsTheRowsThatTheButtonsBelowAct() {
        val split = openSplit()
        parcel(split, 1).findViewById<View>(R.id.mEditCount).performClick()
        parcel(split, 1).findViewById<View>(R.id.mEditCount).performClick()
        keys(R.id.threeButton, R.id.closeButton)
        // The tap on the first parcel's row is expected to insert a parcel ahead of the typed one,
        // moving it to position 2; deleting position 2 then removes it and leaves position 1
        // empty.
        parcel(split, 0).findViewById<View>(R.id.itemLayout).performClick()
        parcel(split, 2).findViewById<View>(R.id.ivDelete).performClick()
        assertEquals("", parcel(split, 1).findViewById<TextView>(R.id.mEditCount).text.toString())
    }

    @Test
    fun theScaleGoesBackToTheScreensCountWhenTheSplitCloses() {
        val split = openSplit()
        // The field the scale fills is taken before the split acts on it, and must belong to the
        // screen, not the dialog.
        val input = main.lastWeighInputTextView
        assertTrue(input != null && input.rootView != split.view!!.rootView)
        parcel(split, 2).findViewById<View>(R.id.mSplitAdd).performClick()
        parcel(split, 2).findViewById<View>(R.id.ivDelete).performClick()
        // After the add and delete the list is laid out again; once the split is cancelled, the
        // scale's target must be the same field as before.
        parcel(split, 0)
        split.view!!.findViewById<View>(R.id.cancelButton).performClick()
        idleUntil { main.supportFragmentManager.fragments.none { it is SplitDialogFragment } }
        assertSame(input, main.weighInputTextView)
    }

    @Test
    fun theSingleWindowsSplitSavesTheWindowsAuxCount() {
        open()
        // toggleLayout switches to the single-window layout, where the selected line opens a popup
        // in the adapter; its split, submitted unchanged, is expected to save 5 as the aux count.
        main.findViewById<View>(R.id.toggleLayout).performClick()
        cell(0).findViewById<View>(R.id.gridGroup).performClick()
        // cell(0) is called inside the wait for its 100 ms of looper time.
        idleUntil { cell(0); adapter().sortingWindow?.isShowing == true }
        adapter().sortingWindow!!.contentView.findViewById<View>(R.id.mSplitPrint).performClick()
        val menu = shadowOf(main.application).latestPopupWindow.contentView as RecyclerView
        menu.apply { measure(0, 0); layout(0, 0, 200, 400) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        main.shown<SplitDialogFragment>().view!!.findViewById<View>(R.id.okButton).performClick()
        idleUntil { line("10001").path("updateStatus").asInt() == 1 }
        assertEquals(5.0, line("10001").path("auxCount").asDouble(), 0.0)
    }

    @Test
    fun deleteAndClearChangeTheParcelsCountAndTheSubmittedSum() {
        val split = openSplit()
        parcel(split, 1).findViewById<View>(R.id.mEditCount).performClick()
        parcel(split, 1).findViewById<View>(R.id.mEditCount).performClick()
        // Typing 2, 4 and then delete leaves 2 in parcel 1, total 14.5; clearing and closing
        // leaves it empty, total 12.5, which is what OK submits.
        keys(R.id.twoButton, R.id.fourButton, R.id.deleteButton)
        assertEquals("合计：14.5斤", text(split, R.id.textView))
        keys(R.id.clearButton, R.id.closeButton)
        assertEquals("合计：12.5斤", text(split, R.id.textView))
        split.view!!.findViewById<View>(R.id.okButton).performClick()
        idleUntil { line("10005").path("updateStatus").asInt() == 1 }
        assertEquals(12.5, line("10005").path("count").asDouble(), 0.0)
    }

    @Test
    fun closingChangedParcelsAsksAndCancelLeavesTheLineUnsaved() {
        val split = openSplit()
        parcel(split, 0).findViewById<View>(R.id.mEditCount).performClick()
        keys(R.id.nineButton, R.id.closeButton)
        // Leaving after a change asks first, with actionType "CheckPrintListener"; cancelling
        // closes the split and leaves the line unsaved.
        split.view!!.findViewById<View>(R.id.btnCancel).performClick()
        val ask = main.shown<ConfirmSortingFragment>()
        assertEquals("CheckPrintListener", ask.arguments!!.getString("actionType"))
        ask.view!!.findViewById<View>(R.id.cancelButton).performClick()
        assertTrue(idleUntil { main.supportFragmentManager.fragments.none { it is SplitDialogFragment } })
        assertEquals(0, line("10005").path("updateStatus").asInt())
    }

    @Test
    fun aParcelPrintWithoutAPrinterAsksAndALaterBatchCancelStillSaves() {
        val split = openSplit()
        // Printing a parcel with no printer asks ("SortingPrintListener"); after cancelling and
        // leaving, a batch run still saves 10005 with 12.5.
        parcel(split, 0).findViewById<View>(R.id.mSplit_Print).performClick()
        answer("SortingPrintListener", R.id.cancelButton)
        split.view!!.findViewById<View>(R.id.btnCancel).performClick()
        idleUntil { main.supportFragmentManager.fragments.none { it is SplitDialogFragment } }
        main.findViewById<View>(R.id.btnBatchSorting).performClick()
        answer("ButtonBatchSorting", R.id.okButton)
        answer("SortingPrint", R.id.okButton)
        answer("PrintConnectListener", R.id.cancelButton)
        idleUntil { line("10005").path("updateStatus").asInt() == 1 }
        assertEquals(12.5, line("10005").path("count").asDouble(), 0.0)
    }

    @Test
    fun stockOutMarksTheRowsAndRevertsOne() {
        open()
        cell(0).findViewById<View>(R.id.mSplitPrint).performClick()
        val menu = shadowOf(main.application).latestPopupWindow.contentView as RecyclerView
        // Menu entry 1 asks about stock out; with the checkbox ticked the other 2 unsorted lines
        // are marked as well, so all three get stockOutStatus "1".
        menu.apply { measure(0, 0); layout(0, 0, 200, 400) }.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        var ask = main.dialog("StockOut")
        assertEquals("同时将其余2个未分拣商品标记为缺货", ask.view!!.findViewById<TextView>(R.id.tv_multi_mark).text.toString())
        ask.view!!.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        ask.view!!.findViewById<View>(R.id.okButton).performClick()
        idleUntil { line("10003").path("stockOutStatus").asText() == "1" }
        for (id in listOf("10001", "10002", "10003")) assertEquals("1", line(id).path("stockOutStatus").asText())
        idleUntil { cell(0).findViewById<View>(R.id.mStockout).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, cell(0).findViewById<View>(R.id.mStockout).visibility)

        // The repeal is tapped on whichever row is selected, found by its position in the
        // adapter's data.
        val selected = adapter().listData.indexOf(adapter().selectedItem)
        cell(selected).findViewById<View>(R.id.mRepealView).performClick()
        ask = main.dialog("StockOut")
        // Unticked, the repeal reverts only this line, leaving 2 of the 3 marked.
        ask.view!!.findViewById<CheckBox>(R.id.checkbox).isChecked = false
        ask.view!!.findViewById<View>(R.id.okButton).performClick()
        val id = adapter().listData[selected].id!!
        idleUntil { line(id).path("stockOutStatus").asText() == "0" }
        assertEquals(2, listOf("10001", "10002", "10003").count { line(it).path("stockOutStatus").asText() == "1" })
        idleUntil { cell(selected).findViewById<View>(R.id.mStockout).visibility == View.GONE }
        assertEquals(View.GONE, cell(selected).findViewById<View>(R.id.mStockout).visibility)
    }

    @Test
    fun theNoteOpensItsDetail() {
        open()
        cell(0).findViewById<View>(R.id.mLlClickNote).performClick()
        val note = main.shown<ContentDetailDialogFragment>()
        assertEquals("要新鲜的，不要黄叶，装箱前请过秤并贴好标签", note.view!!.findViewById<TextView>(R.id.contentText).text.toString())
    }

    @Test
    fun theSaveCheckRefusesCountsOutsideTheBlockingLimitsOrNotAboveZero() {
        (server.data.get("warning") as ObjectNode).put("disableSortingWhenOverUpperlimit", 1)
        open()
        typeCount(R.id.oneButton, R.id.threeButton, R.id.zeroButton, R.id.closeButton)
        cell(0).findViewById<View>(R.id.mGridItemSave).performClick()
        assertEquals("分配数超上限值，不允许保存数据，请修改数据后再保存",
                main.dialog("sortingWarningSetting").view!!.findViewById<TextView>(R.id.msgTextView).text.toString())
        main.dialog("sortingWarningSetting").view!!.findViewById<View>(R.id.okButton).performClick()
        typeCount(R.id.clearButton, R.id.zeroButton, R.id.closeButton)
        cell(0).findViewById<View>(R.id.mGridItemSave).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "分配数必须大于0" }
        assertEquals("分配数必须大于0", ShadowToast.getTextOfLatestToast())
        assertEquals(0, line("10001").path("updateStatus").asInt())
    }

    /** The paired Bluetooth device at address, chosen under key as the printer or the scale. */
    private fun chosen(address: String, name: String, key: String): BluetoothDevice {
        // The device is the only bonded one, and its address is saved under key as the chosen
        // device before the screen opens.
        val device = DeviceLists.device(address, name, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(device))
        SPUtils.put(RuntimeEnvironment.getApplication(), key, address)
        return device
    }

    /** A paired, chosen Bluetooth printer; the printer reads what reaches its socket. */
    private fun printer(): () -> Printer {
        chosen("00:00:00:00:00:01", "GP-3120", Contants.PRINT_CONNECTED_DEVICE_ADDRESS)
        // The printer is read lazily: the returned function waits until the app has connected its
        // socket, then wraps the socket's output sink.
        return {
            idleUntil { PrintBluetoothUtils.instance.bluetoothSocket != null }
            Printer(shadowOf(PrintBluetoothUtils.instance.bluetoothSocket).outputStreamSink)
        }
    }

    @Test
    fun savedLinesPrintTheirLabelsOneByOneOrAsABatch() {
        val printed = printer()
        open()
        typeCount(R.id.nineButton, R.id.eightButton, R.id.closeButton)
        cell(0).findViewById<View>(R.id.mGridItemSaveAndPrint).performClick()
        val labels = printed()
        // The label with the saved count is awaited and must also carry the expected customer
        // text.
        assertTrue(labels.await("实配：98斤").contains("客户：青禾菜行"))
        idleUntil { line("10001").path("updateStatus").asInt() == 1 }

        main.findViewById<View>(R.id.btnBatchSorting).performClick()
        answer("ButtonBatchSorting", R.id.okButton)
        answer("SortingPrint", R.id.okButton)
        // The batch prints the remaining labels in turn; both names must appear, and the remaining
        // lines end up saved.
        labels.await("海港酒楼")
        assertTrue(labels.await("阳光食堂").contains("海港酒楼"))
        idleUntil { line("10003").path("updateStatus").asInt() == 1 }
        assertEquals(1, line("10002").path("updateStatus").asInt())
    }

    @Test
    fun aParcelPrintsItsOwnLabel() {
        val printed = printer()
        val split = openSplit()
        parcel(split, 0).findViewById<View>(R.id.mSplit_Print).performClick()
        assertTrue(printed().await("\"[包裹1]\"").contains("客户：阳光食堂"))
    }

    /** The field that the scale's weight goes to: the selected line's count. */
    private fun weighField() = main.weighInputTextView?.text.toString()

    /** The chosen, paired scale at 00:00:00:00:00:02, sending frame into its socket. */
    private fun bluetoothScale(frame: String): Scale {
        val device = chosen("00:00:00:00:00:02", "Scale", Contants.WEIGHT_CONNECTED_DEVICE_ADDRESS)
        // Robolectric hands every device the same socket, so this is the one the app connects.
        val feeder = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).inputStreamFeeder
        // Each frame the Scale sends is written and flushed into the socket's input, where the app
        // reads it; setting frame later changes what it sends.
        return Scale(frame.toByteArray()) { feeder.write(it); feeder.flush() }.also { scale = it }
    }

    @Test
    fun aBluetoothScaleFillsTheSelectedCountUntilItIsLost() {
        (server.data.get("products").first { it.path("productId").asText() == "201" } as ObjectNode).put("rate", 2.0)
        val scale = bluetoothScale("=345.1=")
        open()
        idleUntil { weighField() == "3.09" }
        assertEquals("3.09", weighField())
        // Asking the device for a socket again returns the one the app holds, so its output shows
        // what the app sent.
        val socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:02").createRfcommSocketToServiceRecord(UUID.randomUUID())
        assertEquals(0, shadowOf(socket).outputStreamSink.read()) // the heartbeat
        idleUntil { main.weightConnect } // the screen's check sees the scale before it is lost
        // Interrupting the scale ends its frames; the screen is then expected to show its
        // "weighDisconnect" dialog, whose OK opens the scale settings screen.
        scale.interrupt()
        idleUntil { main.supportFragmentManager.fragments.any { it.arguments?.getString("actionType") == "weighDisconnect" } }
        answer("weighDisconnect", R.id.okButton)
        assertEquals(WeighBluetoothSettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theFirstRowFollowsEachReadingAndSavesTheLast() {
        // "=54.32=" reads as 23.45 and "=80.7=" as 7.08; the first row follows each reading and
        // saving keeps the latest.
        val scale = bluetoothScale("=54.32=")
        open()
        idleUntil { count(0).text.toString() == "23.45" }
        scale.frame = "=80.7=".toByteArray()
        idleUntil { count(0).text.toString() == "7.08" }
        assertEquals("7.08", count(0).text.toString())
        cell(0).findViewById<View>(R.id.mGridItemSave).performClick()
        idleUntil { line("10001").path("updateStatus").asInt() == 1 }
        assertEquals(7.08, line("10001").path("count").asDouble(), 0.0)
    }

    @Test
    fun theWeightGoesToTheSplitDialogsSelectedParcel() {
        // "=8.7=" reads as 7.8 and goes to parcel 0, so the total starts with 7.8.
        bluetoothScale("=8.7=")
        val split = openSplit()
        idleUntil { text(split, R.id.textView).startsWith("合计：7.8") }
        assertEquals("7.8", parcel(split, 0).findViewById<TextView>(R.id.mEditCount).text.toString())
    }

    /** A scale frame: the fixed bytes with weight, sign, decimals and tare in their places. */
    private fun usbFrame(weight: Int, sign: Int, decimals: Int, tare: Int) =
            byteArrayOf(1, 0, 2, 0, 3, 0, weight.toByte(), sign.toByte(), decimals.toByte(), 0, 6, 0, 7, 0, tare.toByte(), 0, 9, 0, 10, 0)

    @Test
    fun anFtdiScaleWeighsOverUsbUntilItIsDetached() {
        // A bulk IN endpoint of 20 bytes, the length of one usbFrame; the device is registered
        // with permission granted before the screen opens.
        val endpoint = UsbEndpoint(UsbConstants.USB_DIR_IN or 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 20, 0)
        val usb = DeviceLists.usbDevice(0x0403, 0x6001, endpoint)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(usb, true)
        open()
        // The screen's serial field and its connection are read by reflection, so the test can
        // push incoming data into that connection.
        val connection = ReflectionHelpers.getField<UsbDeviceConnection>(ReflectionHelpers.getField<Any>(main, "serial"), "connection")
        val scale = Scale(usbFrame(12, 0, 1, 5)) { shadowOf(connection).writeIncomingData(it) }.also { scale = it }
        // The frame with weight 12, sign 0, 1 decimal and tare 5 is expected to show 11.5; weight
        // 3 with sign 1 is expected to show -2.5.
        idleUntil { weighField() == "11.5" }
        assertEquals("11.5", weighField())
        scale.frame = usbFrame(3, 1, 1, 5)
        idleUntil { weighField() == "-2.5" }
        assertEquals("-2.5", weighField())

        scale.interrupt()
        // Detaching the device is expected to drop the serial link and empty the screen's USB data
        // cache.
        main.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usb))
        idleUntil { ReflectionHelpers.getField<Any>(main, "serial") == null }
        assertEquals(null, ReflectionHelpers.getField<Any>(main, "serial"))
        assertEquals(null, main.usbDataCache.get())
    }
}


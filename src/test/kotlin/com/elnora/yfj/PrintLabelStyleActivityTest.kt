package com.elnora.yfj

import android.support.v7.widget.RecyclerView
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbInterface
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.elnora.yfj.StubApi.idleUntil
import com.elnora.yfj.StubApi.shown
import com.elnora.yfj.dialog.InputContentDialogFragment
import com.elnora.yfj.dialog.NewConfirmDialogFragment
import com.elnora.yfj.dialog.SelectLabelSizeDialog
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.view.LabelView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrintLabelStyleActivityTest {

    /**
     * JUnit builds a new instance for every test method, so every test gets its own server, with
     * the seed data unchanged. startApp also destroys the services bound for the previous test.
     */
    private val server = StubApi.startApp()

    @After
    fun stop() {
        server.stop()
        // PrintBluetoothUtils.instance outlives the test, so both links are cleared. Otherwise a
        // later test would find a printer already connected and send its job to this test's shadow
        // socket or USB connection.
        PrintBluetoothUtils.instance.usbDeviceConnection = null
        PrintBluetoothUtils.instance.bluetoothSocket = null
    }

    private fun open(): PrintLabelStyleActivity {
        // setup() returns before the screen's background loading posts back to the main looper.
        // The wait ends once itemDragAdapter is set, the point these tests treat as loaded.
        val screen = Robolectric.buildActivity(PrintLabelStyleActivity::class.java).setup().get()
        idleUntil { screen.itemDragAdapter != null }
        return screen
    }

    private fun item(list: RecyclerView, position: Int): View {
        // Robolectric does not lay out a RecyclerView by itself. A measure with 0 (an unspecified
        // spec) and a 600 by 6000 layout bind enough rows for position 15 to have a view holder.
        // The !! fails the test when that position was not bound.
        list.measure(0, 0)
        list.layout(0, 0, 600, 6000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun row(screen: PrintLabelStyleActivity, position: Int) = item(screen.findViewById(R.id.recyclerView), position)

    private fun preview(screen: PrintLabelStyleActivity) = screen.findViewById<LabelView>(R.id.labelView).strings

    @Test
    fun styleItemsAndOrderFollowThePreviewAndAreSaved() {
        StubApi.login()
        val screen = open()
        // These four lines are the preview built from the seed data before anything is changed.
        assertEquals(listOf("客户：青禾菜行", "商品：大白菜", "下单：100斤", "实配：104.2斤"), preview(screen))
        screen.findViewById<RadioGroup>(R.id.textSizeLayout).check(R.id.largeTextView)
        screen.findViewById<View>(R.id.boldButton2).performClick()
        screen.findViewById<View>(R.id.largeSpaceView).performClick()
        screen.findViewById<View>(R.id.labelSizeLayout).performClick()
        // Row 2 of the size dialog's list is the 50mm * 40mm size, as the next assertion shows.
        item(screen.shown<SelectLabelSizeDialog>().view!!.findViewById(R.id.recyclerView), 2).performClick()
        StubApi.idle()
        assertEquals("50mm * 40mm", screen.findViewById<TextView>(R.id.sizeTextView).text.toString())

        // Row 15 is first checked. A tap on its name then opens the input dialog, whose text "当日鲜"
        // becomes that item's content.
        row(screen, 15).findViewById<View>(R.id.checkedTextView).performClick()
        row(screen, 15).findViewById<View>(R.id.nameTextView).performClick()
        val input = screen.shown<InputContentDialogFragment>()
        input.view!!.findViewById<EditText>(R.id.msgTextView).setText("当日鲜")
        input.view!!.findViewById<View>(R.id.okButton).performClick()
        StubApi.idle()
        // Unchecking row 3 drops the line "实配：104.2斤" from the preview, as the assertion below
        // shows.
        row(screen, 3).findViewById<View>(R.id.checkedTextView).performClick()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // This call only lays out the list, so that the view holders for positions 0 and 1 exist
        // before they are looked up.
        row(screen, 0)
        val first = list.findViewHolderForAdapterPosition(0)!!
        val second = list.findViewHolderForAdapterPosition(1)!!
        // The adapter's drag callbacks are called in the order a real drag would make them: start,
        // move onto the first row, end. This moves the second line ("商品") above "客户".
        screen.itemDragAdapter!!.onItemDragStart(second)
        screen.itemDragAdapter!!.onItemDragMoving(second, first)
        screen.itemDragAdapter!!.onItemDragEnd(second)
        assertEquals(listOf("商品：大白菜", "客户：青禾菜行", "下单：100斤", "当日鲜"), preview(screen))

        screen.findViewById<View>(R.id.save).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
        val style = server.data.get("labelStyle")
        // After the large text, large spacing and 50mm * 40mm choices, labelRule, textSize and
        // lineSpace are all stored as 2.
        assertEquals(listOf(2, 2, 2), listOf("labelRule", "textSize", "lineSpace").map { style.path(it).asInt() })
        assertTrue(style.path("isBold").asBoolean())
        assertEquals("productName", server.data.get("labelItems")[0].path("itemKey").asText())

        // The screen is opened again against the same server, so the size and order it shows come
        // from what was just saved.
        val again = open()
        assertEquals("50mm * 40mm", again.findViewById<TextView>(R.id.sizeTextView).text.toString())
        assertEquals(listOf("商品：大白菜", "客户：青禾菜行", "下单：100斤", "当日鲜"), preview(again))
    }

    @Test
    fun theLargestTextSizeIsPreviewedSavedAndReloaded() {
        StubApi.login()
        val screen = open()
        screen.findViewById<RadioGroup>(R.id.textSizeLayout).check(R.id.maxLargeTextView)
        assertEquals(Contants.FONT_XXL, screen.findViewById<LabelView>(R.id.labelView).textSize)
        screen.findViewById<View>(R.id.save).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
        assertEquals(Contants.FONT_XXL, server.data.get("labelStyle").path("textSize").asInt())
        // The reloaded style must select the largest text-size button again, which round-trips
        // FONT_XXL.
        assertEquals(R.id.maxLargeTextView, open().findViewById<RadioGroup>(R.id.textSizeLayout).checkedRadioButtonId)
    }

    @Test
    fun itsDialogsOutlastATripToTheBackground() {
        StubApi.login()
        val controller = Robolectric.buildActivity(PrintLabelStyleActivity::class.java).setup()
        val screen = controller.get()
        idleUntil { screen.itemDragAdapter != null }
        screen.findViewById<View>(R.id.labelSizeLayout).performClick()
        // Three dialogs end up open at once: the label size choice, the input for row 15, and the
        // confirm that back raises because the text size has changed.
        row(screen, 15).findViewById<View>(R.id.nameTextView).performClick()
        screen.findViewById<RadioGroup>(R.id.textSizeLayout).check(R.id.largeTextView)
        screen.onBackPressed()
        screen.shown<SelectLabelSizeDialog>()
        screen.shown<InputContentDialogFragment>()
        screen.shown<NewConfirmDialogFragment>()
        val state = Bundle()
        controller.pause().stop().saveInstanceState(state)
        // As the system does with a screen in the background.
        Parcel.obtain().writeBundle(state)
        controller.restart().resume()

        // The dialogs are looked up again after the restart. Picking row 3 must still reach the
        // screen, giving 50mm * 70mm.
        item(screen.shown<SelectLabelSizeDialog>().view!!.findViewById(R.id.recyclerView), 3).performClick()
        StubApi.idle()
        assertEquals("50mm * 70mm", screen.findViewById<TextView>(R.id.sizeTextView).text.toString())
        screen.shown<NewConfirmDialogFragment>().view!!.findViewById<View>(R.id.cancelButton).performClick()
        assertTrue(idleUntil { screen.isFinishing })
    }

    @Test
    fun anEmptyLabelIsRefusedAndLeavingWithChangesAsks() {
        StubApi.login()
        val screen = open()
        // Unchecking rows 0 to 3 removes all four seeded lines, leaving the label empty.
        for (position in 0..3) row(screen, position).findViewById<View>(R.id.checkedTextView).performClick()
        screen.findViewById<View>(R.id.save).performClick()
        // Save is refused at once with a toast, with no server call to wait for.
        assertEquals("标签内容不能为空", ShadowToast.getTextOfLatestToast())
        screen.onBackPressed()
        val ask = screen.shown<NewConfirmDialogFragment>()
        assertEquals("打印内容已变更，是否需要保存？", ask.view!!.findViewById<TextView>(R.id.msgTextView).text.toString())
        ask.view!!.findViewById<View>(R.id.cancelButton).performClick()
        assertTrue(idleUntil { screen.isFinishing })
    }

    @Test
    fun aTestLabelNeedsAPrinterThenGoesByBluetoothOrUsb() {
        StubApi.login()
        val screen = open()
        screen.findViewById<View>(R.id.printButton).performClick()
        // With no saved printer address, printing stops at this toast.
        assertEquals("请到打印设置界面选择打印机", ShadowToast.getTextOfLatestToast())

        // A saved device address is enough for the screen to print over the Bluetooth socket. The
        // socket ends up on the PrintBluetoothUtils singleton, where shadowOf reads its output.
        SPUtils.put(screen, Contants.PRINT_CONNECTED_DEVICE_ADDRESS, "00:11:22:33:44:55")
        screen.findViewById<View>(R.id.printButton).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "打印成功" }
        // The job is read until the closing SOUND command arrives, so the whole label has been
        // received.
        val job = Printer(shadowOf(PrintBluetoothUtils.instance.bluetoothSocket).outputStreamSink).await("SOUND 2,100\r\n")
        // The label size was never changed in this test, so the job opens with 40 mm by 30 mm.
        assertTrue(job.startsWith("SIZE 40 mm,30 mm"))
        assertTrue(job, job.contains("\"客户：青禾菜行\"") && job.endsWith("PRINT 1,1\r\nSOUND 2,100\r\n"))

        val usb = Shadow.newInstanceOf(UsbDeviceConnection::class.java)
        usb.claimInterface(Shadow.newInstanceOf(UsbInterface::class.java), true)
        // Once the singleton holds a claimed USB connection, the next job is read from that
        // connection's outgoing data instead of the socket.
        PrintBluetoothUtils.instance.usbDeviceConnection = usb
        val start = System.currentTimeMillis()
        screen.findViewById<View>(R.id.printButton).performClick()
        // The click must return within a second. The job's pauses between commands must not block
        // the main thread.
        assertTrue("the pause after each command holds the screen", System.currentTimeMillis() - start < 1000)
        assertTrue(Printer(shadowOf(usb).outgoingDataStream).await("PRINT 1,1").contains("\"商品：大白菜\""))
    }
}

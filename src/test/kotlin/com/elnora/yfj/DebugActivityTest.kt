package com.elnora.yfj

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.elnora.yfj.StubApi.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    private val server = StubApi.startApp()

    @After
    fun stop() = server.stop()

    @Test
    fun theDebugScreenOpensAScreenBindsTheScaleServiceAndLogsIn() {
        val debug = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        debug.findViewById<View>(R.id.printLabelStyleButton).performClick()
        assertEquals(PrintLabelStyleActivity::class.java.name, shadowOf(debug).nextStartedActivity.component!!.className)

        debug.findViewById<View>(R.id.bindWeighServiceButton).performClick()
        idleUntil { debug.weighServiceBinder != null }
        assertNotNull(debug.weighServiceBinder)

        val log = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(log, true))
        try {
            debug.findViewById<View>(R.id.rxExecute).performClick()
            idleUntil { log.toString().contains("POST /oauth/login") }
        } finally {
            System.setOut(out)
        }
        assertTrue(log.toString().contains("POST /oauth/login"))
    }

    @Test
    fun unbindingWhatIsNotBoundAndALoadingDialogOutlivingTheScreenDoNotCrash() {
        val controller = Robolectric.buildActivity(DebugActivity::class.java).setup()
        val debug = controller.get()
        val app = shadowOf(debug.application)
        debug.findViewById<View>(R.id.bindWeighServiceButton).performClick()
        debug.findViewById<View>(R.id.unbindWeighServiceButton).performClick()
        // The platform refuses to unbind a connection that is not bound.
        app.setUnbindServiceShouldThrowIllegalArgument(true)
        debug.findViewById<View>(R.id.unbindWeighServiceButton).performClick()
        debug.findViewById<View>(R.id.unbindServiceButton).performClick()
        app.setUnbindServiceShouldThrowIllegalArgument(false)

        debug.findViewById<View>(R.id.showLoadingDialogButton).performClick()
        controller.pause().stop().destroy()
        val inBackground = Robolectric.buildActivity(DebugActivity::class.java).setup()
        inBackground.get().findViewById<View>(R.id.showLoadingDialogButton).performClick()
        inBackground.pause().stop().saveInstanceState(Bundle())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        inBackground.destroy()
    }

    @Test
    fun theUsbTestPrintReachesAPrinterWhosePermissionIsHeld() {
        val out = UsbEndpoint(UsbConstants.USB_DIR_OUT or 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)
        val printer = DeviceLists.usbDevice(26728, 1280, out)
        val debug = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        shadowOf(debug.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(printer, true)
        debug.findViewById<View>(R.id.usbSerialDeviceButton).performClick()
        val start = System.currentTimeMillis()
        debug.findViewById<View>(R.id.stringToByteButton).performClick()
        assertTrue("the pause between chunks holds the screen", System.currentTimeMillis() - start < 1000)
        assertTrue(Printer(shadowOf(debug.usbDeviceConnection).outgoingDataStream).await("PRINT").contains("测试打印"))
    }
}

/*
 * Checks the scale's text formats: the Bluetooth parser fed one character at a time, the USB text
 * reader that takes the last complete frame, and the retry rule for failing connections.
 */
package com.elnora.yfj.btssplib

import com.elnora.yfj.btssplib.parser.WeighDataParser
import com.elnora.yfj.util.WeighUtils
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.IOException

class WeighFramesTest {

    /**
     * Feeds each character's code to parse and keeps the non-null results, so one list holds every
     * frame that closed in the text.
     */
    private fun WeighDataParser.read(text: String) = text.mapNotNull { parse(it.code) }

    @Test
    fun theBluetoothParserReadsEachClosedFrameReversed() {
        val parser = WeighDataParser()
        // The digits between '=' signs read backwards: "05.21" gives "12.50", that is 12.5, and a
        // negative reading such as "=05.21-=" is expected as 0.0.
        assertEquals(listOf(12.5), parser.read("05.21=05.21="))
        assertEquals(listOf(12.5, 100.0), parser.read("=05.21=00.0010="))
        assertEquals(listOf(0.0), parser.read("=05.21-="))
        assertEquals(emptyList<Double>(), parser.read("=ab=="))
        assertEquals(listOf(3.5), parser.read("=5.3="))
    }

    @Test
    fun aFrameSplitAcrossReadsClosesLaterAndAReadErrorDropsItsStart() {
        val parser = WeighDataParser()
        assertEquals(emptyList<Double>(), parser.read("=05."))
        assertEquals(listOf(12.5), parser.read("21="))
        assertEquals(emptyList<Double>(), parser.read("05"))
        parser.clearCache()
        // After clearCache the "05" read before is gone, so ".21=" reads back as "12." and gives
        // 12.0.
        assertEquals(listOf(12.0), parser.read(".21="))
    }

    @Test
    fun usbTextGivesItsLastCompleteFrame() {
        assertEquals(11.4, WeighUtils.getWeighData("=05.21=04.11=")!!, 0.0)
        // Text before the first '=' and an unclosed tail are both ignored, so "04.11" reversed,
        // 11.4, is still the answer.
        assertEquals(11.4, WeighUtils.getWeighData("1=05.21=04.11=05.")!!, 0.0)
        assertEquals(0.0, WeighUtils.getWeighData("=05.21-=")!!, 0.0)
        assertNull(WeighUtils.getWeighData("=..="))
        assertNull(WeighUtils.getWeighData("05.21"))
    }

    @Test
    fun aConnectionIsTriedThreeTimesThenFails() {
        var tries = 0
        Flowable.defer { tries++; Flowable.error<Int>(IOException("no scale")) }
                .retryWhen(RetryFunction(3, 0))
                .test().await().assertError(IOException::class.java)
        // RetryFunction(3, 0) lets the deferred source run three times in all before the error
        // passes through.
        assertEquals(3, tries)
    }
}

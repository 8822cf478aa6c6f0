package com.elnora.yfj

import java.io.InputStream
import java.nio.charset.Charset

/**
 * A plain stand-in label printer: it takes what the app has sent over a Robolectric Bluetooth
 * socket or USB connection, as the TSC text a printer reads.
 */
object Printer {
    fun received(input: InputStream): String {
        val bytes = ByteArray(input.available())
        input.read(bytes)
        return String(bytes, Charset.forName("GB2312"))
    }
}

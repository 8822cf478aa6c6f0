package com.elnora.yfj

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

/**
 * A plain stand-in label printer: it keeps reading what the app sends over a Robolectric
 * Bluetooth socket or USB connection, as the TSC text a printer reads.
 */
class Printer(private val input: InputStream) : Thread() {

    private val received = ByteArrayOutputStream()

    init {
        isDaemon = true
        start()
    }

    override fun run() {
        val buffer = ByteArray(1024)
        while (true) {
            try {
                val n = input.read(buffer)
                if (n > 0) synchronized(received) { received.write(buffer, 0, n) }
            } catch (e: IOException) {
                sleep(50)
            }
        }
    }

    /** What the printer has read once it holds count copies of part, while the app runs on. */
    fun await(part: String, count: Int = 1): String {
        var text = ""
        StubApi.idleUntil {
            text = synchronized(received) { String(received.toByteArray(), Charset.forName("GB2312")) }
            text.split(part).size - 1 >= count
        }
        return text
    }
}

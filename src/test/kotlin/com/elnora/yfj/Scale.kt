package com.elnora.yfj

/**
 * A plain stand-in scale: until interrupted it keeps sending its current frame, as a scale sends
 * its reading over and over, through send (a Bluetooth socket or a USB connection).
 */
class Scale(@Volatile var frame: ByteArray, private val send: (ByteArray) -> Unit) : Thread() {

    init {
        isDaemon = true
        start()
    }

    override fun run() {
        try {
            while (!isInterrupted) {
                send(frame)
                sleep(200)
            }
        } catch (e: Exception) {
        }
    }
}

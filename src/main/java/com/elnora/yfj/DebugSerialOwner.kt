package com.elnora.yfj

/**
 * The screen whose serial device's readings DebugUsbReadCallback shows.
 */
interface DebugSerialOwner {
    val activity: DebugActivity
}

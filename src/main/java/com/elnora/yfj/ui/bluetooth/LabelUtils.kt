package com.elnora.yfj.ui.bluetooth

import com.gprinter.command.EscCommand
import java.util.Vector

/**
 * Helpers of the label printing path in BluetoothUtils.
 */
object LabelUtils {

    object ENABLE {
        val ON = EscCommand.ENABLE.ON
    }

    /** The command bytes as the array the printer socket is written with. */
    fun ByteTo_byte(vector: Vector<Byte>): ByteArray = vector.toByteArray()
}

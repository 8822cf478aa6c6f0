/*
 * Turns raw USB serial chunks into a weighing reading. Each chunk is appended to a list supplied
 * by the creator. Once the list holds more than 10 chunks, all of them are decoded, joined in
 * arrival order and parsed by WeighUtils. The result is stored on the owner's activity and, when
 * not null, shown in its text view. The list is then emptied for the next batch.
 */
package com.elnora.yfj

import android.widget.TextView

import com.felhr.usbserial.UsbSerialInterface
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.WeighUtils

import java.util.LinkedList

class DebugUsbReadCallback(private val bytesLinked : LinkedList<ByteArray>,
                           private val owner : DebugSerialOwner): UsbSerialInterface.UsbReadCallback {

    override fun onReceivedData(data: ByteArray?) {
        // A null chunk makes the !! throw a NullPointerException here, before anything is added.
        bytesLinked.add(data!!)
        val size = bytesLinked.size
        LoggerUtils.debug(owner.activity, "size=$size")
        // With a threshold of 10, chunks one to ten are only logged, and the eleventh triggers
        // parsing of all eleven.
        if (size > 10) {
            //逐条去取
            val buf = StringBuffer()
            for (position in 0 until size) {
                val byteArray = bytesLinked[position]
                val dataString = WeighUtils.getStringFromByteArray(byteArray)
                buf.append(dataString)
            }
            val dataString = buf.toString()
            LoggerUtils.debug(owner.activity, "thread.Name=${Thread.currentThread().name}")
            LoggerUtils.debug(owner.activity, "dataString=${dataString}")
            val weighData = WeighUtils.getWeighData(dataString)
            // Stored even when parsing gives null, so a batch that fails to parse clears the
            // activity's previous value.
            owner.activity.weighData = weighData
            LoggerUtils.debug(owner.activity, "weighData=${owner.activity.weighData}")
            if (weighData != null) {
                // The view can only be touched on the UI thread. The text is this reading, taken
                // when the runnable is posted, so a later batch cannot change it.
                owner.activity.runOnUiThread {
                    owner.activity.findViewById<TextView>(R.id.dataTextView).text = "${weighData}"
                }
            }
            // Cleared after every parse attempt, whether or not it succeeded, so the next batch
            // starts from an empty list.
            bytesLinked.clear()
        }
    }

}

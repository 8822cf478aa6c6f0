/*
 * Buffers raw USB serial chunks in the shared list. Once more than ten are held, it decodes and
 * joins them, parses a weight from the text and caches that weight on the activity.
 */
package com.elnora.yfj.ui.sortingmain

import com.felhr.usbserial.UsbSerialInterface
import com.elnora.yfj.util.LoggerUtils
import com.elnora.yfj.util.WeighUtils
import java.util.LinkedList

internal class UsbDataCallback(private val bytesLinked: LinkedList<ByteArray>, private val activity: SortingCommodityMainActivity) : UsbSerialInterface.UsbReadCallback {
    override fun onReceivedData(it: ByteArray) {
        bytesLinked.add(it)
        val size = bytesLinked.size
        // Chunks one to ten only accumulate; the 11th triggers a parse covering all 11.
        if (size > 10) {
            val sb = StringBuffer()
            for (i in 0 until size) {
                val tempBytes = bytesLinked[i]
                val splitData: String? = WeighUtils.getStringFromByteArray(tempBytes)
                sb.append(splitData)
            }
            val lastData = sb.toString()
            val usbWeighData: Double? = WeighUtils.getWeighData(lastData)//解析数据
            LoggerUtils.debug(activity, "usbWeighData=$usbWeighData")
            if (usbWeighData != null) {
                // Stores the reading for DATA_CACHE_EXPIRE ms; a failed parse keeps the old value.
                activity.usbDataCache.set(usbWeighData, SortingCommodityMainActivity.DATA_CACHE_EXPIRE)
            }
            // Cleared whether or not parsing succeeded, so each parse sees only chunks received
            // since the last one.
            bytesLinked.clear()
        }
    }
}

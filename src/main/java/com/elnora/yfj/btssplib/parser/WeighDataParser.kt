/*
 * Turns a stream of received byte values into weight readings, with SEPARATOR marking the boundary
 * between readings. Bytes before the first separator are dropped, because the cache is null until
 * then. After that, each separator converts the bytes collected since the previous separator into
 * a number and starts a fresh cache.
 */
package com.elnora.yfj.btssplib.parser

import com.elnora.yfj.btssplib.IDataParser

import java.nio.ByteBuffer

/**
 *
 * 称重数据解析类
 */
class WeighDataParser : IDataParser<Double> {

    companion object {
        const val SEPARATOR = 0x3d//分隔符
    }

    // 收到第一个分隔符之前为 null，此前的数据不缓存
    private var byteCache: ArrayList<Int>? = null

    /**
     * 清除缓存
     */
    override fun clearCache() {
        byteCache?.clear()
    }


    override fun parse(byte: Int): Double? {
        val cache = byteCache
        if (byte == SEPARATOR) {
            if (cache != null) {
                val buffer = ByteBuffer.allocate(cache.size).let {
                    cache.forEach { n ->
                        it.put(n.toByte())
                    }
                    it.array()
                }
                try {
                    // The ASCII text is trimmed and read backwards, so bytes "5.21" give 12.5; a
                    // negative reading becomes 0.0, and text that is empty or not a number returns
                    // null after the stack trace is printed.
                    return String(buffer, charset("US-ASCII")).trim().reversed().toDouble().coerceAtLeast(0.0)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The cache restarts empty whether the conversion succeeded or failed, so one
                    // bad reading does not spoil the next.
                    byteCache = ArrayList()
                }
            } else {
                byteCache = ArrayList()
            }
        } else {
            cache?.add(byte)
        }
        return null
    }
}

/*
 * Mapper that logs the time and thread, then always throws, so a timer mapped through it fails
 * instead of emitting; no Void? result is ever returned.
 */
package com.elnora.yfj

import io.reactivex.functions.Function
import java.util.Date

internal object TimerMapper : Function<Long, Void?> {
    @Throws(Exception::class)
    override fun apply(it: Long): Void? {
        println("map")
        println("当前时间：" + Date())
        println("线程1=" + Thread.currentThread())
        throw RuntimeException("fuck you!")
    }
}

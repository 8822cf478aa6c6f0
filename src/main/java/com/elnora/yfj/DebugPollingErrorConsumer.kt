/*
 * Error handler for the polling stream; it prints a marker, the full stack trace and the current
 * thread.
 */
package com.elnora.yfj

import io.reactivex.functions.Consumer

/**
 * 调用失败
 */
object DebugPollingErrorConsumer : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        println("=============onError===============")
        error.printStackTrace()
        println(Thread.currentThread())
    }

}

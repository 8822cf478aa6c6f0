/*
 * Error handler for the Rx click stream; it prints the error's string form and the current thread,
 * without a stack trace.
 */
package com.elnora.yfj

import io.reactivex.functions.Consumer

/**
 * 错误回调函数
 */
object DebugRxErrorConsumer : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        println("onError=${error}")
        println("当前线程：${Thread.currentThread()}")
    }

}

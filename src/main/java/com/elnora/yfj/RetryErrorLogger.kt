/*
 * Error callback for the retry stream; prints the error and the thread it arrives on.
 */
package com.elnora.yfj

import io.reactivex.functions.Consumer

internal object RetryErrorLogger : Consumer<Throwable?> {
    override fun accept(it: Throwable?) {
        println("onError=$it")
        println("当前线程：" + Thread.currentThread())
    }
}

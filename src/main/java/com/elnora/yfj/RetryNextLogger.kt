/*
 * Item callback for the retry stream; prints the value and the current thread.
 */
package com.elnora.yfj

import io.reactivex.functions.Consumer

internal object RetryNextLogger : Consumer<Int?> {
    override fun accept(it: Int?) {
        println("onNext=$it")
        println("当前线程：" + Thread.currentThread())
    }
}

/*
 * Prints each received Int and the thread it arrives on.
 */
package com.elnora.yfj

import io.reactivex.functions.Consumer

object ProbeNextLogger : Consumer<Int> {
    override fun accept(it: Int) {
        println("onNext=$it")
        println("当前线程：" + Thread.currentThread())
    }
}

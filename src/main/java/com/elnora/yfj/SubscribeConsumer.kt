/*
 * RxJava consumer that logs its thread and each Int, then sleeps three seconds.
 */
package com.elnora.yfj

import io.reactivex.functions.Consumer

object SubscribeConsumer : Consumer<Int> {
    override fun accept(t: Int?) {
        println("subscribeThread=${Thread.currentThread()}")
        println("data=${t}")
        // The sleep blocks whichever thread delivered the item.
        Thread.sleep(3_000)
    }
}

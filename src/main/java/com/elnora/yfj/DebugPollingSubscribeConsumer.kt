/*
 * Subscription handler for the polling stream: prints a marker and the current thread when the
 * Disposable arrives, and does not keep the Disposable.
 */
package com.elnora.yfj

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 订阅事件
 */
object DebugPollingSubscribeConsumer : Consumer<Disposable> {

    override fun accept(disposable: Disposable?) {
        println("=============onSubscribe===============")
        println(Thread.currentThread())
    }

}

/*
 * Subscription handler for the sync stream: prints a marker and the current thread when the
 * Disposable arrives, and does not store it.
 */
package com.elnora.yfj

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 订阅事件
 */
object DebugSyncSubscribeConsumer : Consumer<Disposable> {

    override fun accept(disposable: Disposable?) {
        println("=============onSubscribe===============")
        println(Thread.currentThread())
    }

}

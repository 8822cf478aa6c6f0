/*
 * Subscription callback for a connection stream; prints a marker and never touches the Disposable.
 */
package com.elnora.yfj

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object ConnectSubscribeLogger : Consumer<Disposable> {
    override fun accept(it: Disposable?) {
        println("onSubscribe")
    }
}

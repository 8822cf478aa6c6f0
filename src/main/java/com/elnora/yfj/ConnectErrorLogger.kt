/*
 * Error callback for a connection stream: prints the stack trace, then a marker line.
 */
package com.elnora.yfj

import io.reactivex.functions.Consumer

internal object ConnectErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        println("onError")
    }
}

/*
 * Item callback for a Unit-typed connection stream that ignores the value and prints a marker.
 */
package com.elnora.yfj

import io.reactivex.functions.Consumer

internal object ConnectNextLogger : Consumer<Unit> {
    override fun accept(result: Unit?) {
        println("onNext")
    }
}

/*
 * Completion callback for a connection stream; it only prints a marker line.
 */
package com.elnora.yfj

import io.reactivex.functions.Action

internal object ConnectCompleteLogger : Action {
    override fun run() {
        println("onComplete")
    }
}

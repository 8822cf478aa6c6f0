/*
 * Prints a fixed message to standard output when the print stream completes.
 */
package com.elnora.yfj

import io.reactivex.functions.Action

object PrintDoneAction : Action {
    override fun run() {
        println("打印完成");
    }
}

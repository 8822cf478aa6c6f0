/*
 * An Action that only prints onComplete to standard output when run.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Action

object OnConfirmCompleteAction : Action {
    override fun run() {
        println("onComplete")
    }
}

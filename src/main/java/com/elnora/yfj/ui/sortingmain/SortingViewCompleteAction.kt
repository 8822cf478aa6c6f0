/*
 * An Action that, when run, just prints onComplete to standard output.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Action

object SortingViewCompleteAction : Action {
    override fun run() {
        println("onComplete")
    }
}

/*
 * Prints the stack trace of any error from the sorting-warning stream.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Consumer

internal object SortingWarningErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}

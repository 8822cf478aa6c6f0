/*
 * Handles customer-type query errors only by printing the throwable's stack trace.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Consumer

internal object CustomerTypeErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}

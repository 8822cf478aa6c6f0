package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Consumer

/**
 * Errors from the unlock request are ignored here: no logging, no retry.
 */
object UnlockGoodsErrorConsumer : Consumer<Throwable> {
    override fun accept(onError: Throwable) {

    }
}

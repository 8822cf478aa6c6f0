package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Consumer

/**
 * Empty, so unlock errors are ignored without crashing.
 * Errors from the unlock request are ignored here: no logging, no retry.
 */
object UnlockGoodsErrorConsumer:Consumer<Throwable>{
    override fun accept(onError: Throwable) {
    }
}

package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Consumer

/**
 * Empty, so unlock errors are ignored without crashing.
 */
object UnlockGoodsErrorConsumer:Consumer<Throwable>{
    override fun accept(onError: Throwable) {
    }
}

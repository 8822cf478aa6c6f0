/*
 * Accepts any throwable and does nothing with it, so errors are dropped.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Consumer

object SaveStockOutErrorConsumer: Consumer<Throwable> {
    override fun accept(onError: Throwable) {
    }
}

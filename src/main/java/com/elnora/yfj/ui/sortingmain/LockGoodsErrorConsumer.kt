/*
 * No-op error handler; any lock error passed to accept is ignored.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Consumer

internal object LockGoodsErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {

    }

}

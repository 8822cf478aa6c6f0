package com.elnora.yfj.ui.sortingmain

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * No-op subscription callback; the Disposable is not kept, so it cannot be disposed through this
 * consumer.
 */
object GuidePageDisposableConsumer : Consumer<Disposable> {
    /**
     * Consume the given value.
     *
     * @param it the value
     */
    override fun accept(it: Disposable) {
    }
}

/*
 * Receives the save-guide-state subscription's Disposable on subscribe and does nothing with it.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object SaveGuideStateDisposableConsumer : Consumer<Disposable> {
    override fun accept(it: Disposable) {

    }
}

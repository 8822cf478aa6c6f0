/*
 * Ignores the Disposable handed over on subscription; accept does nothing.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object SaveAndPrintDisposableConsumer : Consumer<Disposable> {
    override fun accept(t: Disposable?) {

    }

}

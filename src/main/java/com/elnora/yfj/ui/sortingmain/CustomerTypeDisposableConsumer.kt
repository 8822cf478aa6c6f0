/*
 * Ignores the Disposable handed over when the customer-type query subscription starts.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object CustomerTypeDisposableConsumer : Consumer<Disposable> {
    override fun accept(it: Disposable) {

    }
}

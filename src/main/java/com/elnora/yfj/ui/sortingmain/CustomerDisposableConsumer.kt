/*
 * Receives the subscription's Disposable when subscribing and ignores it.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object CustomerDisposableConsumer : Consumer<Disposable> {
    override fun accept(it: Disposable?) {

    }
}

/*
 * Consumer for the print subscription's Disposable that ignores it and keeps no reference.
 */
package com.elnora.yfj.dialog

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

// 忽略订阅
internal object PrintIgnoreDisposable : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
    }
}

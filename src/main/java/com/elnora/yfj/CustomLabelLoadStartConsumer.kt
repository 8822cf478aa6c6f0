/*
 * Logs a fixed message to standard output when a subscription to the label-list load begins; the
 * Disposable it receives is not kept.
 */
package com.elnora.yfj

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

object CustomLabelLoadStartConsumer : Consumer<Disposable> {
    override fun accept(d: Disposable) {
        System.out.println("开始加载标签列表")
    }
}

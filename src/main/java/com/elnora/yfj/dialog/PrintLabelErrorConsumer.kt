/*
 * Error Consumer for label printing, where errors are logged with printStackTrace and not
 * rethrown.
 */
package com.elnora.yfj.dialog

import io.reactivex.functions.Consumer

// 输出异常堆栈
internal object PrintLabelErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}

/*
 * On error, prints the stack trace first and then a save-guide-state failure line.
 */
package com.elnora.yfj.ui.sortingmain

import io.reactivex.functions.Consumer

internal object SaveGuideStateErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        println("保存引导状态失败:")
    }
}

/*
 * Logs a fixed message to standard output when the label-list load completes and does nothing
 * else.
 */
package com.elnora.yfj

import io.reactivex.functions.Action

object CustomLabelLoadDoneAction : Action {
    override fun run() {
        System.out.println("加载标签列表完成")
    }
}

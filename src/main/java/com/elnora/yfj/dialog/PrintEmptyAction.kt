/*
 * RxJava Action with an empty body, for streams whose completion needs no handling.
 */
package com.elnora.yfj.dialog

import io.reactivex.functions.Action

// 回调不做处理
internal object PrintEmptyAction : Action {
    override fun run() {
    }
}

/*
 * Completion handler for the Rx click stream; it prints a marker and the current thread.
 */
package com.elnora.yfj

import io.reactivex.functions.Action

/**
 * 任务完成回调函数
 */
object DebugRxCompleteAction : Action {

    override fun run() {
        println("onComplete")
        println("当前线程：${Thread.currentThread()}")
    }

}

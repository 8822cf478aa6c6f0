/*
 * Completion handler for the sync stream; it prints a marker and the thread it runs on.
 */
package com.elnora.yfj

import io.reactivex.functions.Action

/**
 * 调用全部完成触发
 */
object DebugSyncCompleteAction : Action {

    override fun run() {
        println("=============onComplete===============")
        println(Thread.currentThread())
    }

}

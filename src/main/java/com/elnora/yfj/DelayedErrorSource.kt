/*
 * Test source that blocks its subscribing thread for 3 seconds, then signals a RuntimeException
 * without emitting any item.
 */
package com.elnora.yfj

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.util.Date

internal object DelayedErrorSource : FlowableOnSubscribe<Int> {
    override fun subscribe(emitter: FlowableEmitter<Int>) {
        println("正在运行...")
        println("当前时间：" + Date())
        println("当前线程：" + Thread.currentThread())
        Thread.sleep(3000)
        emitter.onError(RuntimeException("fuck you!"))
    }
}

/*
 * Sleeps 3 seconds on the subscribing thread, then emits 1; an exception during the sleep becomes
 * onError.
 */
package com.elnora.yfj

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.util.Date

internal object ProbeFlowableSource : FlowableOnSubscribe<Int> {
    override fun subscribe(emitter: FlowableEmitter<Int>) {
        try {
            println("正在运行...")
            println("当前时间：" + Date())
            println("当前线程：" + Thread.currentThread())
            Thread.sleep(3000)
            emitter.onNext(1)
        } catch (e: Exception) {
            emitter.onError(e)
        } finally {
            // The emitter honours only the first terminal event, so this completion takes effect
            // only when no error was sent.
            emitter.onComplete()
        }
    }
}

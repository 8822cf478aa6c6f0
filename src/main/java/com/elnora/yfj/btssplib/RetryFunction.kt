/*
 * Handler for retryWhen that delays each resubscription by delaySeconds and re-emits the error
 * once the counter reaches retryCount.
 */
package com.elnora.yfj.btssplib

import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class RetryFunction(private val retryCount: Int = 3, private val delaySeconds: Long = 5) : Function<Flowable<Throwable>, Publisher<*>> {
    companion object {
        val TAG = "RetryFunction"
    }
    override fun apply(throwableFlowable: Flowable<Throwable>): Publisher<*>? {
        // The counter is created on each apply call, so each retryWhen subscription counts from
        // zero.
        val retryCounter = AtomicInteger()
        return throwableFlowable.takeWhile({ _ ->
            return@takeWhile retryCounter.getAndIncrement() < retryCount
        }).flatMap({
            // With the default 3, the first two errors leave the counter at 1 and 2 and each waits
            // 5 s. The third error passes takeWhile at 2 but leaves the counter at 3, so it is
            // re-emitted.
            return@flatMap if(retryCounter.get() < retryCount ) {
                Flowable.timer(delaySeconds, TimeUnit.SECONDS)
            } else {
                Flowable.error(it)
            }
        })
    }
}

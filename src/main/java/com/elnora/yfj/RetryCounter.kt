/*
 * Stop condition for retryUntil: each call takes the counter's old value and returns true only
 * when it was 3, so four calls return false, false, false, true.
 */
package com.elnora.yfj

import io.reactivex.functions.BooleanSupplier
import java.util.concurrent.atomic.AtomicInteger

class RetryCounter : BooleanSupplier {
    val counter: AtomicInteger = AtomicInteger()

    override fun getAsBoolean(): Boolean {
        println("retryUntil")
        val result = counter.andIncrement == 3
        println("result=$result")
        return result
    }
}

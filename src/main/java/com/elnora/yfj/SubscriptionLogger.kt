/*
 * doOnSubscribe hook for ConnectWeighClickListener's timer; prints the Subscription it receives.
 */
package com.elnora.yfj

import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

internal object SubscriptionLogger : Consumer<Subscription?> {
    override fun accept(it: Subscription?) {
        println("onSubscribe=$it")
    }
}

package com.elnora.yfj

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/**
 * Keeps the emitter of the flowable it starts, so that values can be pushed into it later.
 */
class FlowableEmitterSubscriber(var emitter: FlowableEmitter<Int>?) : FlowableOnSubscribe<Int> {
    override fun subscribe(emitter: FlowableEmitter<Int>) {
        this.emitter = emitter
    }
}

/*
 * Queues byte arrays and writes them in order to the connector socket's output stream on an IO
 * thread. send starts the pipeline on first use, tags each package with an increasing id and
 * returns that id. A successful write is reported on the main thread with the same id and bytes. A
 * failed write sets SEND_ERROR and calls onError. stop disposes the pipeline and clears the
 * emitter, so the next send builds a new one.
 */
package com.elnora.yfj.btssplib

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicLong

class BTSender(internal val connector: BTConnector, internal val sendListener: SendListener) {
    class SendPackage(val id: Long, val buffer: ByteArray)

    var state = State.IDLE
    var sendId = AtomicLong()

    enum class State {IDLE, SENDERING, SEND_ERROR}

    var bufferEmitter : FlowableEmitter<SendPackage>? = null

    companion object {
        const val TAG = "BTSender"
    }

    private fun start() {
        // Without subscribeOn the create block runs during subscribe, so bufferEmitter is set
        // before start returns. BUFFER keeps every queued package when writes lag behind sends.
        sendThread = Flowable.create(FlowableOnSubscribe<SendPackage> { emiter ->
            bufferEmitter = emiter
        }, BackpressureStrategy.BUFFER)
                .observeOn(Schedulers.io())
                .subscribe({sendpackage ->
                    try {
                        state = State.SENDERING
                        connector.bluetoothSocket?.outputStream?.write(sendpackage.buffer)
                        Flowable.just(sendpackage)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { packageback -> sendListener.onSuccess(packageback.id, packageback.buffer) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The exception is caught inside onNext, so the pipeline stays alive and
                        // later packages are still written.
                        state = State.SEND_ERROR
                        sendListener.onError(e)
                    }
                })
    }

    private var sendThread : Disposable? = null

    @Synchronized
    fun send(buffer: ByteArray) : Long{
        if (bufferEmitter == null) {
            start()
        }

        // The first send returns 1. stop does not reset the counter, so ids keep increasing across
        // restarts.
        val id = sendId.incrementAndGet()

        bufferEmitter?.onNext(SendPackage(id, buffer))
        return id
    }

    @Synchronized
    fun stop(){
        if (sendThread != null) {
            try {
                sendThread?.dispose()
            }catch (e: Exception){
                e.printStackTrace()
            }finally {
                bufferEmitter = null
                sendThread = null
                state = State.IDLE
            }
        }
    }
}

/*
 * Keeps a connection alive by writing a single zero byte to the connector's current socket every
 * 30 seconds on an IO thread. Each beat count is reported to the listener on the main thread.
 * start begins the loop and replaces any loop that already exists. A write failure ends the loop,
 * sets BEAT_ERROR and passes the error to the listener, and stop disposes the loop and returns the
 * state to IDLE.
 */
package com.elnora.yfj.btssplib

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BTHeart(private val connector: BTConnector, private val innerHeartListener: HeartListener) {

    companion object {
        const val TAG: String = "BTHeart"
    }

    private var heartbeatThread: Disposable? = null

    enum class State {
        IDLE, BEATING, BEAT_ERROR
    }

    var state = BTHeart.State.IDLE

    @Synchronized
    fun start() {
        when (state) {

            State.IDLE -> {
                beat()
            }
            else -> {
                // Both BEATING and BEAT_ERROR are restarted, so at most one loop handle is held at
                // a time.
                stop()
                beat()
            }
        }
    }

    private fun beat() {
        heartbeatThread = Observable.create(ObservableOnSubscribe<Int> { emitter ->
            var beatCount = 0
            try {
                // After stop disposes the loop, it ends no later than this check.
                while (!emitter.isDisposed) {
                    beatCount++

                    val sock = connector.bluetoothSocket
                    // The socket is read fresh on every beat; while it is null nothing is written,
                    // but the beat is still counted and emitted.
                    val outputStream = sock?.outputStream
                    outputStream?.write(0)
                    outputStream?.flush()

                    emitter.onNext(beatCount)
                    // Fixed gap of 30,000 ms between beats.
                    Thread.sleep(30_000)
                }
            } catch (ise: Exception) {
                ise.printStackTrace()
                // A failed write lands here, and tryOnError skips delivery once the loop has been
                // disposed.
                emitter.tryOnError(ise)
            } finally {
                emitter.onComplete()
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ listen ->
                    innerHeartListener.onBeating(listen)
                }, { err
                    ->
                    //异常
                    state = State.BEAT_ERROR
                    err.printStackTrace()
                    innerHeartListener.onError(err)
                }, {
                    //FINISH
                }, {
                    //START
                    state = State.BEATING
                    // Runs on subscribe, before the first beat, so the state is already BEATING
                    // when start returns.
                    innerHeartListener.onStart()
                })
    }

    @Synchronized
    fun stop() {
        // With no loop held, the state is left unchanged.
        if (heartbeatThread != null) {
            try {
                heartbeatThread?.dispose()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                heartbeatThread = null
                state = State.IDLE
            }
        }
    }

}

/*
 * Reads single bytes from the connector's Bluetooth socket in a loop on an IO thread and feeds
 * each one to dataParser. Every non-null parsed result goes to the listener on the Android main
 * thread. receiveData starts the loop, and calls stop first when the receiver is not IDLE so that
 * only one loop runs. State becomes RECEIVEING when the subscription starts and RECEIVE_ERROR when
 * the stream fails.
 */
package com.elnora.yfj.btssplib

import com.elnora.yfj.btssplib.parser.DefaultDataParser
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BTReceiver(private val connector: BTConnector, private val innerReadDataListener: ReceiveListener) {
    enum class State {IDLE, RECEIVEING, RECEIVE_ERROR}

    var state = State.IDLE
    /**
     * The loop reads this field for every byte, so a parser assigned while receiving is used from
     * the next byte onward.
     */
    var dataParser : IDataParser<*> = DefaultDataParser()

    companion object {
        const val TAG = "BTReceiver"
    }

    private var receiveThread : Disposable? = null

    @Synchronized
    fun receiveData() {
        when(state) {
            State.IDLE -> {
                receiveBluetoothDeviceData()
            }
            else -> {
                stop()
                receiveBluetoothDeviceData()
            }
        }
    }

    @Synchronized
    fun stop(){
        // With no live subscription this does nothing, so state is left as it is.
        if (receiveThread != null) {
            try {
                receiveThread?.dispose()
            }catch (e: Exception) {
                e.printStackTrace()
            }finally {
                receiveThread = null
                state = State.IDLE
            }
        }
    }

    private fun receiveBluetoothDeviceData() {
        receiveThread = Flowable.create(FlowableOnSubscribe<Any>{ emitter ->
            try {
                while (!emitter.isCancelled) {
                    var readData: Int? = null

                    var tryCount = 0
                    // tryCount restarts at zero for each byte. On the first three exceptions the
                    // parser cache is cleared and the loop sleeps 5 s, and the fourth exception
                    // (tryCount 4 > 3) ends the loop with an error.
                    while (!emitter.isCancelled && readData == null) {
                        try {
                            tryCount++
                            readData = connector.bluetoothSocket?.inputStream?.read()
                        } catch (e: Exception){
                            e.printStackTrace()
                            dataParser.clearCache()
                            if (tryCount > 3) {
                                throw e //超过重试次数
                            }
                            Thread.sleep(5000) //重试间隔5秒
                        }
                    }

                    // A read of -1 (end of stream) is skipped and the outer loop keeps reading.
                    if (readData != null && readData != -1) {
                        val result = dataParser.parse(readData)
                        if (result != null) {
                            emitter.onNext(result)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.tryOnError(e)//发生错误，发送错误
            } finally {
                // Once tryOnError has delivered an error, the emitter is terminated and this
                // onComplete has no effect.
                emitter.onComplete()//停止接收，报告完成状态
            }
        }, BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                innerReadDataListener?.onResult(it!!)
            }, {
                // This runs on the main thread and leaves receiveThread set, so a later
                // receiveData or stop disposes it.
                state = State.RECEIVE_ERROR
                it.printStackTrace()
                innerReadDataListener?.onError(it)

            }, {
                // nothing to do on completion
            }, {
                // A custom onSubscribe replaces the lambda subscriber's default request, so
                // without this no items would flow. It runs before any result, so onStart precedes
                // onResult.
                it.request(Long.MAX_VALUE)
                state = State.RECEIVEING
                innerReadDataListener?.onStart()
            })
    }
}

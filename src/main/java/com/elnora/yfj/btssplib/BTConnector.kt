/*
 * Opens an RFCOMM socket to one Bluetooth device on an IO thread and tracks the attempt in a
 * four-value State. connect stores the device and calls connectBluetoothDevice. That method builds
 * a Flowable which cancels discovery, creates and connects the socket, and emits it. Results are
 * observed on the main thread, where the socket is stored, the state is set and the listener is
 * told. stop disposes any pending attempt and closes the socket, so connect in any state other
 * than IDLE tears the old connection down first, while reconnect reuses the stored device.
 */
package com.elnora.yfj.btssplib

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.elnora.yfj.util.connectOrClose

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.UUID

class BTConnector(var connectListener: ConnectListener? = null
) {

    companion object {
        const val TAG = "BTConnector";
        /**
         * Fixed service record UUID used for every socket this class opens.
         */
        private val UUID_OTHER_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    /**
     * Device from the last connect call, which reconnect reuses; stop leaves it set.
     */
    var bluetoothDevice: BluetoothDevice? = null

    /**
     * Assigned on the main thread only after a successful connect, and cleared by
     * closeBluetoothSocket.
     */
    var bluetoothSocket: BluetoothSocket? = null;

    private var connectThread: Disposable? = null;

    /**
     * Last connection failure; stop does not clear it.
     */
    var exception: Throwable? = null;

    private var bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    enum class State {
        IDLE, CONNECT_ERROR, CONNECTING, CONNECTED
    }

    var state = State.IDLE

    @Synchronized
    fun connect(device: BluetoothDevice) {
        // CONNECTING, CONNECTED and CONNECT_ERROR all go through stop first, which releases the
        // pending attempt and the old socket before the new one starts.
        when (state) {
            State.IDLE -> {
                this.bluetoothDevice = device
                connectBluetoothDevice()
            }
            else -> {
                stop()
                this.bluetoothDevice = device
                connectBluetoothDevice()
            }
        }
    }

    private fun connectBluetoothDevice() {
        // This can only throw through reconnect, because connect always sets the device first.
        val connectDevice = bluetoothDevice ?: throw RuntimeException("蓝牙设备为空")
        connectThread = Flowable.create(FlowableOnSubscribe<BluetoothSocket> { emitter ->
            try {
                // Discovery is cancelled before connecting because an active scan slows RFCOMM
                // connection setup.
                bluetoothAdapter.cancelDiscovery()
                val socket = connectDevice.createRfcommSocketToServiceRecord(UUID_OTHER_DEVICE)
                // Blocks the IO thread until the link is up or an exception is thrown; the socket
                // of a failed attempt is closed before a retry builds another.
                socket.connectOrClose()
                emitter.onNext(socket)
            } catch (e: Exception) {
                e.printStackTrace()
                // tryOnError does nothing once the subscriber is cancelled, so a stop during the
                // blocking connect raises no undeliverable error.
                emitter.tryOnError(e)
            } finally {
                emitter.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
                .retryWhen(RetryFunction())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ socket ->
                    //CONNECTED
                    bluetoothSocket = socket
                    state = State.CONNECTED
                    connectListener?.onConnected()
                }, { err
                    ->
                    state = State.CONNECT_ERROR
                    exception = err;
                    connectListener?.onError(err)
                    err.printStackTrace()
                }, {
                    //FINISH
                }, { s ->
                    s.request(Long.MAX_VALUE)
                    //START
                    state = State.CONNECTING
                    // This subscription callback runs on the calling thread before the IO work
                    // starts, so the state reads CONNECTING while socket.connect() blocks.
                    connectListener?.onStart()
                })
    }

    @Synchronized
    fun stop() {
        // Disposing first means an attempt still in progress no longer hands its socket to the
        // subscriber.
        closeConnectThread()
        closeBluetoothSocket()
        state = State.IDLE
    }

    private fun closeConnectThread() {
        try {
            connectThread?.dispose()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            connectThread = null
        }
    }

    private fun closeBluetoothSocket() {
        try {
            bluetoothSocket?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            bluetoothSocket = null
            // State is reset to IDLE even when close throws.
            state = State.IDLE
        }
    }

    @Synchronized
    fun isConnected(): Boolean {
        return state == State.CONNECTED
    }


    @Synchronized
    fun isConnecting(): Boolean {
        return state == State.CONNECTING
    }

    @Synchronized
    fun reconnect() {
        // Like connect, this releases the old attempt and socket through stop first; it does
        // nothing while an attempt is already running.
        if (state != State.CONNECTING) {
            stop()
            connectBluetoothDevice()
        }
    }

}

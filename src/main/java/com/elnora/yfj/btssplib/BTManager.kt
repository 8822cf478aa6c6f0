/*
 * Ties one BTConnector to a receiver, a heartbeat and a sender that all read its socket, and wraps
 * them in synchronized methods. Inner listeners sit between these parts and the caller's
 * listeners. When an attempt starts they stop the heartbeat and reception. On a successful connect
 * they start the heartbeat, and also reception when receiveAfterConnected is set. A receive or
 * heartbeat error calls connector.reconnect. Sending and starting reception are ignored unless the
 * connector reports CONNECTED.
 */
package com.elnora.yfj.btssplib

import android.bluetooth.BluetoothDevice

class BTManager {

    companion object {
        const val TAG = "BTManager"
    }

    /**
     * Read on every successful connect; a receive error sets it to true, so reception resumes
     * after the reconnect it triggers.
     */
    var receiveAfterConnected = false;
    var connectListener: ConnectListener? = null
    var sendListener: SendListener? = null
    var receiveListener: ReceiveListener? = null

    private val innerConnectListener: ConnectListener = object : ConnectListener {
        override fun onError(throwable: Throwable) {
            connectListener?.onError(throwable)
        }

        override fun onConnected() {
            heart.start()
            if (receiveAfterConnected) {
                receiver.receiveData()
            }
            connectListener?.onConnected()
        }

        override fun onStart() {
            // Every attempt stops both, so each later onConnected starts them again from a clean
            // state.
            heart.stop()
            receiver.stop()
            connectListener?.onStart()
        }
    }

    private val innerReadDataListener: ReceiveListener = object : ReceiveListener {
        override fun onResult(data: Any) {
            receiveListener?.onResult(data)
        }

        override fun onError(throwable: Throwable) {
            // The flag is set before reconnect so that the following onConnected sees it.
            receiveAfterConnected = true
            connector.reconnect()
            receiveListener?.onError(throwable)
        }

        override fun onStart() {
            receiveListener?.onStart()
        }
    }

    private val innerHeartListener: HeartListener = object : HeartListener {

        // Beat counts and heartbeat start and stop events are not passed to any caller listener.
        override fun onBeating(count: Int) {
        }

        override fun onError(throwable: Throwable) {
            // Heartbeat errors reach no caller listener; they only trigger a reconnect, which is
            // ignored while the connector is CONNECTING.
            connector.reconnect()
        }

        override fun onStart() {
        }

        override fun onStop() {
        }

    }

    private val innerSendListener: SendListener = object : SendListener {

        override fun onError(throwable: Throwable) {
            sendListener?.onError(throwable)
        }

        override fun onSuccess(millis: Long, data: ByteArray) {
            sendListener?.onSuccess(millis, data)
        }

    }

    /**
     * The inner listeners above refer to connector, receiver and heart, which are declared here;
     * this works because those callbacks only run after construction has finished.
     */
    private val connector = BTConnector(innerConnectListener)

    private val receiver = BTReceiver(connector, innerReadDataListener);

    private val heart = BTHeart(connector, innerHeartListener);

    private val sender = BTSender(connector, innerSendListener);

    @Synchronized
    fun connect(device: BluetoothDevice) {
        connect(device, false)
    }

    @Synchronized
    fun connect(device: BluetoothDevice, readAfterConnected: Boolean) {
        // Overwrites any value left by an earlier receive error.
        this.receiveAfterConnected = readAfterConnected
        connector.connect(device)
    }

    @Synchronized
    fun startReceiveData() {
        if (connector.isConnected()) {
            receiver.receiveData()
        }
    }

    @Synchronized
    fun stop() {
        // The heartbeat, sender and receiver are stopped before the connector closes the socket
        // they use.
        heart.stop()
        sender.stop()
        receiver.stop()
        connector.stop()
    }

    @Synchronized
    fun sendData(data: ByteArray) {
        if (connector.isConnected()) {
            sender.send(data)
        }
    }


    @Synchronized
    fun getDevice(): BluetoothDevice? {
        return connector.bluetoothDevice
    }

    @Synchronized
    fun setDataParser(dataParser: IDataParser<*>) {
        receiver.dataParser = dataParser
    }

    @Synchronized
    fun isConnected(): Boolean {
        return connector.isConnected()
    }

    @Synchronized
    fun isConnecting(): Boolean {
        return connector.isConnecting()
    }
}

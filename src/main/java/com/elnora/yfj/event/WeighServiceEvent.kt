/*
 * Describes one weighing-service step for a Bluetooth device: the state starts at IDLE and both
 * setters return this same instance, so calls can be chained. setStateError is the only way an
 * error is stored, and it also forces the state to ERROR.
 */
package com.elnora.yfj.event

import android.bluetooth.BluetoothDevice

/**
 * 称重服务过程事件
 */
class WeighServiceEvent(bluetoothDevice: BluetoothDevice) {

    /**
     * 连接蓝牙设备
     */
    val device = bluetoothDevice

    /**
     * 当前连接状态
     */
    var state = State.IDLE

    /**
     * 状态异常
     */
    var error: Exception? = null

    /**
     * 设置事件状态
     */
    fun setState(state: State): WeighServiceEvent {
        // The error field is left as it is, so an earlier error remains after a later state
        // change.
        this.state = state
        return this
    }

    /**
     * 设置错误信息
     */
    fun setStateError(exception: Exception): WeighServiceEvent {
        this.state = State.ERROR
        this.error = exception
        return this
    }

    override fun toString(): String {
        return "WeighServiceEvent(device=$device, connectState=$state, error=$error)"
    }

    /**
     * 连接状态枚举
     */
    enum class State {
        IDLE,
        CONNECTING,
        CONNECTED,
        ERROR,
        COMPLETE
    }

}

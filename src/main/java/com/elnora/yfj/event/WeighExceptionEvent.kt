/*
 * Holds an exception raised while weighing over Bluetooth in a nullable, reassignable field.
 */
package com.elnora.yfj.event

/**
 * 称重蓝牙异常事件
 */
class WeighExceptionEvent(error: Exception) {

    /**
     * 称重蓝牙异常
     */
    var exception: Exception? = error

    override fun toString(): String {
        return "WeighExceptionEvent(exception=$exception)"
    }

}

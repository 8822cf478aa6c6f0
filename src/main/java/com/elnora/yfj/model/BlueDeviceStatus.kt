/*
 * Mutable holder of an auto-connect flag and an exception text, both copied from the constructor
 * arguments.
 */
package com.elnora.yfj.model

class BlueDeviceStatus(
        isAutoConnect: Boolean,
        exceptionStr: String
) {

        var isAutoConnect: Boolean = isAutoConnect
        var exceptionStr: String = ""

        init {
                this.exceptionStr = exceptionStr

        }
}

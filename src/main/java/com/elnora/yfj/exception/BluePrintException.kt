/*
 * toString puts a fixed validation-failed label in front of the message.
 */
package com.elnora.yfj.exception

/**
 * 蓝牙打印异常
 */
open class BluePrintException(message: String) : RuntimeException(message) {
    override fun toString(): String = "验证失败：$message"
}

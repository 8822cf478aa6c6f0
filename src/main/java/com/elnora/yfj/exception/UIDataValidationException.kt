/*
 * toString puts a fixed validation-failed label in front of the message.
 */
package com.elnora.yfj.exception

/**
 * 界面数据验证异常
 */
open class UIDataValidationException(message: String) : RuntimeException(message) {

    override fun toString(): String = "验证失败：$message"

}

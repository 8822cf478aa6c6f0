/*
 * toString returns only the message, with no type name in front.
 */
package com.elnora.yfj.exception

/**
 * 应用运行异常
 */
class AppRuntimeException(message: String) : RuntimeException(message) {
    override fun toString(): String = message!!
}

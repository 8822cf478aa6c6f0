package com.elnora.yfj.exception

/**
 * 业务异常：the app's own refusal of an action; its message is the text shown to the user.
 */
open class BusinessException : RuntimeException() {

    /**
     * 错误详情
     */
    override var message: String? = null

    override fun toString(): String = message.toString()
}

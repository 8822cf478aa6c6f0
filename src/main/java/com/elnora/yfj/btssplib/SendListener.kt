/*
 * BTSender reports each written package's id and bytes through onSuccess and write failures
 * through onError.
 */
package com.elnora.yfj.btssplib

interface SendListener {
    fun onSuccess(id: Long, data: ByteArray)
    fun onError(throwable: Throwable)
}

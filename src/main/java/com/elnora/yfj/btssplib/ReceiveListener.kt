/*
 * BTReceiver calls these methods on the main thread: onStart on subscribe, onResult for each
 * parsed value, onError on failure.
 */
package com.elnora.yfj.btssplib

interface ReceiveListener {
    fun onStart()
    fun onResult(data: Any)
    fun onError(throwable: Throwable)
}

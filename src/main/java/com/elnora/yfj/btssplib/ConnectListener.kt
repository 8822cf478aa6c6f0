/*
 * Callback contract with start, connected and error notifications.
 */
package com.elnora.yfj.btssplib

interface ConnectListener {
    fun onStart()
    fun onConnected()
    fun onError(throwable: Throwable)
}

/*
 * Callback contract for start, each beat with its count, stop, and errors.
 */
package com.elnora.yfj.btssplib

interface HeartListener{
    fun onStart()
    fun onBeating(beatCount: Int)
    fun onStop()
    fun onError(throwable: Throwable)
}

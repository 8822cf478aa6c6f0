/*
 * BTReceiver passes each byte to parse, skips null results and calls clearCache after read errors.
 */
package com.elnora.yfj.btssplib

interface IDataParser<out T : Any> {
    fun parse(value: Int): T?
    fun clearCache()
}

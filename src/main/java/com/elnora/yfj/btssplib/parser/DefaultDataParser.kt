/*
 * Passes each received value straight through as its parsed result and keeps no state to clear.
 */
package com.elnora.yfj.btssplib.parser

import com.elnora.yfj.btssplib.IDataParser

class DefaultDataParser : IDataParser<Int> {
    override fun parse(byte: Int): Int? {
        return byte
    }

    override fun clearCache() {

    }
}

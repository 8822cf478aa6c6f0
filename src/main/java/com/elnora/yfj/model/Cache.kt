/*
 * Holds one value with an optional lifetime in milliseconds, where a null expire means the value
 * never expires. get, set and clear are synchronized on the instance, so obj, createTime and
 * expire are read and written together.
 */
package com.elnora.yfj.model

import java.util.Date

class Cache<T>{

    var `obj`: T? = null

    var createTime: Date? = null

    var expire: Long? = null

    @Synchronized
    fun get(): T? {
        if (expire == null) {
            return `obj`
        }
        // With expire set, a value stored at time 1000 with expire 500 is still returned at 1500
        // and gives null from 1501 on.
        return if (Date().time > createTime!!.time + expire!!) {
            null
        } else `obj`
    }

    @Synchronized
    fun set(`object`: T) {
        setInternal(`object`, null)
    }

    private fun setInternal(`object`: T, expire: Long?) {
        this.obj = `object`
        this.createTime = Date()
        this.expire = expire
    }

    /** Drops the value, so get returns null until the next set. */
    @Synchronized
    fun clear() {
        // createTime and expire stay as they were, but get still returns null because obj is null.
        this.obj = null
    }

    @Synchronized
    operator fun set(`object`: T, expire: Long?) {
        setInternal(`object`, expire)
    }
}

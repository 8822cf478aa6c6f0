/*
 * Stores one search-history entry in the local Realm database, keyed by id. The class is open and
 * every constructor argument has a default, which Realm needs in order to subclass it and create
 * instances.
 */
package com.elnora.yfj.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

import java.util.Date

/**
 *  搜索记录
 */
@RealmClass()
open class InputRecord(
        //主键id
        @PrimaryKey
        var id: Long? = null,
        var content: String? = null,
        var type: String? = null,
        var updateTime: Date? = null
) : RealmObject() {
    override fun toString(): String {
        return "InputRecord(id=$id, content=$content, type=$type, updateTime=$updateTime)"
    }
}

/*
 * Stand-in for krealmextensions (not served): the Kotlin extensions the models are saved and
 * queried with, over the Realm stand-in in io/realm.
 */
package com.vicpin.krealmextensions

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort

fun <T : RealmObject> T.save() = Realm.save(this)

fun <T : RealmObject> T.queryAll(): List<T> = RealmQuery(javaClass).findAll()

/**
 * An unknown field name fails only once a stored row is matched; Realm rejects it already in
 * equalTo.
 */
fun <T : RealmObject> T.query(where: (RealmQuery<T>) -> Unit): List<T> =
        RealmQuery(javaClass).also(where).findAll()

fun <T : RealmObject> T.queryFirst(): T? = queryAll().firstOrNull()

fun <T : RealmObject> T.queryFirst(where: (RealmQuery<T>) -> Unit): T? = query(where).firstOrNull()

fun <T : RealmObject> T.querySorted(fieldName: String, order: Sort, where: (RealmQuery<T>) -> Unit): List<T> {
    @Suppress("UNCHECKED_CAST")
    val sorted = query(where).sortedWith(compareBy { Realm.fieldValue(it, fieldName) as Comparable<Any>? })
    return if (order == Sort.DESCENDING) sorted.reversed() else sorted
}

fun <T : RealmObject> T.delete(where: (RealmQuery<T>) -> Unit) {
    val conditions = RealmQuery(javaClass).also(where)
    Realm.write(javaClass) { rows -> rows.removeAll { conditions.matches(it) } }
}

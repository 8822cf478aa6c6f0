/*
 * Stand-in for Realm's io.realm.RealmObject (Realm's Android library is native code that cannot
 * load on the JVM). Persisted models extend it; Realm (this folder) stores them.
 */
package io.realm

abstract class RealmObject

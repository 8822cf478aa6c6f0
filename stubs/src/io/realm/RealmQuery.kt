/*
 * Stand-in for Realm's io.realm.RealmQuery: collects equalTo conditions on field names and finds
 * the stored objects of one class that meet them all.
 */
package io.realm

class RealmQuery<E : RealmObject>(private val clazz: Class<E>) {

    private val conditions = mutableListOf<Pair<String, Any?>>()

    fun equalTo(fieldName: String, value: Any?): RealmQuery<E> {
        conditions.add(fieldName to value)
        return this
    }

    fun matches(item: E): Boolean =
            conditions.all { (field, value) -> Realm.same(Realm.fieldValue(item, field), value) }

    fun findAll(): List<E> = Realm.findAll(clazz).filter { matches(it) }
}

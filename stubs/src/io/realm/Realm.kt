/*
 * Stand-in for Realm's io.realm.Realm (Realm's Android library is native code that cannot load on
 * the JVM). Realm.init(context) points it at the app's files folder, where it keeps every stored
 * object in one file, default.realm, as JSON: one list of objects a class, each object with its
 * fields by name. Saving replaces the object with the same @PrimaryKey value.
 */
package io.realm

import android.content.Context
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import io.realm.annotations.PrimaryKey
import java.io.File
import java.lang.reflect.Field

object Realm {

    private var file: File? = null

    private val mapper = ObjectMapper()
            .configure(MapperFeature.USE_ANNOTATIONS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)

    @JvmStatic
    fun init(context: Context) {
        file = File(context.filesDir, "default.realm")
    }

    private fun read(): ObjectNode {
        val f = file ?: throw IllegalStateException("Call Realm.init(Context) first")
        return if (f.exists()) mapper.readTree(f) as ObjectNode else mapper.createObjectNode()
    }

    @Synchronized
    fun <E : RealmObject> findAll(clazz: Class<E>): List<E> {
        val rows = read().get(clazz.name) ?: return emptyList()
        return rows.map { mapper.treeToValue(it, clazz) }
    }

    @Synchronized
    fun <E : RealmObject> write(clazz: Class<E>, change: (MutableList<E>) -> Unit) {
        val all = read()
        val rows = findAll(clazz).toMutableList()
        change(rows)
        all.replace(clazz.name, mapper.valueToTree<ArrayNode>(rows))
        mapper.writeValue(file, all)
    }

    /** Saves one object, in place of the stored one with the same primary key. */
    fun <E : RealmObject> save(item: E) {
        @Suppress("UNCHECKED_CAST")
        val clazz = item.javaClass as Class<E>
        val key = fields(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
        write(clazz) { rows ->
            if (key != null) rows.removeAll { same(key.get(it), key.get(item)) }
            rows.add(item)
        }
    }

    private fun fields(clazz: Class<*>): List<Field> =
            generateSequence(clazz) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                    .onEach { it.isAccessible = true }.toList()

    fun fieldValue(item: Any, name: String): Any? =
            fields(item.javaClass).first { it.name == name }.get(item)

    fun same(a: Any?, b: Any?): Boolean =
            if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b
}

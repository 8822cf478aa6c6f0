/*
 * Typed wrapper over one private SharedPreferences file. put picks the setter from the runtime
 * type of the value, and get picks the getter from the type of the default. A key must therefore
 * be read with a default of the type it was written with.
 */
package com.elnora.yfj.util

import android.content.Context

/**
 * The app's preferences (one SharedPreferences file). get returns the stored value with the type
 * of the default, or the default when the key is absent.
 */
object SPUtils {

    private const val FILE_NAME = "share_data"

    /**
     * A null context throws here, so every call needs a live context.
     */
    private fun preferences(context: Context?) =
            context!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun put(context: Context?, key: String, value: Any?) {
        val editor = preferences(context).edit()
        // Anything other than the four primitive types, String included, is stored through its
        // toString().
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after put already sees the value.
        editor.apply()
    }

    operator fun get(context: Context?, key: String, defaultValue: Any): Any {
        val preferences = preferences(context)
        // A key written as Int and read with a String default throws ClassCastException from
        // SharedPreferences.
        return when (defaultValue) {
            is Boolean -> preferences.getBoolean(key, defaultValue)
            is Int -> preferences.getInt(key, defaultValue)
            is Long -> preferences.getLong(key, defaultValue)
            is Float -> preferences.getFloat(key, defaultValue)
            else -> preferences.getString(key, defaultValue.toString())!!
        }
    }

    fun remove(context: Context?, key: String) {
        preferences(context).edit().remove(key).apply()
    }
}

/*
 * Wraps one shared Jackson ObjectMapper that is configured once in the object's init block. Both
 * fromJson overloads and toJson go through that mapper. Any failure is printed and then rethrown
 * as an unchecked RuntimeException that carries the original exception as its cause.
 */
package com.elnora.yfj.util

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule

import java.text.SimpleDateFormat
import java.util.Locale

object JsonEngineUtil {
    private val objectMapper = ObjectMapper()

    init {
        // The models are Kotlin classes whose constructors carry the JSON names.
        objectMapper.registerModule(KotlinModule())
        // With this flag, an empty JSON string given for an object-typed field deserializes to
        // null instead of failing.
        objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
        // Dates are read and written with the "yyyy-MM-dd HH:mm:ss" pattern, the same one
        // DateUtils parses.
        val dateFormat = SimpleDateFormat(DateUtils.YYYY_MM_DD_HH_MM_SS, Locale.CHINESE)
        objectMapper.dateFormat = dateFormat
    }
    // 利用typeReference来定义json的类型，再反序列化。适用于复杂类型的定义，例如List<T>
    fun <T> fromJson(json: String, classOfT: TypeReference<T>): T {
        try {
            return objectMapper.readValue<T>(json, classOfT)
        } catch (e: Exception) {
            e.printStackTrace()
            throw RuntimeException(e)
        }
    }

    // 直接传入类型，适用于简单类型
    fun <T> fromJson(json: String, classOfT: Class<T>): T {
        try {
            return objectMapper.readValue<T>(json, classOfT)
        } catch (e: Exception) {
            e.printStackTrace()
            throw RuntimeException(e)
        }
    }

    fun toJson(obj: Any): String {
        try {
            return objectMapper.writeValueAsString(obj)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
            throw RuntimeException(e)
        }
    }
}

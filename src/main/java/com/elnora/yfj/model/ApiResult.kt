/*
 * Generic response envelope holding a numeric code, a message and a payload of caller-chosen type
 * T. Jackson reads it with unknown keys ignored, and every field is nullable.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
open class ApiResult<T> constructor(
        @JsonProperty("code") var code: Int? = null,
        @JsonProperty("data") var data: T?= null,
        @JsonProperty("message") var message: String? = null
){
        override fun toString(): String {
                return "ApiResult(code=$code, data=$data, message=$message)"
        }
}

/*
 * Generic page wrapper: Jackson reads offset and size, and maps the JSON data key into items,
 * whose type T the caller picks.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
open class ApiData<T> constructor(
        @JsonProperty("offset") var offset: Int? = null,
        @JsonProperty("size") var size: Int? = null,
        @JsonProperty("data") var items: T? = null
){
        override fun toString(): String {
                return "ApiData(offset=$offset, size=$size, items=$items)"
        }
}

/*
 * Wraps the JSON "items" array of customer types; a missing key leaves items null.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class CustomerTypeList(
    @JsonProperty("items")
    var items: MutableList<CustomerType2>? = null
)

/*
 * Holds one sorted quantity with an auxiliary count and a printed flag, ignoring unknown JSON
 * keys.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SortingItemData(
    var count: Double? = null,
    var auxCount: Double? = null,
    var isPrinted: Boolean = false
)

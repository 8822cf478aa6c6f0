/*
 * Groups SortingItemData entries under an id with total count, auxiliary count and a multi-sorting
 * flag.
 */
package com.elnora.yfj.model

data class SortingItemDataList(
    var id: String? = null,
    var isMultiSorting: Boolean = false,
    var count: Double? = null,
    var auxCount: Double? = null,
    var items: List<SortingItemData>? = null
)

/*
 * Wraps a list of SortingItem entries, and items stays null until it is set.
 */
package com.elnora.yfj.model

data class SortingItemList(
    var items: List<SortingItem>? = null
)

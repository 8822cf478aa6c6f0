/*
 * Wraps one commodity entry with print, add, selection and weight flags for a sorting list.
 * itemType turns the add flag into a view type, and clone also clones the wrapped item.
 */
package com.elnora.yfj.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SortingItem(

    var parcelName: String = "包裹",
    var isPrinted: Boolean = false,
    var isAdd: Boolean = false,
    var isSelected: Boolean = false,
    var isWeightMode: Boolean = false,
    var item: SortingCommodityCustomerList? = null,
) : Cloneable {
    companion object {
        const val TYPE_ADD = 10
        const val TYPE_NORMAL = 11
    }

    /**
     * For example, isAdd true gives TYPE_ADD (10), and false gives TYPE_NORMAL (11).
     */
    val itemType: Int
        get() = if (isAdd) TYPE_ADD else TYPE_NORMAL

    public override fun clone(): SortingItem {
        // super.clone copies fields by reference only, which is why item gets its own clone call
        // next.
        val cloned = super.clone() as SortingItem
        cloned.item = cloned.item?.clone()  // 深拷贝 item
        return cloned
    }
}

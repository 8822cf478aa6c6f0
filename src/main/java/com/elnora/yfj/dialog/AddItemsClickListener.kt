/*
 * Handles the add button of the sorting list by inserting up to five new rows before the last row,
 * then refreshing the adapter. Each row wraps the fragment's sortingCommodityCustomerList clone
 * with count and auxCount cleared.
 */
package com.elnora.yfj.dialog

import android.view.View
import com.elnora.yfj.dialog.SplitDialogFragment.SortingAdapter
import com.elnora.yfj.model.SortingItem

internal class AddItemsClickListener(private val adapter: SortingAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        val size = adapter.data.size
        if (size > 50) {
            return
        }
        // 最多50条，每次最多添加5条
        val times = 50 - (size - 1)
        val newItemSize = Math.min(times, 5)

        repeat(newItemSize) {
            // clone() is called again on every pass, and a null list gives a row whose item is
            // null.
            val sortingCommodityCustomerList = adapter.fragment.sortingCommodityCustomerList?.clone()
            sortingCommodityCustomerList?.count = null
            sortingCommodityCustomerList?.auxCount = null
            val sortingItem = SortingItem()
            sortingItem.item = sortingCommodityCustomerList
            adapter.data.add(size - 1, sortingItem)
        }
        adapter.notifyDataSetChanged()
    }
}

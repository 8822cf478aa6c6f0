/*
 * On click, passes the window's current item to its adapter's saveStockOut, throwing if the item
 * is null.
 */
package com.elnora.yfj.ui.sortingmain

import android.view.View

internal class ItemSaveClickListener(val window: SortingWindowRunnable) : View.OnClickListener {
    override fun onClick(it: View?) {
        window.adapter.saveStockOut(window.item!!)
    }
}

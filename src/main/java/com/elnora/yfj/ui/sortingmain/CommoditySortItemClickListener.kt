/*
 * Handles a tap on a commodity sort entry. It closes the popup, stores the entry's name on the
 * activity, and reloads the commodity view only when the entry's id differs from the current sort
 * type.
 */
package com.elnora.yfj.ui.sortingmain

import android.view.View
import android.widget.PopupWindow

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.model.SortName

class CommoditySortItemClickListener(
        private val owner: CommoditySortClickListener,
        private val popupWindow: PopupWindow,
        private val sortAdapter: SortingCommodityMainActivity.SortAdapter
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        popupWindow.dismiss()
        val sortName: SortName? = sortAdapter.getItem(position)
        // With no item at this position, the id falls back to 0 and the stored name becomes null.
        val targetId = sortName?.id ?: 0L
        owner.activity.mCommoditySortTypeName = sortName?.sortName
        // The name above is stored even when the id is unchanged and no reload happens.
        if (owner.activity.mCommoditySortType != targetId) {
            println("SortAdapter" + "  targetId:" + targetId)
            owner.activity.initSortingCommodityView(targetId, owner.activity.mCommoditySummarySortType)
        }
    }
}

/*
 * Handles a tap on a summary sort entry. It closes the popup, stores the entry's name on the
 * activity, and re-sorts the current commodity list only when the entry's id differs from the
 * current summary sort type. A missing item gives id 0 and a null name.
 */
package com.elnora.yfj.ui.sortingmain

import android.view.View
import android.widget.PopupWindow

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.model.SortName

class CommoditySummarySortItemClickListener(
        private val owner: CommoditySummarySortClickListener,
        private val popupWindow: PopupWindow,
        private val sortAdapter: SortingCommodityMainActivity.SortAdapter)
    : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        popupWindow.dismiss()
        val sortName: SortName? = sortAdapter.getItem(position)
        val targetId = sortName?.id ?: 0L
        owner.activity.mCommoditySummarySortTypeName = sortName?.sortName

        if (owner.activity.mCommoditySummarySortType != targetId) {
            println("SortAdapter" + "  targetId:" + targetId)
            // This requires mCurrentSortingCommodityList to be set. If it is null, the !! throws
            // NullPointerException after the popup has already closed.
            owner.activity.updateSortingCommodityForPosition(owner.activity.mCurrentSortingCommodityList!!, targetId)
        }

    }
}

/*
 * Closes the goods type popup on a pick in its last column, makes the picked entry the current
 * type and refreshes the commodity list for it.
 */
package com.elnora.yfj.ui.sortingmain

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.R

/**
 * Handles a pick in the fourth, final level of the goods type popup.
 */
class FourthLevelItemClickListener(val popup: GoodsTypePopup, val goodsTypeAdapter: SortingCommodityMainActivity.GoodsTypeAdapter) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        val goodsType4 = goodsTypeAdapter.getItem(position)
        popup.popupWindow.dismiss()
        popup.activity.currentGoodsType = goodsType4!!
        popup.activity.goodsTypeChilds.clear()
        // goodsTypeChilds is cleared first so pickGoodsTypes fills it from the full type list for
        // the new type alone.
        popup.activity.pickGoodsTypes(popup.activity.goodsTypeChilds, popup.goodsTypeList, popup.activity.currentGoodsType)
        popup.activity.findViewById<TextView>(R.id.typeButton).setText(popup.activity.currentGoodsType.name)
        System.out.println("点击---第四层-->" + popup.activity.currentGoodsType.id)
        // Group type 1 rebuilds the commodity view; any other type refreshes the current list, and
        // only once that list has been loaded.
        if (popup.activity.groupType == 1)
            popup.activity.initSortingCommodityView(popup.activity.mCommoditySortType, popup.activity.mCommoditySummarySortType)
        else {
            if (popup.activity.mCurrentSortingCommodityList != null)
                popup.activity.updateSortingCommodityForPosition(popup.activity.mCurrentSortingCommodityList!!, popup.activity.mCommoditySummarySortType)
        }
    }
}

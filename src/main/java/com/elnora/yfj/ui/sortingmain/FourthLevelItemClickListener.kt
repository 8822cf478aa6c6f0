package com.elnora.yfj.ui.sortingmain

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.R

/**
 * Handles a pick in the fourth, final level of the goods type popup; the outer chain reaches the
 * popup and the activity through the enclosing listeners.
 */
class FourthLevelItemClickListener(val outer: ThirdLevelItemClickListener, val goodsTypeAdapter: SortingCommodityMainActivity.GoodsTypeAdapter) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        val goodsType4 = goodsTypeAdapter.getItem(position)
        outer.outer.outer.popupWindow.dismiss()
        // Throws if the adapter has no item at this position.
        outer.outer.outer.activity.currentGoodsType = goodsType4!!
        // goodsTypeChilds is cleared and refilled from the full goods type list for the picked
        // type.
        outer.outer.outer.activity.goodsTypeChilds.clear()
        outer.outer.outer.activity.pickGoodsTypes(outer.outer.outer.activity.goodsTypeChilds, outer.outer.outer.goodsTypeList, outer.outer.outer.activity.currentGoodsType)
        outer.outer.outer.activity.findViewById<TextView>(R.id.typeButton).setText(outer.outer.outer.activity.currentGoodsType.name)
        System.out.println("点击---第四层-->" + outer.outer.outer.activity.currentGoodsType.id)
        // groupType 1 reloads the whole view; any other value only re-sorts the already loaded
        // list, and does nothing if none is loaded.
        if (outer.outer.outer.activity.groupType == 1)
            outer.outer.outer.activity.initSortingCommodityView(outer.outer.outer.activity.mCommoditySortType, outer.outer.outer.activity.mCommoditySummarySortType)
        else {
            if (outer.outer.outer.activity.mCurrentSortingCommodityList != null)
                outer.outer.outer.activity.updateSortingCommodityForPosition(outer.outer.outer.activity.mCurrentSortingCommodityList!!, outer.outer.outer.activity.mCommoditySummarySortType)
        }
    }
}

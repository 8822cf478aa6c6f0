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
        outer.outer.outer.outer.outer.outer.currentGoodsType = goodsType4!!
        // goodsTypeChilds is cleared and refilled from the full goods type list for the picked
        // type.
        outer.outer.outer.outer.outer.outer.goodsTypeChilds.clear()
        outer.outer.outer.outer.outer.outer.pickGoodsTypes(outer.outer.outer.outer.outer.outer.goodsTypeChilds, outer.outer.outer.goodsTypeList, outer.outer.outer.outer.outer.outer.currentGoodsType)
        outer.outer.outer.outer.outer.outer.findViewById<TextView>(R.id.typeButton).setText(outer.outer.outer.outer.outer.outer.currentGoodsType.name)
        System.out.println("点击---第四层-->" + outer.outer.outer.outer.outer.outer.currentGoodsType.id)
        // groupType 1 reloads the whole view; any other value only re-sorts the already loaded
        // list, and does nothing if none is loaded.
        if (outer.outer.outer.outer.outer.outer.groupType == 1)
            outer.outer.outer.outer.outer.outer.initSortingCommodityView(outer.outer.outer.outer.outer.outer.mCommoditySortType, outer.outer.outer.outer.outer.outer.mCommoditySummarySortType)
        else {
            if (outer.outer.outer.outer.outer.outer.mCurrentSortingCommodityList != null)
                outer.outer.outer.outer.outer.outer.updateSortingCommodityForPosition(outer.outer.outer.outer.outer.outer.mCurrentSortingCommodityList!!, outer.outer.outer.outer.outer.outer.mCommoditySummarySortType)
        }
    }
}

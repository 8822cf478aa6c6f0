/*
 * Handles a pick in the third column of the goods type popup. A non-leaf entry fills the fourth
 * column with its children and hands picks there to FourthLevelItemClickListener; any other entry
 * ends the choice the same way that listener does.
 */
package com.elnora.yfj.ui.sortingmain

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.R
import com.elnora.yfj.model.GoodsType

class ThirdLevelItemClickListener(val popup: GoodsTypePopup, val goodsTypeAdapter2: SortingCommodityMainActivity.GoodsTypeAdapter) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        System.out.println("被点击了"+position)
        val goodsType3 = goodsTypeAdapter2.getItem(position)
        // A leafTypeFlag of "0" marks an entry with children; any other value, null included, goes
        // to the final branch.
        if (goodsType3?.leafTypeFlag == "0") {
            // 非末级分类：展开其下一层子分类
            val nextList3 = ArrayList<GoodsType>()
            for (g in popup.goodsTypeList) {
                // Children are entries one level deeper whose parent id is this entry's, e.g. for
                // a level 3 entry with id 7, only level 4 entries with parent id 7.
                if (g.typeLevel == goodsType3!!.typeLevel!! + 1 && g.parentTypeId == goodsType3.id) {
                    nextList3.add(g)
                }
            }

            val goodsTypeAll3 = GoodsType()
            goodsTypeAll3.name=goodsType3.name
            goodsTypeAll3.id=goodsType3.id
            // A copy holding only the picked entry's name and id goes first, so the parent itself
            // can be chosen from the fourth column.
            nextList3.add(0, goodsTypeAll3)
            val goodsTypeAdapter3 = popup.activity.GoodsTypeAdapter(R.layout.popupwindow_goods_type_item, nextList3)
            popup.recyclerView3.layoutManager = LinearLayoutManager(popup.activity)
            popup.recyclerView3.adapter = goodsTypeAdapter3
            // The listener reads items from the adapter it is given, so it must get
            // goodsTypeAdapter3.
            goodsTypeAdapter3.setOnItemClickListener(FourthLevelItemClickListener(popup, goodsTypeAdapter3) );
        } else {
            popup.popupWindow.dismiss()
            popup.activity.currentGoodsType = goodsType3!!
            popup.activity.goodsTypeChilds.clear()
            popup.activity.pickGoodsTypes(popup.activity.goodsTypeChilds, popup.goodsTypeList, popup.activity.currentGoodsType)
            popup.activity.findViewById<TextView>(R.id.typeButton).setText(popup.activity.currentGoodsType.name)
            System.out.println("点击---第3层-->" + popup.activity.currentGoodsType.id)
            if (popup.activity.groupType == 1)
                popup.activity.initSortingCommodityView(popup.activity.mCommoditySortType, popup.activity.mCommoditySummarySortType)
            else {
                if (popup.activity.mCurrentSortingCommodityList != null)
                    popup.activity.updateSortingCommodityForPosition(popup.activity.mCurrentSortingCommodityList!!, popup.activity.mCommoditySummarySortType)
            }
        }
    }
}

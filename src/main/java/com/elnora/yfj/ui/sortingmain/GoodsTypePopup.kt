package com.elnora.yfj.ui.sortingmain

import android.support.v7.widget.RecyclerView
import android.widget.PopupWindow
import com.elnora.yfj.model.GoodsType

/**
 * The goods-type popup as the column listeners after the second one see it: the activity, the
 * whole type list, the fourth column and the popup itself.
 */
class GoodsTypePopup(
        val activity: SortingCommodityMainActivity,
        val goodsTypeList: List<GoodsType>,
        val recyclerView3: RecyclerView,
        val popupWindow: PopupWindow
)

/*
 * Handles taps on the commodity sort header. It first closes any popup the grid adapter has open,
 * then builds SortName entries from one of two name arrays chosen by a stored preference and shows
 * them in a PopupWindow dropped below the sort bottom line. While the popup is open the header is
 * recolored and shows a triangle icon. CommoditySortDismissListener restores the header when the
 * popup closes, and CommoditySortItemClickListener acts on the chosen entry; both reach the
 * activity through this object.
 */
package com.elnora.yfj.ui.sortingmain

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.elnora.yfj.R
import com.elnora.yfj.model.SortName
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils

/**
 * Builds and shows the commodity sort popup.
 */
class CommoditySortClickListener(
        val activity: SortingCommodityMainActivity,
        private val commodityNames: Array<String>,
        private val commodityNames2: Array<String>,
        private val padding: Int,
        private val itemHeight: Int,
        private val verticalPadding: Int
) : View.OnClickListener {
    override fun onClick(it: View) {
        //分拣商品选择时保证分拣果篮弹窗消失
        activity.sortingCommodityGridAdapter?.dismissWindow()
        // 弹出popupWindow显示分拣商品类型
        val isPinFenManualSort = SPUtils.get(activity, Contants.TYPE_SELECTED_SORTING, true) as Boolean
        val list = ArrayList<SortName>()
        if (isPinFenManualSort) {
            // In this branch the id is the plain index, so three names get ids 0, 1 and 2.
            var id: Long = 0
            for (i in commodityNames) {
                val sortName = SortName()
                sortName.sortName = i
                sortName.id = id
                list.add(sortName)
                id++
            }
        } else {
            var id: Long = 0
            for (i in commodityNames2) {
                val sortName = SortName()
                i?.let {
                    sortName.sortName = it
                }
                // From index 5 on, the id skips two values: indices 0 to 4 keep ids 0 to 4, index
                // 5 gets 7 and index 6 gets 8.
                if (id >= 5) {
                    sortName.id = id + 2
                } else {
                    sortName.id = id
                }
                list.add(sortName)
                id++
            }
        }
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.popupwindow_sorting, null)
        val rvSort = view.findViewById<RecyclerView>(R.id.mRvSorting)
        val commoditySortAdapter = activity.SortAdapter(R.layout.popupwindow_sorting_item, list, true)
        rvSort.layoutManager = LinearLayoutManager(activity)
        rvSort.adapter = commoditySortAdapter
        //设置它的宽和高
        val width = activity.resources.displayMetrics.widthPixels / 5 + padding
        // The height fits every row: 6 entries with itemHeight 80 and verticalPadding 10 give 480
        // + 20 = 500.
        val height = itemHeight * list.size + verticalPadding * 2
        val popupWindow = PopupWindow(view, width, height)
        popupWindow.isFocusable = true
        //设置点击空白处是否消失
        popupWindow.isOutsideTouchable = true
        //设置pop消失的监听
        popupWindow.setOnDismissListener(CommoditySortDismissListener(this))
        popupWindow.showAsDropDown(activity.findViewById(R.id.mSortBottomLine))
        /*筛选状态显示*/
        activity.findViewById<TextView>(R.id.mCommoditySort).setTextColor(Color.parseColor("#74bd4c"))
        val drawable = activity.resources.getDrawable(R.drawable.bitmap_triangle)
        activity.findViewById<TextView>(R.id.mCommoditySort).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        commoditySortAdapter.setOnItemClickListener(CommoditySortItemClickListener(this, popupWindow, commoditySortAdapter))
    }
}

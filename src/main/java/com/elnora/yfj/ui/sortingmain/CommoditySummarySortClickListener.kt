/*
 * Handles taps on the summary sort header in the same way as the commodity sort header. It closes
 * any grid-adapter popup, builds SortName entries from one of two arrays chosen by the stored
 * sorting preference, and shows them in a popup dropped below the summary sort view itself. Both
 * branches assign ids with the same index mapping. CommoditySummarySortDismissListener restores
 * the header styling when the popup closes, and CommoditySummarySortItemClickListener applies the
 * chosen entry.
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

class CommoditySummarySortClickListener(
        val activity: SortingCommodityMainActivity,
        private val commoditySummaryNames2: Array<String>,
        private val commoditySummaryNames: Array<String>,
        private val itemHeight: Int,
        private val verticalPadding: Int)
    : View.OnClickListener {

    override fun onClick(it: View) {
        //分拣商品选择时保证分拣果篮弹窗消失
        activity.sortingCommodityGridAdapter?.dismissWindow()
        //弹出popupWindow显示分拣商品类型
        val isPinFenManualSort = SPUtils.get(activity, Contants.TYPE_SELECTED_SORTING, true) as Boolean
        val list = ArrayList<SortName>()
        // True, or absent because the default is true, selects commoditySummaryNames2, which is
        // the first array argument of the constructor.
        if (isPinFenManualSort) {
            // With six names the ids come out 0, 1, 2, 5, 6, 11. Indexes above 5 fall through to
            // their own index, so a seventh entry would share id 6 with the fifth.
            var id = 0
            for (i in commoditySummaryNames2) {
                val sortName = SortName()
                sortName.sortName = i
                // 第4、5、6项分别对应 id 5、6、11
                if (id == 3)
                    sortName.id = 5
                else if (id == 4)
                    sortName.id = 6
                else if (id == 5)
                    sortName.id = 11
                else
                    sortName.id = id.toLong()
                list.add(sortName)
                id += 1
            }
        } else {
            // This branch uses the same id mapping as the one above, applied to
            // commoditySummaryNames.
            var id = 0
            for (i in commoditySummaryNames) {
                val sortName = SortName()
                sortName.sortName = i
                // 第4、5、6项分别对应 id 5、6、11
                if (id == 3)
                    sortName.id = 5
                else if (id == 4)
                    sortName.id = 6
                else if (id == 5)
                    sortName.id = 11
                else
                    sortName.id = id.toLong()
                list.add(sortName)
                id += 1
            }
        }
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.popupwindow_sorting_sum, null)
        val rvSort = view.findViewById<RecyclerView>(R.id.mRvSorting)
        val commoditySortAdapter = activity.SortAdapter(R.layout.popupwindow_sorting_item_sum, list, false)
        rvSort.layoutManager = LinearLayoutManager(activity)
        rvSort.adapter = commoditySortAdapter
        //设置它的宽和高
        val width = activity.resources.displayMetrics.widthPixels / 6.4
        // For example, 6 entries with itemHeight 70 and verticalPadding 10 give 420 + 20 = 440.
        val height = itemHeight * list.size + verticalPadding * 2
        val popupWindow = PopupWindow(view, width.toInt(), height)
        //设置点击任意处消失
        popupWindow.isFocusable = true
        //设置点击空白处是否消失
        popupWindow.isOutsideTouchable = true
        //设置pop消失的监听
        popupWindow.setOnDismissListener(CommoditySummarySortDismissListener(this))
        // The popup is anchored to the summary sort header, which is also the view restyled next.
        popupWindow.showAsDropDown(activity.findViewById(R.id.mCommoditySummarySort))
        /*筛选状态显示*/
        activity.findViewById<TextView>(R.id.mCommoditySummarySort).setTextColor(Color.parseColor("#74bd4c"))
        val drawable = activity.resources.getDrawable(R.drawable.bitmap_triangle)
        activity.findViewById<TextView>(R.id.mCommoditySummarySort).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        commoditySortAdapter.setOnItemClickListener(CommoditySummarySortItemClickListener(this, popupWindow, commoditySortAdapter))
    }
}

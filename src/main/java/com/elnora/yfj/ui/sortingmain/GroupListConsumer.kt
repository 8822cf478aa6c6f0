/*
 * Shows the loaded group list as a two-column popup under the group button, with an "all" entry in
 * front. While the popup is open, the button takes the highlight color and triangle icon; the
 * dismiss listener restores the gray text and drop-down arrow. Choosing an entry stores it as
 * groupGoods and shows its name. It then saves the entry as JSON through SPUtils and rebuilds the
 * sorting view from both current sort types.
 */
package com.elnora.yfj.ui.sortingmain

import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.TextView

import com.elnora.yfj.R
import com.elnora.yfj.model.Group
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.JsonEngineUtil
import com.elnora.yfj.util.SPUtils

import io.reactivex.functions.Consumer

internal class GroupListConsumer(
        private val listener: GroupClickListener
) : Consumer<List<Group>> {
    override fun accept(groupList: List<Group>) {
        println("查到数据")
        val contentView = LayoutInflater.from(listener.activity).inflate(R.layout.popupwindow_group, null)
        val mGroup = contentView.findViewById<RecyclerView>(R.id.group)
        //设置数据适配器
        val allGroup = Group()
        // groupType 1 labels the entry as all goods; any other value labels it as all customers.
        if (listener.activity.groupType==1) {
            allGroup.groupName = "全部商品"
        } else {
            allGroup.groupName = "全部客户"
        }
        (groupList as MutableList<Group>).add(0, allGroup)
        // True is passed here, where CustomerListConsumer passes false, and the "all" entry sits
        // at position 0.
        val groupAdapter: SortingCommodityMainActivity.GroupAdapter = listener.activity.GroupAdapter(R.layout.popupwindow_group_item, groupList, true)
        mGroup.layoutManager = GridLayoutManager(listener.activity, 2)
        mGroup.adapter = groupAdapter
        //开启PopupWindow
        val width = listener.activity.resources.displayMetrics.widthPixels
        // The popup is half the screen height at full width; for example, a 1920-pixel-tall screen
        // gives 960.
        val height = listener.activity.resources.displayMetrics.heightPixels / 2
        val popupWindow = PopupWindow(contentView, width, height)
        // 这个是为了点击“返回Back”也能使其消失
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener {
            listener.activity.findViewById<TextView>(R.id.groupButton).setTextColor(Color.parseColor("#444444"))
            val drawable = listener.activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down)
            listener.activity.findViewById<TextView>(R.id.groupButton).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
        // The popup is shown before the button is restyled, and the dismiss listener set above
        // reverses that styling.
        popupWindow.showAsDropDown(listener.activity.findViewById<TextView>(R.id.groupButton))
        listener.activity.findViewById<TextView>(R.id.groupButton).setTextColor(Color.parseColor("#74bd4c"))
        val drawable = listener.activity.getResources().getDrawable(R.drawable.bitmap_triangle)
        listener.activity. findViewById<TextView>(R.id.groupButton).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        groupAdapter.setOnItemClickListener { adapter, view, position ->
            println("被点击了$position")
            popupWindow.dismiss()
            // Position 0 yields the synthetic "all" Group, which is then saved like any other
            // entry.
            listener.activity.groupGoods = (groupAdapter.getItem(position) as Group)
            listener.activity.findViewById<TextView>(R.id.groupButton).text = listener.activity.groupGoods.groupName
            SPUtils.put(listener.activity, Contants.TYPE_GROUP_GOODS, JsonEngineUtil.toJson(listener.activity.groupGoods))
            // Unlike the customer picker, this rebuilds the view even when no sorting list has
            // been loaded.
            listener.activity.initSortingCommodityView(listener.activity.mCommoditySortType, listener.activity.mCommoditySummarySortType)
        }
    }
}

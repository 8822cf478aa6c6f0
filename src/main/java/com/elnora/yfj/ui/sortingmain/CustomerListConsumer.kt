/*
 * Turns a loaded group list into a two-column popup anchored under the customer button, with an
 * "all" entry put at the front. While the popup is open, the button is recolored and its arrow
 * swapped, and the dismiss listener restores both. Picking an entry stores it as the activity's
 * groupCustomer and shows its name on the button. It also saves the entry as JSON through SPUtils
 * and refreshes the current sorting list.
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

internal class CustomerListConsumer(
        private val listener: CustomerClickListener
) : Consumer<List<Group>> {
    override fun accept(groupList: List<Group>) {
        println("查到数据")
        val contentView = LayoutInflater.from(listener.activity).inflate(R.layout.popupwindow_group, null)
        val mGroup = contentView.findViewById<RecyclerView>(R.id.group)
        //设置数据适配器
        val allGroup = Group()
        // This uses the same mapping as CustomerListSource: groupType 1 gives 2, so the label
        // reads all customers, and any other value gives all goods.
        var customer = 1
        if (listener.activity.groupType == 1) {
            customer = 2
        }
        allGroup.groupName = if(customer==1) "全部商品" else "全部客户"
        (groupList as MutableList<Group>).add(0, allGroup)
        // The "all" entry now sits at position 0, so adapter position p holds the loaded list's
        // index p-1. False is passed here, where GroupListConsumer passes true.
        val groupAdapter: SortingCommodityMainActivity.GroupAdapter = listener.activity.GroupAdapter(R.layout.popupwindow_group_item, groupList, false)
        mGroup.layoutManager = GridLayoutManager(listener.activity, 2)
        mGroup.adapter = groupAdapter
        //开启PopupWindow
        val width = listener.activity.resources.displayMetrics.widthPixels
        // The popup is full screen width and half the screen height; for example, 1080x1920 pixels
        // gives 1080x960.
        val height = listener.activity.resources.displayMetrics.heightPixels / 2
        val popupWindow = PopupWindow(contentView, width, height)
        // 这个是为了点击“返回Back”也能使其消失
        popupWindow.isFocusable = true
        // Outside touches also dismiss the popup, which runs the listener below.
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener {
            listener.activity.findViewById<TextView>(R.id.customerButton).setTextColor(Color.parseColor("#444444"))
            val drawable = listener.activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down)
            listener.activity.findViewById<TextView>(R.id.customerButton).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
        popupWindow.showAsDropDown(listener.activity.findViewById<TextView>(R.id.customerButton))
        listener.activity.findViewById<TextView>(R.id.customerButton).setTextColor(Color.parseColor("#74bd4c"))
        val drawable = listener.activity.getResources().getDrawable(R.drawable.bitmap_triangle)
        listener.activity. findViewById<TextView>(R.id.customerButton).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        groupAdapter.setOnItemClickListener { adapter, view, position ->
            println("被点击了$position")
            popupWindow.dismiss()
            // getItem reads the list that includes the "all" entry, so position 0 selects that
            // synthetic Group.
            listener.activity.groupCustomer = (groupAdapter.getItem(position) as Group)
            listener.activity.findViewById<TextView>(R.id.customerButton).text = listener.activity.groupCustomer.groupName
            println("类型--保存--》${JsonEngineUtil.toJson(listener.activity.groupCustomer)}")
            SPUtils.put(listener.activity, Contants.TYPE_GROUP_CUSTOMER, JsonEngineUtil.toJson(listener.activity.groupCustomer))
            println("类型----》${listener.activity.mCurrentSortingCommodityList?.toString()}")
            // No refresh happens until a sorting list has been loaded.
            listener.activity.mCurrentSortingCommodityList?.let {
                listener.activity.updateSortingCommodityForPosition(it,listener.activity.mCommoditySummarySortType)
            }

        }
    }
}

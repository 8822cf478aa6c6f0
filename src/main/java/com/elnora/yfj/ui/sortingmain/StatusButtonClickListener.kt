/*
 * Opens the status filter popup: builds a fixed list of four statuses, shows it in a half-screen
 * drop-down and highlights the status button while it is open. A StatusItemClickListener applies
 * the chosen status and a StatusPopupDismissListener restores the button's look when the popup
 * closes, both given this listener to reach the activity.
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

class StatusButtonClickListener(val activity : SortingCommodityMainActivity) : View.OnClickListener {
    override fun onClick(it: View?) {

        // Closes any window the grid adapter holds open before the new popup appears.
        activity.sortingCommodityGridAdapter?.dismissWindow()

        val statusList = ArrayList<SortingCommodityMainActivity.Status>()
        val status0 = SortingCommodityMainActivity.Status()
        status0.value = null
        status0.name = ("全部状态")
        val status1 = SortingCommodityMainActivity.Status()
        status1.value = 1
        status1.name = ("已分拣完成")
        val status2 = SortingCommodityMainActivity.Status()
        status2.value = 0
        status2.name = ("未分拣完成")
        val status3 = SortingCommodityMainActivity.Status()
        status3.value = 11
        status3.name = ("缺货")
        // List order sets display order, so the position StatusItemClickListener receives maps
        // straight back to these entries.
        statusList.add(status0)
        statusList.add(status1)
        statusList.add(status2)
        statusList.add(status3)

        val view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_group, null)
        val statusRecyclerView = view.findViewById<RecyclerView>(R.id.group)
        val statusAdapter = activity.StatusAdapter( R.layout.popupwindow_group_item, statusList)
        statusRecyclerView.layoutManager = LinearLayoutManager(activity)
        statusRecyclerView.adapter = statusAdapter

        //设置popupWindow大小
        val screenWidth = activity.resources.displayMetrics.widthPixels
        val screenHeight = activity.resources.displayMetrics.heightPixels
        // Full screen width and half its height, e.g. a 1080 x 1920 pixel screen gives a 1080 x
        // 960 window.
        val popupWindow = PopupWindow(view, screenWidth, screenHeight / 2)
        // Focusable plus outside-touchable lets a tap outside close the popup, which then runs the
        // dismiss listener.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true



        popupWindow.setOnDismissListener(StatusPopupDismissListener(this))

        popupWindow.showAsDropDown(activity.findViewById(R.id.groupButton))

        activity.findViewById<TextView>(R.id.statusButton).setTextColor(Color.parseColor("#74bd4c"))

        val  statusButtonDrawable = activity.resources.getDrawable(R.drawable.bitmap_triangle)
        activity.findViewById<TextView>(R.id.statusButton).setCompoundDrawablesWithIntrinsicBounds(
                null, null, statusButtonDrawable, null)

        statusAdapter.setOnItemClickListener(StatusItemClickListener(this, popupWindow, statusAdapter))

    }
}

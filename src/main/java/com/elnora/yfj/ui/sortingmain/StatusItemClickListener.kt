/*
 * Applies a pick from the status popup: closes it, stores the chosen status on the activity, shows
 * its name on the status button and rebuilds the commodity view.
 */
package com.elnora.yfj.ui.sortingmain

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.R

class StatusItemClickListener(val owner: StatusButtonClickListener, val popupWindow: PopupWindow, val statusAdapter: SortingCommodityMainActivity.StatusAdapter) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        System.out.println("被点击了" + position)
        popupWindow.dismiss()
        owner.activity.status = statusAdapter.getItem(position)!!
        owner.activity.findViewById<TextView>(R.id.statusButton).setText(owner.activity.status.name)
        // Unlike goods type picks, a status change always rebuilds the view, whatever the group
        // type.
        owner.activity.initSortingCommodityView(owner.activity.mCommoditySortType, owner.activity.mCommoditySummarySortType)
    }
}

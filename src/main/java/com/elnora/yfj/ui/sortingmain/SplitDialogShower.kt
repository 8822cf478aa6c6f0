/*
 * Opens the split dialog for a grid view holder. It records the holder on the activity, creates a
 * new SplitDialogFragment, attaches two listeners that each raise a ConfirmDialogFragment, and
 * then shows the dialog with the check state and the current column layout.
 */
package com.elnora.yfj.ui.sortingmain

import android.widget.ImageView
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.SplitDialogFragment

internal class SplitDialogShower(private val activity: SortingCommodityMainActivity) : Function2<SortingCommodityGridAdapter.ViewHolder?, Boolean, Unit> {
    override fun invoke(holder: SortingCommodityGridAdapter.ViewHolder?, checkState: Boolean) {
        activity.viewHolder = holder
        //呼出分拣框
        activity.mSplitDialogFragment = SplitDialogFragment()
        activity.mSplitDialogFragment!!.setPrintConnectListener {//连接打印机监听
            ConfirmDialogFragment().showConfirm(activity.supportFragmentManager, "", "打印机未连接，是否连接？", "连接打印机", "不连接", "PrintConnectListener")
        }
        activity.mSplitDialogFragment!!.setCheckSortingCommodityStatusListener {//检查该客户商品分拣状态监听
            ConfirmDialogFragment().showConfirm(activity.supportFragmentManager, "", "该客户的商品已经分拣完成，请确认是否再次提交分拣数据？", "确认", "取消", "CheckSortingListener")
        }
        // The toggleLayout tag must hold a Boolean: true picks LAYOUT_COLUMN_3 and false picks
        // LAYOUT_COLUMN_2.
        activity.mSplitDialogFragment!!.showConfirm(activity.supportFragmentManager, "", "打印机未连接，是否连接？", "保存并提交", "暂存", "SplitListener", checkState, if (activity.findViewById<ImageView>(R.id.toggleLayout).tag as Boolean) SortingCommodityMainActivity.LAYOUT_COLUMN_3 else SortingCommodityMainActivity.LAYOUT_COLUMN_2)
    }
}

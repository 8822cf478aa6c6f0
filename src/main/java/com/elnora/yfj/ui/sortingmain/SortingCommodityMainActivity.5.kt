/*
 * Routes confirm-dialog cancellations on the sorting screen to the grid adapter, which saves,
 * prints or moves to the next item. getItems builds the batch for the save calls from the
 * adapter's list data, so the adapter must be set before any save path runs. The dialog is
 * dismissed whatever the action type.
 */
package com.elnora.yfj.ui.sortingmain

import android.support.v4.app.DialogFragment
import android.view.View
import com.soldevel.upgrade.listener.OnInstallApkListener
import com.elnora.yfj.BaseActivity
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.dialog.NumberKeyboardDialogFragment
import com.elnora.yfj.model.SortingCommodityCustomerList

class SortingCommodityMainActivity : BaseActivity(),
    ConfirmDialogFragment.ConfirmListener,
    NumberKeyboardDialogFragment.EditorListener,
    NumberKeyboardDialogFragment.NumberKeyboardListener,
    OnInstallApkListener{
    /**
     * When set, the print-connect action runs the adapter's count check with this view; when null,
     * the pending batch is saved directly.
     */
    private var saveAndPrintView: View? = null

    private var sortingCommodityGridAdapter: SortingCommodityGridAdapter? = null

    override fun onConfirmCancel(confirmDialogFragment: DialogFragment, actionType: String) {
        when (actionType) {
            "SortingPrint" -> sortingCommodityGridAdapter?.onSortingCommodityListSave(
                getItems(),
                isBuilding = false
            )
            "CheckSortingCommodityStatus" -> sortingCommodityGridAdapter?.onJumpNextItem(sortingCommodityGridAdapter!!.mItem
                ?: throw NullPointerException())
            "PrintConnectListener" -> {
                saveAndPrintView?.apply {
                    sortingCommodityGridAdapter?.checkCountAndSavePrint(this, isBuilding = false)
                } ?: run {
                    // Skips the save call when no item is pending.
                    if (getItems().isNotEmpty()) {
                        sortingCommodityGridAdapter?.onSortingCommodityListSave(getItems(), isBuilding = false)
                    }
                }
            }
        }
        confirmDialogFragment.dismiss()
    }

    // Collects at most the first 30 items whose update status is not 1.
    fun getItems(): MutableList<SortingCommodityCustomerList> {
        val toSaveList: MutableList<SortingCommodityCustomerList> = ArrayList()
        val optimizeList: MutableList<SortingCommodityCustomerList> = ArrayList()
        // Throws when the adapter or its list data is null; the loop reads a new list, so the
        // adapter's list is not changed here.
        val temp = sortingCommodityGridAdapter?.listData?.toMutableList() ?: throw NullPointerException()
        for (item in temp) {
            // A null update status counts as not updated, so the item is kept.
            item.updateStatus?.apply {
                if (this != 1) optimizeList.add(item)
            }?:optimizeList.add(item)
        }
        // For example, 45 items with 5 at status 1 leave 40 candidates, capped to 30; an empty
        // list gives 0.
        val saveCount = when {
            optimizeList.size > 30 -> 30
            optimizeList.isNullOrEmpty() -> 0
            else -> optimizeList.size
        }
        val saveIndex = mutableListOf<Int>()
        // Walks indices in order, so the batch keeps the candidates' original order.
        for (index in 0 until saveCount) {
            optimizeList[index].updateStatus?.apply {
                if (this != 1) saveIndex.add(index)
            }?:saveIndex.add(index)
        }
        saveIndex.iterator().forEach {
            toSaveList.add(optimizeList[it])
        }
        return toSaveList
    }

}

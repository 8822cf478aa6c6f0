package com.elnora.yfj.ui.sortingmain

import android.content.Context
import android.view.View
import android.widget.GridView
import android.widget.PopupWindow
import android.widget.TextView
import com.elnora.yfj.R
import com.elnora.yfj.dialog.ConfirmDialogFragment
import com.elnora.yfj.model.AppConfig
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.util.AndroidUtils
import com.elnora.yfj.util.NumberUtils
import com.elnora.yfj.util.ToastUtil
import com.tencent.bugly.crashreport.BuglyLog
import io.reactivex.disposables.Disposable
import java.math.BigDecimal

class SortingCommodityGridAdapter(val mContext: Context, private val columnNum: Int) : MyBaseAdapter<SortingCommodityCustomerList>() {

    private var selectedItem: SortingCommodityCustomerList? = null
    private var sortingWindow: PopupWindow? = null
    var scrollTimer: Disposable? = null
    var isNeedToLockGoods = false
    var isAutoScroll = false
    /**
     * 已分货完成的商品和缺货商品略过，只返回未分货完成的数据
     * 当(stockout)==true时，返回缺货的商品
     */
    fun filterItems(stockout: Boolean): List<SortingCommodityCustomerList> {
        val newItems = ArrayList<SortingCommodityCustomerList>()
        // Stocked-out items are returned whatever their sorting status.
        if (stockout) {
            listData.forEach {
                if (it.stockOutStatus == "1") {
                    newItems.add(it)
                }
            }
        } else {
            listData.forEach {
                val isSortCompleted = it.updateStatus == 1
                val isLack = it.stockOutStatus == "1" // 缺货
                // Otherwise, both completed and stocked-out items are skipped.
                if (!isSortCompleted && !isLack) {
                    newItems.add(it)
                }
            }
        }
        println("filterItems,size:${newItems.size},stockout=" + stockout)
        return newItems
    }
    /**
     * 更新商品状态到本地adapter缓存数据
     * @param newStockOutState: "1":设为缺货；其他：正常
     */
    fun updateItemsState(item: SortingCommodityCustomerList, newStockOutState: String) {
        val isStockOut = newStockOutState == "1"
        // Marking stockout applies to every unfinished, in-stock item, not just the given one.
        // Clearing stockout resets every stocked-out item to "0".
        if(isStockOut) {
            //全部设置为缺货：把所有未分货完成且未缺货的商品设置为缺货
             listData.forEach {
                 val isCompleted = it.updateStatus==1
                 val isLack = it.stockOutStatus == "1" // 缺货
                 if (!isCompleted && !isLack) {
                     it.stockOutStatus = "1"
                 }
             }
        } else {
            //取消缺货，把所有缺货商品设置为正常
            listData.forEach {
               if(it.stockOutStatus =="1"){
                   it.stockOutStatus =  "0"
               }
            }
        }
        //跳转到下一个商品
        onJumpNextItem(item)
    }
    fun checkCountAndSavePrint(view: View?, isPrint: Boolean) {
        val viewHolder = view?.tag as ViewHolder
        val item = viewHolder.item
        var mounteStr: String
        // In the three-column layout the count is entered in the popup window, not in the grid
        // cell.
        if (columnNum == 3) {
            mounteStr = sortingWindow?.contentView?.findViewById<TextView>(R.id.mEditCount)?.text.toString().trim()
        } else {
            mounteStr = viewHolder.mEditCount?.text.toString().trim()
        }
        if (!AndroidUtils.hasLength(mounteStr)) {
            ToastUtil.showToast(mContext, "请录入分配数")
            return
        }
        // A trailing dot left while typing is stripped before parsing, so "12." is read as 12.
        if (mounteStr.endsWith(".")) {
            mounteStr = mounteStr.replace(".", "")
        }
        var count = mounteStr.trim().toDouble()
        val previousCount: Double = if(item?.previousCount!=null){item.previousCount!!} else {0.0}
        //预警判断
        if(previousCount!=0.0){
            val upperlimit  = getActivity().mSortingWarningSetting?.upperlimitValue?:-1//-1代表不预警
            val minimumlimit = getActivity().mSortingWarningSetting?.minimumlimitValue?:-1
            val disableSortingWhenOverUpperlimit = getActivity().mSortingWarningSetting?.disableSortingWhenOverUpperlimit?:0
            val disableSortingWhenOverMinimumlimit = getActivity().mSortingWarningSetting?.disableSortingWhenOverMinimumlimit?:0
            if(disableSortingWhenOverUpperlimit==1 && upperlimit != -1){
                // The upper limit is a percentage above the previous count. For example, a
                // previous count of 10 with upperlimit 20 gives 20*10/100+10 = 12.00, so any count
                // above 12.00 is refused.
                val value = NumberUtils.getDoubleForScale2(upperlimit * previousCount / 100 + previousCount, 2)
                if(count>value){
                    ConfirmDialogFragment().showConfirm(getActivity().supportFragmentManager, "", "分配数超上限值，不允许保存数据，请修改数据后再保存", "确定", "", "sortingWarningSetting")
                    return
                }
            }
            if(disableSortingWhenOverMinimumlimit==1 && minimumlimit != -1){
                // The lower limit is a percentage of the previous count. For example, a previous
                // count of 10 with minimumlimit 80 gives 8.00, so any count below 8.00 is refused.
                val value = NumberUtils.getDoubleForScale2(minimumlimit * previousCount / 100, 2)
                if(count < value){
                    ConfirmDialogFragment().showConfirm(getActivity().supportFragmentManager, "", "分配数低于下限值，不允许保存数据，请修改数据后再保存", "确定", "", "sortingWarningSetting")
                    return
                }
            }
        }
        //当前用户设置的保留小数位数（产品数量）
        val scale = AppConfig.currentUser?.productQuantityFractionalDigits
        if(scale!=null){
            BuglyLog.d(TAG, "系统设置的精度为：$scale")
            // With zero decimal places, a positive fraction would round to 0 or 1. It is forced to
            // 1 so a small entry is not lost.
            if (count > 0 && count < 1 && scale == 0) {
                //当且仅当原始数据在0-1之间，并且精度为0 时，直接取1。
                count = 1.0
            } else {
                // Other values are rounded half up to the user's decimal places, so 1.5 with scale
                // 0 becomes 2.0.
                val db = BigDecimal(count)
                val newCount = db.setScale(scale, BigDecimal.ROUND_HALF_UP).toDouble()
                BuglyLog.d(TAG, "数字" + count + "被格式化成数字" + newCount)
                count = newCount
            }
        }
        // This check runs after rounding, so an entry like 0.004 with scale 2 becomes 0 and is
        // rejected here.
        if (count <= 0) {
            ToastUtil.showToast(mContext, "分配数必须大于0")
            return
        }
        val outStorageCount = item?.outStorageCount
        // The already shipped quantity is compared against the rounded count.
        if (outStorageCount!=null && outStorageCount > count) {
            ToastUtil.showToast(mContext, "分配数不能少于已出库数：" + outStorageCount)
            return
        }
        var countAux :Double?= null
        // Aux quantities are required only for non-gift items that have a positive auxiliary unit
        // id.
        if(!item!!.gift!! && item.auxUnitId!=null && item.auxUnitId!!>0){//非赠品且有辅助单位时，要求输入辅数
            if (columnNum == 3) {
                mounteStr = sortingWindow?.contentView?.findViewById<TextView>(R.id.auxCountTextView)?.text.toString().trim()
            } else {
                mounteStr = viewHolder.auxCountTextView?.text.toString().trim()
            }
            if (!AndroidUtils.hasLength(mounteStr)) {
                ToastUtil.showToast(mContext, "请录入辅助分配数")
                return
            }
            if (mounteStr.endsWith(".")) {
                mounteStr = mounteStr.replace(".", "")
            }
            val auxNumber = mounteStr.trim().toDouble()
            countAux = auxNumber
            //当前用户设置的保留小数位数（产品数量）
            val scaleAux = AppConfig.currentUser?.productQuantityFractionalDigits
            if(scaleAux!=null){
                if (auxNumber > 0 && auxNumber < 1 && scaleAux == 0) {
                    //当且仅当原始数据在0-1之间，并且精度为0 时，直接取1。
                    countAux = 1.0
                } else {
                    val db = BigDecimal(auxNumber)
                    val newCountAux = db.setScale(scaleAux, BigDecimal.ROUND_HALF_UP).toDouble()
                    BuglyLog.d(TAG, "数字" + auxNumber + "被格式化成数字" + newCountAux)
                    countAux = newCountAux
                }
            }
            // The aux check uses the value as entered, before rounding.
            if (auxNumber <= 0) {
                ToastUtil.showToast(mContext, "辅助分配数必须大于0")
                return
            }
        }
        val newNumber = count
        onCheckSortingCommodityStatus(view, newNumber, countAux, isPrint)
    }

    fun showDialogConnectPrintDeviceAndSetCurrentPrintView(view: View?) {
        getActivity().setSaveAndPrintView(view)
        ConfirmDialogFragment().showConfirm(getActivity().supportFragmentManager, "", "打印机未连接，是否连接？", "连接打印机", "不连接", "PrintConnectListener")
    }

    /**
     * 跳转到下一个商品
     */
    fun onJumpNextItem(item: SortingCommodityCustomerList) {
        val currentPos = listData.indexOf(item)
        dismissWindow() //关闭分货界面对话框
        // The loop makes at most size-1 steps and wraps with modulo, so every other item is
        // checked once. For example, with size 5 and currentPos 3 the order is 4, 0, 1, 2.
        val loop = listData.size-1//最多递进的次数：所有商品都遍历一遍
        val count = listData.size
        //查询出下一个商品
        for (i in 0 until loop) {
            val pos = (currentPos+i+1) % count
            val nextItem = getItem(pos)
            if(nextItem.updateStatus != 1){//分货未完成的才进行跳转
                if(columnNum!=3){
                    // In layouts other than three columns, the current selection is unlocked
                    // before the selection moves on.
                    unlockGoods(selectedItem!!)
                }
                isNeedToLockGoods = true
                // Rows are counted as three items wide.
                val currentLine = currentPos / 3
                val nextLine = pos / 3
                // No scrolling is needed when the next item is fewer than three positions ahead
                // and not on a later row.
                if( (pos - currentPos) < 3
                    && nextLine <= currentLine) {
                    println("SortingWindow  ========================: 不需要滚动:")
                }
                else {
                    isAutoScroll = true
                }
                this.selectedItem = nextItem
                notifyDataSetChanged()
                //让界面自动滚动到新的商品位置
                val gridView = getActivity().findViewById<GridView>(R.id.mSortingCommodityGridView)
                gridView.smoothScrollToPositionFromTop(pos, 0)
                return
            }
        }
        //找不出可以跳转的商品了，界面重置
        this.selectedItem = null
        notifyDataSetChanged()
    }

    companion object {
        var TAG: String = SortingCommodityGridAdapter::class.java.simpleName
    }
}

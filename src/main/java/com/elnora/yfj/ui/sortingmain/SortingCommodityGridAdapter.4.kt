package com.elnora.yfj.ui.sortingmain

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import android.widget.PopupWindow

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elnora.yfj.R
import com.elnora.yfj.dialog.StockOutDialogFragment
import com.elnora.yfj.model.ApiResult
import com.elnora.yfj.model.SortName
import com.elnora.yfj.model.SortingCommodityCustomerList
import com.elnora.yfj.model.StockoutFilter
import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.util.ToastUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SortingCommodityGridAdapter(private val mContext: Context, private val columnNum: Int) : MyBaseAdapter<SortingCommodityCustomerList>() {

    lateinit var mSplitListener: ((ViewHolder, Boolean) -> Unit)
    var selectedItem: SortingCommodityCustomerList? = null
    inner class SortAdapter(layoutResId: Int, sortList: List<SortName>?,
                            private val isSortCommodity: Boolean) :
            BaseQuickAdapter<SortName, BaseViewHolder>(layoutResId, sortList) {

        override fun convert(helper: BaseViewHolder?, item: SortName?) {
            helper?.setText(R.id.groupNameTextView, item?.sortName)
        }

    }
    /**
     *展示缺货/已选标记筛选列表
     */
    fun showStockoutWindow(mSplitPrint: View?) {
        if (mSplitPrint == null) return
        // The view's tag must hold a ViewHolder. Any other tag, or no tag, makes this cast throw.
        val viewHolder = mSplitPrint.tag as ViewHolder
        val item = viewHolder.item ?: return
        val stockOutStatus = item.stockOutStatus
        val buttonView = viewHolder.mSortingCommodityGridItemName
        val top = buttonView?.top
        val paddingTop = buttonView?.paddingTop
        val top1 = mSplitPrint.top
        val paddingTop1 = mSplitPrint.paddingTop
        val top11 = activity.findViewById<GridView>(R.id.mSortingCommodityGridView).top
        val paddingTop11 =
                activity.findViewById<GridView>(R.id.mSortingCommodityGridView).paddingTop
        val width = buttonView?.width ?: 0
        Log.d("SortingWindow", "showWindow top:$top,paddingTop:$paddingTop,top1:$top11，paddingTop1：$paddingTop11,width=$width")
        val isStockOut = stockOutStatus == "1"
        val mCommodityName = if (isStockOut) {
            mContext.resources.getStringArray(R.array.list_stock_out2)
        }else {
            mContext.resources.getStringArray(R.array.list_stock_out)
        }
        val height = mContext.resources.getDimensionPixelSize(R.dimen.dp50)
        val margin = mContext.resources.getDimensionPixelSize(R.dimen.dp12)
        val sortList = ArrayList<SortName>()
        for ((index, name) in mCommodityName.withIndex()) {
            val sortName = SortName()
            sortName.sortName = name
            if (index == 0) {
                // Ids are picked so that id 0 always means "select this item". When the item is
                // already stocked out, the first entry gets id 1 and goes down the stock-out path,
                // like every other entry.
                sortName.id = if (isStockOut) 1L else 0L//已缺货时首项为撤销缺货，否则首项为选中
            }else {
                sortName.id = index.toLong()
            }
            sortList.add(sortName)
        }
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_sorting_sum, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.list)
        val sortAdapter1 = SortAdapter(R.layout.popupwindow_stock_out_item, sortList, false)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = sortAdapter1

        val px: Int = mContext.resources.displayMetrics.widthPixels
        // The popup width is one eighth of the screen width, whatever the button size.
        val width1 = px / 8
        // The popup height is the row count times the row height, plus the top and bottom margin.
        // For example, 3 rows of 50 dp with a 12 dp margin give 150 + 24 = 174 dp in pixels.
        val height1 = sortList.size * height + margin * 2
        val popupWindow = PopupWindow(contentView, width1, height1)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener {
        }
        // Both branches yield columnNum, so the popup's x offset is always width - margin *
        // columnNum. For example, a 300 px button with a 36 px margin and 3 columns gives 300 -
        // 108 = 192 px.
        val xoff = if (columnNum == 3) {
            columnNum
        }else {
            columnNum
        }

        popupWindow.showAsDropDown(buttonView, width - margin * xoff, 0)

        sortAdapter1.setOnItemClickListener { adapter, view, position ->
            popupWindow.dismiss()
            val sortId = sortAdapter1.getItem(position)?.id ?: 0L
            // The selection only moves when a different item is picked. In that case the old
            // selection is unlocked before the new one is locked, so only one item is locked at a
            // time.
            if (sortId == 0L) {
                if (selectedItem != viewHolder.item) {
                    unlockGoods(selectedItem)
                    lockGoods(viewHolder)
                    selectedItem = (viewHolder.item)
                    viewHolder.position?.let {
                        activity.findViewById<GridView>(R.id.mSortingCommodityGridView).apply {
                            smoothScrollToPositionFromTop(it, 0)
                        }
                    }
                    notifyDataSetChanged()
                } else {
                    // The item counts as locked only when its id matches the stored lock's
                    // detailId and that lock's state is 2.
                    var isLock = viewHolder.item?.id == getGoodsLock().detailId && getGoodsLock().lockState == 2
                    println("viewHolder---SplitClickListener:${viewHolder?.item?.toString()}")
                    mSplitListener?.invoke(viewHolder, isLock)
                }
            } else {
                val item = viewHolder?.item ?: return@setOnItemClickListener
                saveStockOut(item)
            }
        }

    }

    internal fun saveStockOut(item: SortingCommodityCustomerList) {
        val isSorted = item.updateStatus == 1
        val stockOutState = item.stockOutStatus
        val isStockOut = stockOutState == "1"
        // The stock-out flag is flipped: "1" means stocked out, and any other value is treated as
        // not stocked out.
        val newStockOutState = if (isStockOut) "0" else "1"
        val description = item.description
        var mulspec: String?
        if (description == null || description.isBlank()) {
            mulspec = ""
        } else {
            mulspec = "(" + description + ")"
        }

        val isGoodsSort = SPUtils.get(mContext, Contants.TYPE_SELECTED_SORTING, true) as Boolean//是否是按货分拣
        var size = 0
        if (isGoodsSort) {
            // The count of other affected items is only worked out in goods-sorting mode;
            // otherwise it stays 0.
            size = filterItems(isStockOut).size
            println("filterItems---size:$size")
        }
        if (isStockOut) {
            if (isGoodsSort) {
                // When undoing a stock-out, one is taken off the filtered count.
                size -= 1
            }
            val confirmDialogFragment = StockOutDialogFragment()
            item.stockOutStatus
            val message = SpannableString("确认撤销 ${item?.productName + mulspec} 缺货标记？")

            // The green span starts right after the leading phrase and ends just before the
            // trailing phrase, so only the product name and its spec are coloured.
            message?.setSpan(ForegroundColorSpan(Color.parseColor("#74bd4c")),
                    message.indexOf("确认撤销", 0, false) + "确认撤销".length,
                    message.indexOf("缺货标记", 0, false),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            confirmDialogFragment.showConfirm(activity.supportFragmentManager,
                    "", message, "确认", "取消", "StockOut",
                    newStockOutState, size)
        } else {
            // When marking as stocked out, one is taken off the filtered count only if the item
            // has not been sorted yet (updateStatus other than 1).
            if (isGoodsSort && !isSorted) {
                size -= 1
            }
            val confirmDialogFragment = StockOutDialogFragment()
            //缺货确认
            val message = SpannableString("确认将 ${item?.productName + mulspec}  标记为缺货？")

            message?.setSpan(ForegroundColorSpan(Color.parseColor("#74bd4c")),
                    message.indexOf("确认将", 0, false)+ "确认将".length,
                    message.indexOf("标记", 0, false),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            confirmDialogFragment.showConfirm(activity.supportFragmentManager,
                    "", message, "确认", "取消", "StockOut",
                    newStockOutState, size)
        }
    }

    /**
     * Acts on the current selection and does nothing when nothing is selected.
     */
    fun saveStockOut(newStockOutState: String, isMultiOperation: Boolean) {
        saveStockOut(selectedItem, newStockOutState, isMultiOperation)
    }

    private fun saveStockOut(item: SortingCommodityCustomerList?, newStockOutState: String, isMultiOperation: Boolean) {
        if (item == null) return
        var data: ArrayList<StockoutFilter>? = null
        val isStockOut = newStockOutState == "1"
        println("filterItems,isStockout=${isStockOut},isMultiOperation=${isMultiOperation}")
        if (isMultiOperation) {
            // filterItems is called with the current state, not the target state, to collect the
            // items that will change.
            val items = filterItems(!isStockOut)
            val list: ArrayList<StockoutFilter> = arrayListOf()
            val future = StockoutFilter()
            // The selected item is only added itself when it has been sorted and is being marked
            // as stocked out.
            if (item.updateStatus == 1 && isStockOut) {
                future.run {
                    customerId = item.customerId
                    productId = item.lastProductId
                    orderNum = item.orderNums
                    detailId = item.id
                }
                list.add(future)
            }
            // When no other items match, data stays null, even if the selected item was added to
            // the list.
            if (items.isNotEmpty()) {
                items.forEach {
                    // Each entry is a copy of one StockoutFilter, with every field overwritten for
                    // its item.
                    future.clone().run {
                        customerId = it.customerId
                        productId = it.lastProductId
                        orderNum = it.orderNums
                        detailId = it.id
                        list.add(this)
                    }
                }
                data = list
            }
        } else {
            StockoutFilter().run {
                customerId = item.customerId
                productId = item.lastProductId
                orderNum = item.orderNums
                detailId = item.id
                data = arrayListOf(this)
            }
        }

        println("saveStockOut---------->" + data)
        // The network call runs on the io scheduler, and its result is handled on the main thread.
        Observable.create(ObservableOnSubscribe<ApiResult<Any>> {
            mNet().stockOut(
                    data,
                    newStockOutState,
                    newStockOutState
            ).run {
                // Only one result is emitted and onComplete is never called, so the subscription
                // does not finish by itself.
                it.onNext(this)
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            // Local state only changes on code 200. Any other code just shows the
                            // server message.
                            if (it.code == 200) {
                                item?.apply { stockOutStatus = newStockOutState }
                                // A batch action refreshes the states of every matching item,
                                // while a single action moves on to the next item.
                                if (isMultiOperation) {
                                    updateItemsState(item!!, newStockOutState)
                                } else {
                                    onJumpNextItem(item!!)
                                }
                            } else {
                                ToastUtil.showToast(activity, it.message)
                            }
                        },
                        Consumer<Throwable> {
                            // Errors are only printed; no message is shown to the user.
                            it.printStackTrace()
                        }
                )
    }
}
